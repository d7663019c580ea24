/*
 * Holds the connection state, the log and the current engine for the app. onStartCommand swaps in
 * a new engine and a new OpenConnectManagementThread, which reports back through
 * setConnectionState and log from its own thread; each report is posted to the main thread, where
 * every registered VPNConnector gets onUpdate. While CONNECTED, a one-second ticker repeats those
 * updates so the shown time advances. Screens reach the instance through LocalBinder.
 */
package app.openconnect2.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.infradead.libopenconnect.LibOpenConnect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OpenVpnService extends VpnService {

    public static final String EXTRA_UUID = "com.welcomevpn.bestvpnuae.UUID";

    public static final int CONNECTING = 1;
    public static final int AUTHENTICATING = 2;
    public static final int CONNECTED = 5;
    public static final int DISCONNECTED = 6;

    public Date startTime = new Date();

    /**
     * volatile because the management thread writes it and the main thread reads it.
     */
    private volatile int mConnectionState = DISCONNECTED;
    private LibOpenConnect mEngine = new LibOpenConnect();
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
    private final List<VPNConnector> mConnectors = new ArrayList<VPNConnector>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE and needs VpnService's own binder; any other
        // bind, VPNConnector's included, gets LocalBinder.
        if (SERVICE_INTERFACE.equals(intent.getAction()))
            return super.onBind(intent);
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Cancelling the current engine first ends an earlier connection before a new engine and
        // thread replace it.
        stopVPN();
        mEngine = new LibOpenConnect();
        // Credentials are read at each start and default to empty strings; an empty user name
        // makes signIn fail.
        new OpenConnectManagementThread(this, mEngine, ProfileManager.get(intent.getStringExtra(EXTRA_UUID)),
                prefs.getString("username", ""), prefs.getString("password", "")).start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopVPN();
        super.onDestroy();
    }

    public void stopVPN() {
        mEngine.cancel();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public String getConnectionStateName() {
        switch (mConnectionState) {
            case CONNECTING:
                return "Connecting";
            case AUTHENTICATING:
                return "Authenticating";
            case CONNECTED:
                return "Connected";
            default:
                return "Disconnected";
        }
    }

    /**
     * The live engine: its rxBytes and txBytes belong to the current connection and restart from
     * zero after each start.
     */
    public LibOpenConnect getStats() {
        return mEngine;
    }

    public List<String> getLog() {
        return mLog;
    }

    void setConnectionState(int state) {
        mConnectionState = state;
        if (state == CONNECTED) {
            // Removing first keeps a single ticker chain even if CONNECTED is set twice.
            mHandler.removeCallbacks(mTicker);
            mHandler.postDelayed(mTicker, 1000);
        }
        updateActivity();
    }

    void log(String line) {
        mLog.add(line);
        updateActivity();
    }

    // While connected, the screens are updated each second so that the timer moves.
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            // The chain ends at the first tick after the state leaves CONNECTED.
            if (mConnectionState == CONNECTED) {
                updateActivity();
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    void addConnector(VPNConnector connector) {
        mConnectors.add(connector);
    }

    void removeConnector(VPNConnector connector) {
        mConnectors.remove(connector);
    }

    // Calls each bound screen's onUpdate on the main thread.
    private void updateActivity() {
        // Posting moves the callbacks onto the main thread, since log and setConnectionState are
        // called from the management thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A copy is iterated so an onUpdate that unbinds, and so removes its connector,
                // cannot break the loop.
                for (VPNConnector connector : new ArrayList<VPNConnector>(mConnectors))
                    connector.onUpdate(OpenVpnService.this);
            }
        });
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        // exp is the largest power of unit that fits: for 1500 with si, log 1500 / log 1000 is
        // about 1.06, so exp is 1, the prefix k and the result "1.5 kB"; without si, 1500 / 1024
        // gives "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    // The time since start, a time in milliseconds, as hh:mm:ss.
    public static String formatElapsedTime(long start) {
        // A start 3723000 ms ago gives 3723 s, printed as 01:02:03; hours are not wrapped at 24.
        long seconds = (System.currentTimeMillis() - start) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
