/*
 * Wraps Apache HttpClient's default SSL socket factory as a LayeredSocketFactory. All four socket
 * methods forward to that delegate. The layered createSocket first writes the requested host name
 * into the InetAddress of the already connected plain socket. getInstance lazily creates one
 * shared instance, and callers may still construct their own.
 */
package com.linecorp.game.network.android.http.apachewrap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

public class FixedSSLSocketFactoryForHttpClient implements LayeredSocketFactory {

    /**
     * Filled on the first getInstance call; no lock guards creation, and volatile only makes the
     * written reference visible to other threads.
     */
    private static volatile FixedSSLSocketFactoryForHttpClient _singleton = null;
    protected final SSLSocketFactory delegate;

    public FixedSSLSocketFactoryForHttpClient() {
        this.delegate = SSLSocketFactory.getSocketFactory();
    }

    public static FixedSSLSocketFactoryForHttpClient getInstance() {
        if (null == _singleton) {
            _singleton = new FixedSSLSocketFactoryForHttpClient();
        }
        return _singleton;
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port,
            InetAddress localAddress, int localPort, HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        return this.delegate.connectSocket(sock, host, port, localAddress, localPort, params);
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.delegate.createSocket();
    }

    /*
     * 接続済Socketの内部のHost名を変更する
     */
    @Override
    public Socket createSocket(Socket sock, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        // The host name goes into the socket's address object before the delegate layers TLS over
        // the socket, so the delegate receives a socket whose address already carries this name.
        this.injectHostname(sock, host);
        return this.delegate.createSocket(sock, host, port, autoClose);
    }

    protected void injectHostname(Socket sock, String host) {
        // Inject hostname into InetAddress
        try {
            // This reflects on InetAddress's private "hostName" field. Any failure is swallowed,
            // and createSocket carries on with the address unchanged. Failures include a missing
            // field, refused access, or an unconnected socket whose getInetAddress returns null.
            final Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(sock.getInetAddress(), host);
        } catch (final Exception ignored) {
        }
    }

    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        return this.delegate.isSecure(sock);
    }

}
