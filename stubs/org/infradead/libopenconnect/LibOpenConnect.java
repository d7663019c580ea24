/*
 * Stand-in for the VPN engine: the native OpenConnect client library and the device's tunnel, which
 * can't be had here. It opens a TCP connection to the server, signs in unless the user name is empty
 * (a sign-in stand-in: no server checks the credentials), then holds the connection until cancelled,
 * counting the bytes it receives and the keepalive bytes it sends.
 */
package org.infradead.libopenconnect;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class LibOpenConnect {

    public volatile long rxBytes;
    public volatile long txBytes;
    private final Socket socket = new Socket();

    /** server is "host" or "host:port"; without a port, 443 is used. */
    public void connect(String server) throws IOException {
        int colon = server.lastIndexOf(':');
        String host = colon < 0 ? server : server.substring(0, colon);
        int port = colon < 0 ? 443 : Integer.parseInt(server.substring(colon + 1));
        socket.connect(new InetSocketAddress(host, port), 10000);
        socket.setSoTimeout(1000);
    }

    public boolean signIn(String user, String password) {
        return !user.isEmpty();
    }

    /** Returns when cancelled; throws when the connection fails or the server closes it. */
    public void mainloop() throws IOException {
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                try {
                    int read = socket.getInputStream().read(buffer);
                    if (read < 0)
                        throw new IOException("the server closed the connection");
                    rxBytes += read;
                } catch (SocketTimeoutException e) {
                    socket.getOutputStream().write(0);
                    txBytes++;
                }
            }
        } catch (IOException e) {
            if (!socket.isClosed())
                throw e;
        }
    }

    public void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
