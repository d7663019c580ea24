/*
 * Checks that ShowTextPreference.setText stores its text in shared preferences under the
 * preference's key, writing a null text as an empty string.
 */
package app.openconnect2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ShowTextPreferenceTest {

    @Test
    public void setTextStoresTheTextAndNullAsEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        ShowTextPreference preference = new ShowTextPreference(app);
        // The key names the entry that setText writes and the asserts read.
        preference.setKey("shown");
        // The host's part: the preference screen that a preference is shown on.
        ReflectionHelpers.callConstructor(PreferenceManager.class, ClassParameter.from(Context.class, app))
                .createPreferenceScreen(app).addPreference(preference);

        preference.setText("vpn.example.org");
        // A null default means a missing entry fails the check instead of matching.
        assertEquals("vpn.example.org", PreferenceUtils.getSharedPreferences(app).getString("shown", null));
        preference.setText(null);
        // null is stored as "", not as a removed entry, which would have returned the null
        // default.
        assertEquals("", PreferenceUtils.getSharedPreferences(app).getString("shown", null));
    }
}
