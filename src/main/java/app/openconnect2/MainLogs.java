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
       LinearLayout rl = new LinearLayout(this);
        rl.setOrientation(LinearLayout.VERTICAL);
        // Id 1 is the container that the fragment replace below targets. The fragment goes into
        // this LinearLayout itself, not into the FrameLayout.
        rl.setId(1);
        rl.setLayoutParams(lp);
        FrameLayout dynamicContent = new FrameLayout(this);
        rl.addView(dynamicContent);
        setContentView(rl);

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        Fragment myFrag = new LogFragment();
        fragTransaction.replace(rl.getId(), myFrag);
        fragTransaction.commit();
    }
}
