package jp.quatenex.common.android.billing.commons;

import com.linecorp.lgcore.util.httpclient.apachehttpclientwrap.FixedSSLSocketFactoryForHttpClient;

/**
 * The https socket factory of HttpClientHelper: the SDK's FixedSSLSocketFactoryForHttpClient under
 * the name that the commons use.
 */
public class FixedSSLSocketFactory extends FixedSSLSocketFactoryForHttpClient {
}
