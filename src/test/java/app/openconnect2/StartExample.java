/*
 * Resolves the launcher activity through the package manager instead of naming it, builds it with
 * the launcher's intent, and walks the view tree from the content root depth first, printing each
 * view with its resource name and its text or hint.
 */
package app.openconnect2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android's launcher does and prints what its screen shows: mvn -q test -Dtest=StartExample */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first match is used; with no launcher entry, get(0) throws.
        ActivityInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(launcher.packageName, launcher.name);
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("Started " + launcher.name + ", which shows:");
        print(screen.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        String line = view.getClass().getSimpleName();
        // Only ids in the app's own resource package, top byte 0x7f, are named; framework ids and
        // views with no id print bare.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f)
            line += " " + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint instead.
            line += text.length() > 0 ? " \"" + text.getText() + "\"" : " (hint \"" + text.getHint() + "\")";
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            // Each level of children is indented two spaces more.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
