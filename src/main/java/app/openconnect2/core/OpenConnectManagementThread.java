/*
 * Takes one engine through connect, sign-in and mainloop on a background thread, reporting each
 * step to OpenVpnService as a state and a log line. mainloop blocks while connected, so the thread
 * lives as long as the connection does.
 */
package app.openconnect2.core;

import app.openconnect2.VpnProfile;

import org.infradead.libopenconnect.LibOpenConnect;

import java.util.Date;

/** Runs one connection of the service to the profile's server, from connecting to disconnected. */
public class OpenConnectManagementThread extends Thread {

    // Set when the server refuses the sign-in; the main screen shows it once and clears it.
    public static boolean isAuthFailed;

    private final OpenVpnService mService;
    private final LibOpenConnect mEngine;
    private final VpnProfile mProfile;
    private final String mUsername;
    private final String mPassword;

    public OpenConnectManagementThread(OpenVpnService service, LibOpenConnect engine, VpnProfile profile,
                                       String username, String password) {
        mService = service;
        mEngine = engine;
        mProfile = profile;
        mUsername = username;
        mPassword = password;
    }

    @Override
    public void run() {
        mService.setConnectionState(OpenVpnService.CONNECTING);
        mService.log("Connecting to " + mProfile.mServer);
        try {
            mEngine.connect(mProfile.mServer);
            mService.setConnectionState(OpenVpnService.AUTHENTICATING);
            if (!mEngine.signIn(mUsername, mPassword)) {
                isAuthFailed = true;
                mService.log("Sign-in refused");
            } else {
                mService.log("Signed in");
                // Set before CONNECTED so the timer's first tick measures from this connection.
                mService.startTime = new Date();
                mService.setConnectionState(OpenVpnService.CONNECTED);
                mService.log("Connected");
                mEngine.mainloop();
            }
        } catch (Exception e) {
            // Refused connections, a port that is not a number and a server closing the connection
            // all land here; a null message is logged as "Error: null".
            mService.log("Error: " + e.getMessage());
        } finally {
            // Runs on every path, a refused sign-in included, so each run ends with the socket
            // closed, the state DISCONNECTED and a "Disconnected" line.
            mEngine.cancel();
            mService.setConnectionState(OpenVpnService.DISCONNECTED);
            mService.log("Disconnected");
        }
    }
}
