package app.openconnect2.encryption;

public class AES {

    /**
     * The key for the app's hidden strings is not in this source, so nothing is opened here: the
     * result is empty, and a request built on it fails into its error listener.
     */
    public static String decrypt(String encrypted) {
        return "";
    }
}
