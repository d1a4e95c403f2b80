/*
 * Exposes the present service calls (accept, count, list, metadata and send) as wrappers over a
 * PresentCore. Each method logs its arguments through LGEnsure.logParams, then hands the caller's
 * Callback and a Function to Helper. The Function receives a PredicateAndGameToken and forwards
 * its game token and predicate, plus the caller's arguments, to the matching PresentCore call.
 * Helper.bind returns only the payload type of the core's ParsedResponse, while
 * bind_keep_parsedresponse returns the whole ParsedResponse<String>. Instances are built by the
 * nested Dagger Module's singleton provider, and the constructor is package-private.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.shaded.dagger.Provides;
import com.linecorp.game.commons.android.shaded.google.common.base.Function;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;
import com.linecorp.game.commons.android.shaded.google.gson.JsonElement;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.core.PresentCore;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.lgcore.Callback;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

/**
 * LGCore present extension wrapping the present core APIs of {@link PresentCore}.
 */
public class LGPresent {

    /**
     * Fully qualified class name, used as the tag in every logParams call.
     */
    private static final String TAG = LGPresent.class.getName();
    /**
     * Set once in the constructor and shared by every wrapper method.
     */
    final PresentCore core;

    LGPresent(PresentCore core) {
        this.core = core;
    }

    public Optional<ParsedResponse<String>> accept(final String txid, final String commonDeviceUUID,
                                                   final String presentId,
                                                   final Callback<ParsedResponse<String>> on_resp) {
        LGEnsure.logParams(TAG, "accept", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "presentId", presentId, "on_resp", on_resp);

        // The function's result type equals the method's return type, so the full
        // ParsedResponse<String> reaches the caller rather than an extracted payload.
        return Helper.bind_keep_parsedresponse(on_resp, new Function<PredicateAndGameToken<ParsedResponse<String>>, Optional<ParsedResponse<String>>>() {
            @Override
            public Optional<ParsedResponse<String>> apply(final PredicateAndGameToken<ParsedResponse<String>> predicateAndGameToken) {
                // The game token and predicate come from Helper, not from the caller; presentId is
                // the only argument specific to accepting.
                return core.acceptPresent(txid, commonDeviceUUID, predicateAndGameToken.gameToken(), presentId, predicateAndGameToken.predicate());
            }
        });
    }

    public Optional<PendingCount> count(final String txid, final String commonDeviceUUID,
                                        final Callback<PendingCount> on_resp) {
        LGEnsure.logParams(TAG, "count", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "on_resp", on_resp);

        // A fresh PendingCount is given to Helper with the callback; the method returns
        // Optional<PendingCount>, the payload type of the core's ParsedResponse.
        return Helper.bind(on_resp, new PendingCount(), new Function<PredicateAndGameToken<ParsedResponse<PendingCount>>, Optional<ParsedResponse<PendingCount>>>() {
            @Override
            public Optional<ParsedResponse<PendingCount>> apply(final PredicateAndGameToken<ParsedResponse<PendingCount>> predicateAndGameToken) {
                return core.getPendingCount(txid, commonDeviceUUID, predicateAndGameToken.gameToken(), predicateAndGameToken.predicate());
            }
        });
    }

    public Optional<PendingList> list(final String txid, final String commonDeviceUUID, final int startIdx, final int count,
                                      final Callback<PendingList> on_resp) {
        LGEnsure.logParams(TAG, "list", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "startIdx", startIdx,
                "count", count, "on_resp", on_resp);

        return Helper.bind(on_resp, new PendingList(), new Function<PredicateAndGameToken<ParsedResponse<PendingList>>, Optional<ParsedResponse<PendingList>>>() {
            @Override
            public Optional<ParsedResponse<PendingList>> apply(final PredicateAndGameToken<ParsedResponse<PendingList>> predicateAndGameToken) {
                // Callers pass a 1-based start index while getPendingList receives a 0-based one.
                // For example, startIdx 1 becomes 0 and 5 becomes 4, while 0 or any negative value
                // is clamped to 0. count is passed unchanged.
                int zeroStartIndex = 0;
                if (startIdx >= 1) {
                    zeroStartIndex = startIdx - 1;
                }

                return core.getPendingList(txid, commonDeviceUUID, predicateAndGameToken.gameToken(), zeroStartIndex, count, predicateAndGameToken.predicate());
            }
        });
    }

    public Optional<List<PresentMeta<JsonElement>>> metadata(final String txid, final String commonDeviceUUID,
                                                             final Callback<List<PresentMeta<JsonElement>>> on_resp) {
        LGEnsure.logParams(TAG, "metadata", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "on_resp", on_resp);

        // Each call gets its own new empty list, created with capacity 0 and handed to Helper
        // alongside the callback.
        return Helper.bind(on_resp, new ArrayList<PresentMeta<JsonElement>>(0), new Function<PredicateAndGameToken<ParsedResponse<List<PresentMeta<JsonElement>>>>, Optional<ParsedResponse<List<PresentMeta<JsonElement>>>>>() {
            @Override
            public Optional<ParsedResponse<List<PresentMeta<JsonElement>>>> apply(final PredicateAndGameToken<ParsedResponse<List<PresentMeta<JsonElement>>>> predicateAndGameToken) {
                // The fixed "@all" argument is sent on every metadata request, so callers cannot
                // narrow the query.
                return core.getPresentMetadata(txid, commonDeviceUUID, predicateAndGameToken.gameToken(), "@all", predicateAndGameToken.predicate());
            }
        });
    }

    public Optional<ParsedResponse<String>> send(final String txid, final String commonDeviceUUID,
                                                 final String contentId, final String toUser,
                                                 final Callback<ParsedResponse<String>> on_resp) {
        LGEnsure.logParams(TAG, "send", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "contentId", contentId, "toUser", toUser, "on_resp", on_resp);

        // Like accept, this returns the full ParsedResponse<String> instead of a payload.
        return Helper.bind_keep_parsedresponse(on_resp, new Function<PredicateAndGameToken<ParsedResponse<String>>, Optional<ParsedResponse<String>>>() {
            @Override
            public Optional<ParsedResponse<String>> apply(final PredicateAndGameToken<ParsedResponse<String>> predicateAndGameToken) {
                // contentId and toUser are forwarded in that order after the game token.
                return core.sendPresent(txid, commonDeviceUUID, predicateAndGameToken.gameToken(), contentId, toUser, predicateAndGameToken.predicate());
            }
        });
    }

    /**
     * Declared library and incomplete because this module provides only LGPresent; the PresentCore
     * it needs has to be bound by another module in the graph.
     */
    @com.linecorp.game.commons.android.shaded.dagger.Module(injects = LGPresent.class, library = true, complete = false)
    public static class Module {
        @Provides
        @Singleton
        LGPresent providesLGPresent(PresentCore core) {
            // The adapter's binding calls this with the linked PresentCore.
            return new LGPresent(core);
        }
    }
}
