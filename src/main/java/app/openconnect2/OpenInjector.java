package app.openconnect2;

public class OpenInjector {

    // No injector is ever started: VPNProfileList.setPayloadJs turns isInject off.
    public static void stopInjector() {
    }
}
