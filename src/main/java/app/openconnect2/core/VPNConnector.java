package app.openconnect2.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds a screen to OpenVpnService; onUpdate runs on the main thread at each change of the service. */
public abstract class VPNConnector {

    public OpenVpnService service;
    private final Context mContext;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.addConnector(VPNConnector.this);
            onUpdate(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    // The flag is taken for the callers; binding is the same either way here.
    public VPNConnector(Context context, boolean isActivity) {
        mContext = context;
        context.bindService(new Intent(context, OpenVpnService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService s);

    public void unbind() {
        if (service != null)
            service.removeConnector(this);
        mContext.unbindService(mConnection);
    }
}
