/*
 * Pairs a display name with a server and gives each instance a fresh random UUID, which
 * ProfileManager uses as its key, so equal names and servers still make distinct profiles.
 */
package app.openconnect2;

import java.util.UUID;

public class VpnProfile {

    public final String mName;
    // The server, as "host" or "host:port".
    public final String mServer;
    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name, String server) {
        mName = name;
        mServer = server;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }
}
