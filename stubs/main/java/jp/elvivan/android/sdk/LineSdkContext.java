/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the SDK's parts for one app; its API server is the manifest's meta-data jp.elvivan.sdk.ApiServer.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk;

import android.content.Context;

import jp.elvivan.android.sdk.api.ApiClient;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.obfuscate.api.network.ApiClientImpl;
import jp.elvivan.android.sdk.obfuscate.login.LineAuthManagerImpl;

public final class LineSdkContext {

    private final Context applicationContext;
    private final String apiServer;
    private final ApiClientImpl apiClient = new ApiClientImpl();
    private final LineAuthManagerImpl authManager = new LineAuthManagerImpl(apiClient);

    LineSdkContext(final Context applicationContext, final String apiServer) {
        this.applicationContext = applicationContext;
        this.apiServer = apiServer;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public LineAuthManager getAuthManager() {
        return authManager;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public String getApiServer() {
        return apiServer;
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
