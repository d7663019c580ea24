/*
 * Shows LogFragment full-width inside a vertical LinearLayout built in code rather than from an
 * XML layout.
 */
package app.openconnect2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.openconnect2.fragments.LogFragment;

public class MainLogs extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
       LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The fixed id lets the fragment transaction find this layout as its container. That is
        // why setContentView must run before replace.
        layout.setId(1);
        layout.setLayoutParams(lp);
        FrameLayout dynamicContent = new FrameLayout(this);
        layout.addView(dynamicContent);
        setContentView(layout);

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        Fragment myFrag = new LogFragment();
        // The fragment's view goes into the LinearLayout itself, below the empty FrameLayout.
        fragTransaction.replace(layout.getId(), myFrag);
        fragTransaction.commit();
    }
}
