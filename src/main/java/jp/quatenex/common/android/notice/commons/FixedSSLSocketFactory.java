/*
 * Wraps Apache HttpClient's default SSLSocketFactory and passes every call to it unchanged, so it
 * can be registered wherever a LayeredSocketFactory is needed.
 */
package jp.quatenex.common.android.notice.commons;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * The notice client's https sockets: the platform's TLS sockets and trust, with its host name
 * check.
 */
class FixedSSLSocketFactory implements LayeredSocketFactory {

    /**
     * getSocketFactory returns one shared default factory, so every instance of this class
     * delegates to the same object.
     */
    private final SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();

    @Override
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException {
        return factory.connectSocket(sock, host, port, localAddress, localPort, params);
    }

    @Override
    public boolean isSecure(Socket sock) {
        return factory.isSecure(sock);
    }

    /**
     * Layers TLS over an already connected socket, as when tunnelling through a proxy; autoClose
     * decides whether closing the TLS socket also closes the one below.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return factory.createSocket(socket, host, port, autoClose);
    }
}
