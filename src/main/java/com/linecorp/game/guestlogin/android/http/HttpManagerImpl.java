/*
 * Sends HTTP requests with the Apache HttpClient and returns each outcome as an HttpResData, with
 * failures inside the request stored as a result code and text rather than thrown. The public
 * entry point httpCallWithPOST copies the header and parameter maps of HttpReqParams into
 * name-value lists, picks the timeouts and calls requestHttpClient. requestHttpClient builds a new
 * client for each call: either a plain DefaultHttpClient or one whose https scheme goes through
 * FixedSSLSocketFactory. It gets the request object from getHttpMethod, executes it, reads a 200
 * body with convertStreamToString and shuts the client down in its finally block. Between calls
 * the only shared state is the single FixedSSLSocketFactory instance.
 */
package com.linecorp.game.guestlogin.android.http;

import com.linecorp.game.guestlogin.android.domain.HttpReqParams;
import com.linecorp.game.guestlogin.android.domain.HttpResData;
import com.linecorp.game.guestlogin.android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpManagerImpl implements HttpManager {

    private static final String TAG = HttpManagerImpl.class.getName();

    /**
     * Used only when httpCallWithPOST receives a timeout of 0. Values are in milliseconds and go
     * into HttpConnectionParams.
     */
    private static final int CONNECTION_TIMEOUT_MILLISEC = 10000;

    private static final int SOCKET_TIMEOUT_MILLISEC = 20000;

    private static final String DEFAULT_CHARSET = "UTF-8";

    private static enum Method {
        GET, POST, PUT, DELETE
    }

    /**
     * Builds the request object for the given method. Only the POST branch copies headers. For
     * POST and PUT, a non-null paramList becomes a UTF-8 URL-encoded form entity, and a non-null
     * body then replaces it as a plain string entity, so when both are given only body is sent. An
     * empty paramList still sets an empty form entity. GET and DELETE take neither headers nor a
     * body.
     */
    private static HttpRequestBase getHttpMethod(String url, Method method, List<NameValuePair> headerList, List<NameValuePair> paramList, String body)
            throws UnsupportedEncodingException {
        Log.d(TAG, "is called.");
        HttpRequestBase reqMethod = null;
        switch (method) {
        case GET:
            reqMethod = new HttpGet(url);
            break;
        case POST:
            reqMethod = new HttpPost(url);
            // add header
            if (headerList != null && !headerList.isEmpty()) {
                for (NameValuePair header : headerList) {
                    ((HttpPost) reqMethod).addHeader(header.getName(), header.getValue());
                }
                Log.d(TAG, "addHeader finished.");
            }

            if (paramList != null) {
                ((HttpPost) reqMethod).setEntity(new UrlEncodedFormEntity(paramList, DEFAULT_CHARSET));
                Log.d(TAG, "requestData is set. setEntity()");
            }
            if (body != null) {
                ((HttpPost) reqMethod).setEntity(new StringEntity(body, DEFAULT_CHARSET));
                Log.d(TAG, "body is set. setEntity()");
            }
            break;
        case PUT:
            reqMethod = new HttpPut(url);
            if (paramList != null) {
                ((HttpPut) reqMethod).setEntity(new UrlEncodedFormEntity(paramList, DEFAULT_CHARSET));
            }
            if (body != null) {
                ((HttpPut) reqMethod).setEntity(new StringEntity(body, DEFAULT_CHARSET));
            }
            break;
        case DELETE:
            reqMethod = new HttpDelete(url);
            break;
        default:
            break;
        }
        Log.d(TAG, "is finished.");
        return reqMethod;
    }



    /**
     * isDefaultSSL true selects the client built on FixedSSLSocketFactory. false selects a
     * DefaultHttpClient with the library's standard schemes. connTimeout and socketTimeout are in
     * milliseconds and go straight into the client parameters.
     */
    private static HttpResData requestHttpClient(String url, Method method, List<NameValuePair> headerList, List<NameValuePair> paramList, String body,
            int connTimeout, int socketTimeout, boolean isDefaultSSL) {
        Log.d(TAG, "is called. url:" + url + ", method:" + method + ", headerData:" + headerList + ", requestData:" + paramList
                + ", connectionTimeout:" + connTimeout + ", socketTimeout:" + socketTimeout + ", ssl:" + isDefaultSSL);
        HttpResData resData = new HttpResData();
        HttpClient httpclient = null;

        InputStream inputstream = null;

        try {
            // Stays -1 when the failure happens before a response arrives (connect error, timeout,
            // bad URL), and becomes -1 again when a 200 body cannot be read to its end, so callers
            // can tell these cases apart from an HTTP error status.
            int status = -1;
            try {
                if (isDefaultSSL) {
                    httpclient = getFixedSSLHttpClient(url, connTimeout, socketTimeout);
                } else {
                    httpclient = getDefaultHttpClient(connTimeout, socketTimeout);
                }

                HttpRequestBase reqMethod = getHttpMethod(url, method, headerList, paramList, body);

                HttpResponse httpResponse = httpclient.execute(reqMethod);
                status = httpResponse.getStatusLine().getStatusCode();
                Log.d(TAG, "StatusCode:[" + status + "]");
                // Any status other than 200 becomes an exception so it lands in the catch below.
                // For a 404, resCode becomes 404 and resBody becomes
                // "org.apache.http.HttpException: 404".
                if (status != HttpStatus.SC_OK) {
                    throw new HttpException(String.valueOf(status));
                }
                HttpEntity entity = httpResponse.getEntity();
                inputstream = entity.getContent();
                String res = convertStreamToString(inputstream);
                Log.d(TAG, "Result of convertion: [" + res + "]");
                resData.setResCode(status);
                resData.setResBody(res);
                // resTime is the wall-clock time in milliseconds at which the call finished, and
                // the catch sets it the same way. It marks completion, not the time the request
                // was sent.
                resData.setResTime(System.currentTimeMillis());
            } catch (Exception e) {
                resData.setResCode(status == HttpStatus.SC_OK ? -1 : status);
                // On failure resBody holds the exception text, not a server body, so callers must
                // check resCode before parsing it.
                resData.setResBody(e.toString());
                resData.setResTime(System.currentTimeMillis());
                Log.d(TAG, "Fail Status:[" + status + "][" + e.toString() + "]");
            }
        } finally {
            try {
                if (inputstream != null) inputstream.close();
                // Shutting down the connection manager closes this call's connection. Every call
                // builds its own client, so no connection is reused across requests.
                if (httpclient != null) httpclient.getConnectionManager().shutdown();
                Log.d(TAG, "End of HTTP CALL");
            } catch (IOException e) {
                Log.e(TAG, "Fail to close the objects", e);
            }
        }
        return resData;
    }

    /**
     * Plain client whose connect and read timeouts come from the arguments. Scheme handling is
     * left to the library's defaults.
     */
    private static HttpClient getDefaultHttpClient(int connTimeout, int socketTimeout) {
        Log.d(TAG, "is called.");
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);

        return new DefaultHttpClient(params);
    }

    private static HttpClient getFixedSSLHttpClient(String url, int connTimeout, int socketTimeout) throws Exception {
        Log.d(TAG, "is called.");
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only https on port 443 is registered, so this client has no scheme for a plain http URL.
        // SingleClientConnManager holds one connection, which matches requestHttpClient's pattern
        // of one request per client.
        schemeRegistry.register(new Scheme("https", FixedSSLSocketFactory.getInstance(), 443));
        SingleClientConnManager connMgr = new SingleClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(connMgr, params);

    }

    /**
     * Returns null for a null stream. Every line, including the last, gets "\n" appended, so
     * "a\nb" comes back as "a\nb\n". InputStreamReader uses the platform default charset here, not
     * DEFAULT_CHARSET. An IOException during reading is rethrown wrapped in a RuntimeException.
     */
    private static String convertStreamToString(InputStream inputStream) {
        Log.d(TAG, "is called.");
        String returnString = null;
        if (inputStream == null) {
            Log.e(TAG, "InputStream is null.");
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line + "\n");
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
                throw new RuntimeException(e);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
            Log.d(TAG, "is finished.");
            returnString = stringBuffer.toString();
        }
        return returnString;
    }

    /**
     * host 이름이 Default Scheme과 다를때.
     * 
     */
    private static class FixedSSLSocketFactory implements LayeredSocketFactory {

        /**
         * Created lazily by getInstance and shared by every client that getFixedSSLHttpClient
         * builds.
         */
        private static volatile FixedSSLSocketFactory singleton;

        /**
         * The library's default SSL socket factory. Every socket operation is forwarded to it, and
         * only the layered createSocket changes anything first.
         */
        protected final SSLSocketFactory delegate;

        public FixedSSLSocketFactory() {
            delegate = SSLSocketFactory.getSocketFactory();
        }

        /**
         * Provides single instance of the SSL Socket Factory.
         */
        public static FixedSSLSocketFactory getInstance() {
            // TODO The Double-Check Idiom for Lazy Initialization of Instance Fields have to be considered.
            if (singleton == null) {
                singleton = new FixedSSLSocketFactory();
            }
            return singleton;
        }

        @Override
        public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException,
                UnknownHostException, ConnectTimeoutException {
            return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
        }

        @Override
        public Socket createSocket() throws IOException {
            return delegate.createSocket();
        }

        @Override
        public Socket createSocket(Socket sock, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // Runs before the delegate layers TLS over the already connected socket, so the
            // InetAddress that socket reports carries the requested host name.
            injectHostname(sock, host);
            return delegate.createSocket(sock, host, port, autoClose);
        }

        /**
         * Writes host into the private hostName field of the socket's InetAddress through
         * reflection. Any failure, such as a missing field or refused access, is swallowed. The
         * address then stays unchanged and createSocket continues as usual.
         */
        protected void injectHostname(Socket socket, String host) {
            try {
                Field field = InetAddress.class.getDeclaredField("hostName");
                field.setAccessible(true);
                field.set(socket.getInetAddress(), host);
            } catch (Exception ignored) {
            }
        }

        @Override
        public boolean isSecure(Socket s) throws IllegalArgumentException {
            return delegate.isSecure(s);
        }

    }

    /**
     * isDefaultScheme is passed on as isDefaultSSL, so true means the FixedSSLSocketFactory
     * client. Map entries are copied in iteration order, and a null map leaves its list null, so
     * no headers or form fields are added. The entity string of httpReqParams becomes the raw body
     * and replaces any form parameters. httpReqParams itself must not be null, because it is
     * dereferenced right away.
     */
    @Override
    public HttpResData httpCallWithPOST(String url, boolean isDefaultScheme, int timeout, HttpReqParams httpReqParams) {
        Log.d(TAG, "is called. url:" + url + ", ssl:" + isDefaultScheme + ", timeout:" + timeout);
        List<NameValuePair> headerList = null;
        List<NameValuePair> paramList = null;
        Log.d(TAG, "headers:" + httpReqParams.getHeaders() + ", params:" + httpReqParams.getParams());
        if (httpReqParams.getHeaders() != null) {
            headerList = new ArrayList<NameValuePair>();
            Iterator<Entry<String, String>> it = httpReqParams.getHeaders().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pairs = it.next();
                headerList.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
            }
        } else {
            Log.d(TAG, "headers field is empty");
        }

        if (httpReqParams.getParams() != null) {
            paramList = new ArrayList<NameValuePair>();
            Iterator<Entry<String, String>> it = httpReqParams.getParams().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pairs = it.next();
                paramList.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
            }
        } else {
            Log.d(TAG, "params field is empty");
        }
        int conTimeout;
        int sockTimeout;
        // 0 means 10000 ms to connect and 20000 ms for socket reads. Any other value is in
        // milliseconds and applies to both; for example, 5000 gives 5000 ms and 5000 ms.
        if (timeout == 0) {
            conTimeout = CONNECTION_TIMEOUT_MILLISEC;
            sockTimeout = SOCKET_TIMEOUT_MILLISEC;
        } else {
            conTimeout = timeout;
            sockTimeout = timeout;
        }
        return requestHttpClient(url, Method.POST, headerList, paramList, httpReqParams.getEntity(), conTimeout, sockTimeout, isDefaultScheme);
    }
}
