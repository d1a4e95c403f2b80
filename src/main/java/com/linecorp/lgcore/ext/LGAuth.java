/*
 * Exposes the AuthAdapterCore's merge and verify requests as calls that return the response data
 * directly and also pass it to a callback. Each public request method logs its parameters with
 * LGEnsure, then routes through Helper.bind_no_gametoken, whose predicate is handed to the core,
 * so no game token is attached. The core held here is also the one Helper.getGameToken reads its
 * token from. Instances come from Dagger, either through the @Inject constructor or through the
 * singleton provider in Module.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.dagger.Provides;
import com.linecorp.game.commons.android.shaded.google.common.base.Function;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.model.InternalAggregateRequestHelper;
import com.linecorp.lgcore.model.LGAggregateRequest;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wraps the auth adapter's merge and verify requests, passing each response's
 * data to the given callback.
 */
public class LGAuth {
    private static final String TAG = LGAuth.class.getName();

    /**
     * Library module with complete = false, so AuthAdapterCore must be bound by another module in
     * the object graph.
     */
    @com.linecorp.game.commons.android.shaded.dagger.Module(library = true, complete = false, injects = {
            LGAuth.class
    })
    public static class Module {
        @Provides @Singleton LGAuth providesLGAuth(AuthAdapterCore core) {
            return new LGAuth(core);
        }
    }

    /**
     * Set only by the constructor; each request method and getCore read it.
     */
    final AuthAdapterCore core;

    @Inject LGAuth(AuthAdapterCore authAdapterCore) {
        core = authAdapterCore;
    }

    public AuthAdapterCore getCore() {
        return this.core;
    }

    /*
     * consolidated auth api(s)
     */

    /**
     * Requests merge data for the given input map.
     *
     * @return the response data, or absent() if there was no response.
     */
    @Deprecated
    public Optional<Map<String,Object>> getMergeData(
            final String txid,
            final String commonDeviceUUID,
            final Map<String,Object> inMap,
            Callback<Map<String,Object>> on_resp)
    {
        // Only txid, inMap and on_resp are logged; commonDeviceUUID is passed to the core but not
        // logged.
        LGEnsure.logParams(TAG, "getMergeData",
                "txid", txid,
                "inMap", inMap,
                "on_resp", on_resp);
        return Helper.bind_no_gametoken(on_resp,
                new Function<Predicate<ParsedResponse<Map<String,Object>>>,
                        Optional<ParsedResponse<Map<String,Object>>>>() {
            @Override
            public Optional<ParsedResponse<Map<String, Object>>>
                    apply(Predicate<ParsedResponse<Map<String, Object>>> p)
            {
                return core.getMergeData(txid, commonDeviceUUID, inMap, p);
            }
        });
    }

    /**
     * Same as getMergeData, except that the LGAggregateRequest is turned into the core's input map
     * by InternalAggregateRequestHelper.getInternalMap inside the request function.
     */
    public Optional<Map<String,Object>> runMergeRequest(
            final String txid,
            final String commonDeviceUUID,
            final LGAggregateRequest req,
            Callback<Map<String,Object>> on_resp)
    {
        LGEnsure.logParams(TAG, "run(aggregateInfo)",
                "txid", txid,
                "on_resp", on_resp);
        return Helper.bind_no_gametoken(on_resp,
                new Function<Predicate<ParsedResponse<Map<String,Object>>>,
                        Optional<ParsedResponse<Map<String,Object>>>>() {
            @Override
            public Optional<ParsedResponse<Map<String, Object>>>
                    apply(Predicate<ParsedResponse<Map<String, Object>>> p)
            {
                // Any exception from the conversion or the core call is logged and turned into
                // absent, so bind_no_gametoken returns absent instead of the exception reaching
                // the caller.
                try {
                    return core.getMergeData(txid, commonDeviceUUID,
                            InternalAggregateRequestHelper.getInternalMap(req), p);
                }
                catch (Exception e) {
                    Log.e(TAG, "Auth subsystem not initialized yet!: e:" + e);
                    return Optional.absent();
                }
            }
        });
    }

    /**
     * Requests verification for the given device.
     *
     * @return the verify data, or absent() if there was no response.
     */
    @Deprecated
    public Optional<VerifyData> verify(
            final String commonDeviceUUID,
            Callback<VerifyData> on_resp)
    {
        LGEnsure.logParams(TAG, "verify",
                "on_resp", on_resp);
        return Helper.bind_no_gametoken(on_resp, new Function<Predicate<ParsedResponse<VerifyData>>,
                Optional<ParsedResponse<VerifyData>>>() {
            @Override
            public Optional<ParsedResponse<VerifyData>> apply(Predicate<ParsedResponse<VerifyData>> p) {
                // The predicate goes straight to the core; on_resp fires only if the verify
                // response carries data.
                return core.verify(commonDeviceUUID, p);
            }
        });
    }
}
