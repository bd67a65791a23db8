// Stand-in for Play Billing's BillingClient, a plain billing service: it connects, answers detail
// queries from the product catalogue (catalogue.json beside it), launches purchases that stay
// unpaid, and finds no purchase but those a test completed. Only a test's own call
// (completeLaunchedPurchase, pendLaunchedPurchase, cancelLaunchedPurchase) ends a launched
// purchase. Every answer reaches its listener later, on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    /** The account's purchases, as JSON records: only those a test completed. */
    private static final List<JSONObject> sOwned = new ArrayList<>();
    private static SkuDetails sLaunched;
    private static BillingClient sLaunchedBy;

    private final PurchasesUpdatedListener listener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Neither a listener nor enablePendingPurchases is required here; the real build() throws
         * IllegalArgumentException without either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTING;
        post(() -> {
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public BillingResult isFeatureSupported(String feature) {
        return isReady() ? ok() : disconnected();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener answer) {
        if (!isReady()) {
            post(() -> answer.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalogue()) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        post(() -> answer.onSkuDetailsResponse(ok(), found));
    }

    /** Opens the purchase flow: it stays open, unpaid, until a test hook ends it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        sLaunched = params.getSkuDetails();
        sLaunchedBy = this;
        return ok();
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener answer) {
        if (!isReady()) {
            post(() -> answer.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        for (JSONObject record : sOwned) {
            if (record.optString("type").equals(skuType)) {
                found.add(snapshot(record));
            }
        }
        post(() -> answer.onQueryPurchasesResponse(ok(), found));
    }

    /**
     * Answers OK even when not connected or when no owned purchase has the token; the real client
     * answers SERVICE_DISCONNECTED when it is not ready.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener answer) {
        JSONObject record = owned(params.getPurchaseToken());
        if (record != null) {
            put(record, "acknowledged", true);
        }
        post(() -> answer.onAcknowledgePurchaseResponse(ok()));
    }

    /**
     * No readiness check here either, where the real client answers SERVICE_DISCONNECTED when not
     * ready.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener answer) {
        String token = params.getPurchaseToken();
        sOwned.remove(owned(token));
        post(() -> answer.onConsumeResponse(ok(), token));
    }

    /** Test hook: the product of the purchase flow still open, or null. */
    public static String launchedSku() {
        return sLaunched == null ? null : sLaunched.getSku();
    }

    /** Test hook: the open purchase is paid; its listener hears it, later queries find it. */
    public static void completeLaunchedPurchase() {
        JSONObject record = endLaunched(Purchase.PurchaseState.PURCHASED);
        sOwned.add(record);
    }

    /** Test hook: the open purchase is left pending (awaiting payment); its listener hears it. */
    public static void pendLaunchedPurchase() {
        // The record never joins sOwned, so later queries here never list a pending purchase,
        // while the real client's queries include pending ones.
        endLaunched(Purchase.PurchaseState.PENDING);
    }

    /** Test hook: the user cancels the open purchase; its listener hears USER_CANCELED. */
    public static void cancelLaunchedPurchase() {
        BillingClient client = launcher();
        sLaunched = null;
        post(() -> client.listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null));
    }

    /** Test hook: forgets the open purchase flow and every completed purchase. */
    public static void resetPurchases() {
        sLaunched = null;
        sLaunchedBy = null;
        sOwned.clear();
    }

    private static BillingClient launcher() {
        if (sLaunched == null) {
            throw new IllegalStateException("no purchase flow is open");
        }
        return sLaunchedBy;
    }

    private static JSONObject endLaunched(int purchaseState) {
        BillingClient client = launcher();
        JSONObject record = new JSONObject();
        put(record, "productId", sLaunched.getSku());
        put(record, "type", sLaunched.getType());
        put(record, "purchaseToken", UUID.randomUUID().toString());
        put(record, "purchaseState", purchaseState);
        put(record, "acknowledged", false);
        put(record, "purchaseTime", System.currentTimeMillis());
        sLaunched = null;
        List<Purchase> bought = new ArrayList<>();
        bought.add(snapshot(record));
        post(() -> client.listener.onPurchasesUpdated(ok(), bought));
        return record;
    }

    private static JSONObject owned(String token) {
        for (JSONObject record : sOwned) {
            if (record.optString("purchaseToken").equals(token)) {
                return record;
            }
        }
        return null;
    }

    private static Purchase snapshot(JSONObject record) {
        try {
            return new Purchase(record.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject record, String key, Object value) {
        try {
            record.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<SkuDetails> catalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            JSONArray entries = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            List<SkuDetails> list = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                list.add(new SkuDetails(entries.getJSONObject(i).toString()));
            }
            return list;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the product catalogue", e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }
}
