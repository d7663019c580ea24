/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which is served only as an Android archive
 * that Maven can't put on a class path. LogIn uses only Activity's members, so this is a plain Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
