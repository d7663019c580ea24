/*
 * Runs LogIn under Robolectric and checks what it stores and which screen it opens: a first launch
 * saving the PIN and auto-connect choice, a later launch skipping the form, the show and hide
 * toggle of the PIN field, and a server-list fetch ending in its error listener.
 * captureOutputUntil, also used by MainScreenTest, lets a test check printed output from callbacks
 * that run later on the main looper.
 */
package app.openconnect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welcomevpn.bestvpnuae.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchSavesThePinAndOpensTheMainScreen() {
        Activity logIn = Robolectric.setupActivity(LogIn.class);
        ((EditText) logIn.findViewById(R.id.editPassword)).setText("1234");
        // This click is what makes the stored checked value "true" below.
        logIn.findViewById(R.id.cbAutoConnect).performClick();
        logIn.findViewById(R.id.btnConnectDisconnect).performClick();

        // The PIN typed into the password field is stored as the user name.
        assertEquals("1234", PreferenceUtils.getUserName(context));
        assertEquals("false", PreferenceUtils.getFirstLogin(context));
        assertEquals("true", PreferenceUtils.getChecked(context));
        assertEquals(MainActivity.class.getName(),
                shadowOf(logIn).getNextStartedActivity().getComponent().getClassName());
        // LogIn finishes after starting MainActivity, so it does not stay behind the main screen.
        assertTrue(logIn.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToTheMainScreen() {
        // A stored "false" marks an earlier login, so the PIN field is never found and
        // MainActivity starts during setup.
        PreferenceUtils.setFirstLogin(context, "false");
        Activity logIn = Robolectric.setupActivity(LogIn.class);

        assertNull(logIn.findViewById(R.id.editPassword));
        assertEquals(MainActivity.class.getName(),
                shadowOf(logIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logIn.isFinishing());
    }

    @Test
    public void showHidePinSwapsMaskingAndIcon() {
        Activity logIn = Robolectric.setupActivity(LogIn.class);
        EditText pin = logIn.findViewById(R.id.editPassword);
        ImageButton eye = logIn.findViewById(R.id.ibPassword);
        pin.setText("1234");

        eye.performClick();
        assertEquals(HideReturnsTransformationMethod.getInstance(), pin.getTransformationMethod());
        assertEquals(R.drawable.visibility_off, shadowOf(eye.getDrawable()).getCreatedFromResId());
        // Showing the PIN keeps the cursor after its 4 characters.
        assertEquals(4, pin.getSelectionStart());

        eye.performClick();
        assertEquals(PasswordTransformationMethod.getInstance(), pin.getTransformationMethod());
        assertEquals(R.drawable.visibility, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serverListFetchFailsIntoItsErrorListener() throws Exception {
        // An empty list that the failed fetch must leave unchanged.
        PreferenceUtils.setCredientials(context, "[]");
        String printed = captureOutputUntil("VolleyError", () -> Robolectric.setupActivity(LogIn.class));

        assertTrue(printed, printed.contains("VolleyError"));
        assertEquals("[]", PreferenceUtils.getCredientials(context));
    }

    /** Runs the action, then idles the main looper until the expected text is printed. */
    static String captureOutputUntil(String expected, Runnable action) throws InterruptedException {
        // System.out is swapped for a buffer and restored in finally, so a failed wait does not
        // leave later output captured.
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once, so the polling check sees it.
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
            MainScreenTest.waitFor(() -> printed.toString().contains(expected));
        } finally {
            System.setOut(original);
        }
        return printed.toString();
    }
}
