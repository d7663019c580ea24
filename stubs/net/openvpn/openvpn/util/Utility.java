/*
 * Stand-in for an outside SSL-tunnel helper that no registry serves. This app never starts an SSL
 * tunnel (VPNProfileList.setPayloadJs turns isSSL off), so there is nothing for stop() to end.
 */
package net.openvpn.openvpn.util;

public class Utility {

    public static void stop() {
    }
}
