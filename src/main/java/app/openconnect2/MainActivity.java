/*
 * Shows the profile list by putting a VPNProfileList fragment in place of the activity's content,
 * after storing the application context in cc for that fragment, and offers one menu item that
 * opens MainLogs.
 */
package app.openconnect2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.openconnect2.fragments.VPNProfileList;

public class MainActivity extends Activity {

    // Read by VPNProfileList when it is created.
    public static Context cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cc = getApplicationContext();
        getFragmentManager().beginTransaction().replace(android.R.id.content, new VPNProfileList()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Logs");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item opens the logs, which holds only while onCreateOptionsMenu adds just one.
        startActivity(new Intent(this, MainLogs.class));
        return true;
    }
}
