/*
 * Builds a ListView whose adapter copies the service log, binding to OpenVpnService when the view
 * is made and unbinding when it is destroyed.
 */
package app.openconnect2.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.openconnect2.core.OpenVpnService;
import app.openconnect2.core.VPNConnector;

import java.util.List;

/** Lists the VPN service's log lines and follows new ones. */
public class LogFragment extends Fragment {

    private VPNConnector mConn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // Keeps the newest line in view as lines arrive.
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        mConn = new VPNConnector(getActivity(), false) {
            @Override
            public void onUpdate(OpenVpnService s) {
                List<String> log = s.getLog();
                // Appends only lines past those already shown, relying on the log only growing:
                // with 4 shown and 6 logged, indices 4 and 5 are added.
                for (int i = adapter.getCount(); i < log.size(); i++)
                    adapter.add(log.get(i));
            }
        };
        return list;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the bind made in onCreateView, so no update reaches an adapter whose view is
        // gone.
        mConn.unbind();
        super.onDestroyView();
    }
}
