package com.linecorp.game.authadapter.android.core;

import com.linecorp.LGOPSEA.manaApp;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicates;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.model.ServerAddress;
import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.Date;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * For the cores' tests: the stand-in server up, LGCore.properties loaded with its LOCAL phase, and
 * the auth core's login verify as the game runs it.
 */
public final class LocalPhase {

    public static final String DEVICE = "device-0123456789abcdef";

    public final manaApp app = (manaApp) RuntimeEnvironment.getApplication();
    public final ServerAddress address;
    public final String appId;

    public LocalPhase() throws Exception {
        StandInServer.start();
        LGCoreUtil.getInstance().loadProperties(app.getAssets());
        address = new ServerAddress("LOCAL");
        appId = LGCoreUtil.getInstance().getProperty("appId", "");
    }

    /** The auth module as LoginConfigure makes it. */
    public AuthModule authModule() {
        return new AuthModule(address.LGPROXYSERVER_ADDRESS, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT,
                LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT, app, appId, LGCoreConstants.countryCode,
                LGCoreConstants.languageCode);
    }

    /** Stores mid as the logged-in user and verifies it through a merge; gives its game token. */
    public String login(final AuthAdapterCore auth, final String mid) {
        auth.setAuthInfo(mid, "access-" + mid, "refresh-" + mid, new Date(System.currentTimeMillis() + 86_400_000L));
        auth.getMergeData(LGTxid.get(), DEVICE, ImmutableMap.<String, Object>of("verify", verifyRequest(auth)),
                Predicates.<ParsedResponse<Map<String, Object>>>alwaysTrue());
        return auth.getGameToken();
    }

    /** The verify part of a merge, as LGAggregateRequest.withVerify makes it. */
    public ReqVerifyData verifyRequest(final AuthAdapterCore auth) {
        final ReqVerifyData verify = new ReqVerifyData();
        verify.setTxid(LGTxid.get());
        verify.setAppId(appId);
        verify.setCountryCode(LGCoreConstants.countryCode);
        verify.setAcceptLanguage(LGCoreConstants.languageCode);
        verify.setReqStr(auth.getEncryptVerifyInfo(appId));
        return verify;
    }
}
