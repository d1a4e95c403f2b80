/*
 * Turns callback-style calls into requests made through the auth core's predicate-based API. Each
 * bind method wraps the caller's Callback in a Predicate and passes it to a function that performs
 * the request; bind and bind_keep_parsedresponse also pass a game token. It then returns data from
 * the ParsedResponse that the function returns. The game token comes from the LGAuth instance
 * loaded from the application. When the token is missing, the request function is never invoked
 * and absent is returned.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.base.Function;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.commons.android.shaded.google.common.base.Predicate;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.util.LGResourceUtil;

class Helper {
    private static final String TAG = "lgcore.ext.Helper";

    /**
     * @tparam empty_response_data_value - when response.data() absent(), call
     * on_resp with empty_response_data_value.
     */
    static <V> Optional<V> bind(
            final Callback<V> on_resp,
            final V empty_response_data_value,
            Function<PredicateAndGameToken<ParsedResponse<V>>, Optional<ParsedResponse<V>>> general_api_func)
    {
        // The token lookup comes first, so a missing token returns absent before general_api_func
        // ever runs.
        Optional<String> gameToken = getGameToken(TAG);
        if (!gameToken.isPresent()) {
            return Optional.<V>absent();
        }

        Optional<ParsedResponse<V>> apiFuncRet = general_api_func.apply(
                PredicateAndGameToken.create(new Predicate<ParsedResponse<V>>() {
                    @Override
                    public boolean apply(ParsedResponse<V> p) {
                        Helper.calledOnEveryParsedResponse(p);
                        Log.d(TAG, "on_resp:" + on_resp);
                        Log.d(TAG, "p.data():" + p.data());

                        // When data is an absent but non-null Optional, the caller still gets a
                        // callback, with empty_response_data_value; a null on_resp skips both
                        // branches.
                        if (null != on_resp && p.data().isPresent()) {
                            Log.d(TAG, "-------call callback!!!");
                            on_resp.call(p.data().get());
                        } else if (null != on_resp && null != p.data()) {
                            Log.d(TAG, "-------call callback with empty value!!!");
                            on_resp.call(empty_response_data_value);
                        }
                        Log.d(TAG, "-------ended call callback!!!");
                        // Every response yields false, so calling the callback is the predicate's
                        // only effect.
                        return false;
                    }
                },
                gameToken.get()
            ));
        if (apiFuncRet.isPresent()) {
            Log.d(TAG, "-------return get data(from return value):"
                    + apiFuncRet.get());
            // The returned value comes from the function's own ParsedResponse, not from the one
            // the predicate saw.
            return apiFuncRet.get().data();
        } else {
            Log.d(TAG, "-------return option absent(from return value).");
            return Optional.<V>absent();
        }
    }

    private static final <V> void calledOnEveryParsedResponse(ParsedResponse<V> pp) {
    }

    /**
     * Works like bind, but hands the whole ParsedResponse to on_resp so status fields reach the
     * caller, and returns the function's result unchanged.
     */
    static <V> Optional<ParsedResponse<V>> bind_keep_parsedresponse(
            final Callback<ParsedResponse<V>> on_resp,
            Function<PredicateAndGameToken<ParsedResponse<V>>, Optional<ParsedResponse<V>>> general_api_func)
    {
        Optional<String> gameToken = getGameToken(TAG);
        if (!gameToken.isPresent()) {
            return Optional.<ParsedResponse<V>>absent();
        }

        return general_api_func.apply(
                PredicateAndGameToken.create(new Predicate<ParsedResponse<V>>() {
                    @Override
                    public boolean apply(ParsedResponse<V> p) {
                        Helper.calledOnEveryParsedResponse(p);
                        Log.d(TAG, "-------call callback!!!");
                        on_resp.call(p);
                        return false;
                    }
                },
                gameToken.get()
            ));
    }

    /**
     * Runs the request without looking up a game token; unlike bind, absent data never reaches
     * on_resp and is only logged.
     */
    static <V> Optional<V> bind_no_gametoken (
            final Callback<V> on_resp,
            Function<Predicate<ParsedResponse<V>>, Optional<ParsedResponse<V>>> general_api_func )
    {
        Optional<ParsedResponse<V>> apiFuncRet = general_api_func.apply(
            new Predicate<ParsedResponse<V>>() {
                @Override
                public boolean apply(ParsedResponse<V> p) {
                    Helper.calledOnEveryParsedResponse(p);
                    if (on_resp != null && p.data().isPresent()) {
                        Log.i(TAG, "[Callback(mergeApi)] on_resp:" + on_resp + ", p.data():" + p.data());
                        Log.d(TAG, "-------call callback!!!");
                        on_resp.call(p.data().get());
                    }
                    else {
                        Log.d(TAG, "-------return response data(p.data()) is empty(Optional.absent())!!!" );
                    }
                    return false;
                }
        });

        if (apiFuncRet.isPresent()) {
            Log.d(TAG, "[(mergeApi)]. check return httpCode:" + apiFuncRet.get().httpCode() + ".");
            Log.i(TAG, "[(mergeApi)]. check return statusCode:" + apiFuncRet.get().statusCode() + ", statusMsg:" + apiFuncRet.get().statusMessage());
            return apiFuncRet.get().data();
        }
        else {
            Log.i(TAG, "[(mergeApi) no ParsedResponse value!!]. absent.");
            return Optional.<V>absent();
        }
    }

    /**
     * The parameter shadows the class TAG, so errors are logged under the caller's tag; any
     * exception while loading LGAuth yields absent.
     */
    public static Optional<String> getGameToken(String TAG) {
        LGAuth auth;
        try {
            auth = (LGAuth) LGResourceUtil.getApplication().load(LGAuth.class);
        } catch (Exception e) {
            Log.e(TAG, "LGAuth not saved.", e);
            return Optional.absent();
        }

        String gameToken = auth.getCore().getGameToken();
        if (null == gameToken) {
            Log.e(TAG, "gameToken null.");
            return Optional.absent();
        }

        return Optional.of(gameToken);
    }
}
