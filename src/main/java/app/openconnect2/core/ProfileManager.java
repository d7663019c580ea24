/*
 * Stores profiles in one static map keyed by UUID string, shared by the service and the screens
 * for the life of the process; insertion order is kept, so getProfileByName returns the earliest
 * profile with that name.
 */
package app.openconnect2.core;

import app.openconnect2.VpnProfile;

import java.util.LinkedHashMap;
import java.util.Map;

/** The profiles of this process, by UUID. */
public class ProfileManager {

    private static final Map<String, VpnProfile> mProfiles = new LinkedHashMap<String, VpnProfile>();

    public static VpnProfile create(String name, String server) {
        VpnProfile profile = new VpnProfile(name, server);
        mProfiles.put(profile.getUUIDString(), profile);
        return profile;
    }

    public static VpnProfile get(String uuid) {
        return mProfiles.get(uuid);
    }

    public static VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : mProfiles.values()) {
            if (profile.mName.equals(name))
                return profile;
        }
        // null when no profile has that name.
        return null;
    }

    public static void delete(String uuid) {
        mProfiles.remove(uuid);
    }
}
