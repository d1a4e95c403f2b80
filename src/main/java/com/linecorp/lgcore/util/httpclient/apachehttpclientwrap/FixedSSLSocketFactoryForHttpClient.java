/*
 * Adapts Apache HttpClient's default SSLSocketFactory to the LayeredSocketFactory interface by
 * forwarding every call to it, with one change. Before TLS is layered over an existing socket, the
 * requested host name is written into that socket's InetAddress through reflection. Callers share
 * one instance obtained from getInstance.
 */
package com.linecorp.lgcore.util.httpclient.apachehttpclientwrap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

public class FixedSSLSocketFactoryForHttpClient implements LayeredSocketFactory
{
    private static volatile FixedSSLSocketFactoryForHttpClient singleton = null;

    /**
     * Obtained once per instance from the library's default factory; all socket work goes through
     * it.
     */
    protected final SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

    public static FixedSSLSocketFactoryForHttpClient getInstance() {
        // Creates the instance on first use without a lock; later calls return the stored one once
        // it is set.
        if (singleton == null)
        {
            singleton = new FixedSSLSocketFactoryForHttpClient();
        }
        return singleton;
    }


    @Override
    public Socket connectSocket(Socket sock,
            String host,
            int port,
            InetAddress localAddress,
            int localPort,
            HttpParams params)
                    throws IOException, UnknownHostException, ConnectTimeoutException {

        return this.delegate.connectSocket(
                sock,
                host,
                port,
                localAddress,
                localPort,
                params);
    }


    @Override
    public Socket createSocket() throws IOException
    {
        return this.delegate.createSocket();
    }


    @Override
    public Socket createSocket(Socket socket,
            String host,
            int port,
            boolean autoClose)
                    throws IOException, UnknownHostException
    {
        // Runs before delegating, so the socket's address already reports the requested host name
        // when the delegate wraps the socket.
        injectHostname(socket, host);

        return this.delegate.createSocket(
                socket,
                host,
                port,
                autoClose);
    }


    // Writes the requested host name into the socket's InetAddress via reflection.
    protected void injectHostname(Socket socket, String hostname)
    {
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            // Any failure here, such as a missing field, refused access or a null address, is
            // swallowed and the socket is used unchanged.
            field.set(socket.getInetAddress(), hostname);
        }
        catch (Exception ignored) { }
    }


    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException
    {
        return this.delegate.isSecure(sock);
    }

}
