/*
 * Part of the stand-in game server: the billing gateway and its reservation check, keeping
 * reservations in memory.
 *   POST {proxy}/BGW/purchase: a reservation, from the form that LGCore's
 *        getBillingReservationHttpReqParams makes; answers its orderId.
 *   GET  {proxy}/BGW/purchase/{orderId}: the reservation check that LGInAppBilling makes.
 *   POST {billingGW}/purchase/{orderId}/confirm: confirms the store purchase of a reservation. It
 *        checks the receipt's signature (the Play billing stand-in's key), product and state, and
 *        the user, and takes one purchase token per order.
 *   POST {billingGW}/restore/confirm: checks the receipts of owned purchases, one by one.
 *   POST {billingGW}/register/log: takes purchase fail logs (kept in the server's received()).
 * Refusals answer a non-zero status with an errorCode and msg, as the billing client parses them.
 */
package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.billing.PlayBillingStandIn;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

public final class BillingRoutes {

    private static final Map<String, Map<String, String>> RESERVATIONS = new ConcurrentHashMap<String, Map<String, String>>();
    private static final AtomicLong NEXT_ORDER = new AtomicLong(System.currentTimeMillis());

    private BillingRoutes() {
    }

    static void install(final StandInServer s) {
        s.route("/BGW/purchase", BillingRoutes::reservation);
        s.route("/purchase/", BillingRoutes::confirm);
        s.route("/restore/confirm", BillingRoutes::restore);
        s.route("/register/log", r -> {
            new JSONObject(r.body).getJSONArray("purchaseLogs");
            return Reply.json("{\"status\":0}");
        });
    }

    /** Keeps a reservation (productId, price, currency, userHash, ...) and gives its order id. */
    public static String reserve(final Map<String, String> form) {
        final String orderId = "BGW" + NEXT_ORDER.incrementAndGet();
        final Map<String, String> reservation = new ConcurrentHashMap<String, String>(form);
        reservation.put("orderId", orderId);
        reservation.put("registered", String.valueOf(System.currentTimeMillis()));
        RESERVATIONS.put(orderId, reservation);
        return orderId;
    }

    /**
     * The game's server reserved the order for a product at a price (a start line:
     * stubs.server.BillingRoutes reserve <orderId> <productId> <price> <currency>).
     */
    public static void reserve(final String orderId, final String productId, final String price, final String currency) {
        RESERVATIONS.put(orderId, new ConcurrentHashMap<String, String>(Map.of("orderId", orderId, "productId", productId,
                "price", price, "currency", currency, "registered", String.valueOf(System.currentTimeMillis()))));
    }

    private static Reply reservation(final Request r) throws Exception {
        if ("POST".equals(r.method)) {
            return Reply.json(new JSONObject().put("status", 0).put("orderId", reserve(r.form())).toString());
        }
        final Map<String, String> reservation = RESERVATIONS.get(r.path.substring("/BGW/purchase/".length()));
        if (reservation == null) {
            return Reply.status(404, "no reservation");
        }
        if (r.header("X-LGApp-GameToken") == null || r.header("X-LGApp-GameToken").isEmpty()) {
            return Reply.status(401, "no game token");
        }
        final JSONObject answer = new JSONObject().put("level", "").put("location", "");
        for (final String key : new String[] {"productId", "price", "currency", "location", "appId", "appStoreCode",
                "orderId", "registered", "userHash"}) {
            answer.put(key, reservation.getOrDefault(key, ""));
        }
        return Reply.json(answer.toString());
    }

    private static Reply refuse(final String errorCode, final String message) throws Exception {
        return Reply.json(new JSONObject().put("status", 1).put("errorCode", errorCode).put("msg", message).toString());
    }

    private static Reply confirm(final Request r) throws Exception {
        final String[] parts = r.path.split("/");
        final Map<String, String> reservation = parts.length == 4 && "confirm".equals(parts[3])
                ? RESERVATIONS.get(parts[2]) : null;
        if (reservation == null) {
            return refuse("ORDER_NOT_FOUND", "no reservation for " + r.path);
        }
        final Map<String, String> form = r.form();
        final String receipt = form.getOrDefault("receipt", "");
        if (!"GOOGLE".equals(form.get("appStoreCode")) || !PlayBillingStandIn.verify(receipt, form.getOrDefault("signature", ""))) {
            return refuse("12302003", "receipt not signed by the store");
        }
        final JSONObject purchase = new JSONObject(receipt);
        if (!purchase.optString("productId").equals(reservation.get("productId")) || purchase.optInt("purchaseState") != 0
                || !form.getOrDefault("userHash", "").equals(reservation.getOrDefault("userHash", form.get("userHash")))) {
            return refuse("RECEIPT_MISMATCH", "receipt is not for this reservation");
        }
        final String token = purchase.getString("purchaseToken");
        if (!token.equals(reservation.computeIfAbsent("purchaseToken", k -> token))) {
            return refuse("ALREADY_CONFIRMED", "order confirmed with another purchase");
        }
        return Reply.json("{\"status\":0,\"msg\":\"\"}");
    }

    private static Reply restore(final Request r) throws Exception {
        final Map<String, String> form = r.form();
        final String[] receipts = form.getOrDefault("receipts", "").split(",", -1);
        final String[] signatures = form.getOrDefault("signatures", "").split(",", -1);
        if (receipts.length != signatures.length) {
            return refuse("RECEIPT_COUNT", "receipts and signatures differ in count");
        }
        final JSONArray products = new JSONArray();
        for (int i = 0; i < receipts.length; i++) {
            final String receipt = URLDecoder.decode(receipts[i], StandardCharsets.UTF_8);
            final boolean signed = PlayBillingStandIn.verify(receipt, signatures[i]);
            final JSONObject purchase = signed ? new JSONObject(receipt) : new JSONObject();
            products.put(new JSONObject().put("productId", purchase.optString("productId"))
                    .put("status", signed ? 0 : 1).put("msg", signed ? "" : "receipt not signed by the store")
                    .put("originalStoreOrderNo", purchase.optString("orderId"))
                    .put("purchaseState", purchase.optInt("purchaseState")));
        }
        return Reply.json(new JSONObject().put("status", 0).put("products", products).toString());
    }
}
