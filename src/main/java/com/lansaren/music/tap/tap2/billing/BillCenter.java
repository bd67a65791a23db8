/*
 * Wraps one Play Billing client for one activity and sends its connection, purchase-update and
 * consume callbacks to the TapBillingManager given to DoInit. DoInit must run first, because every
 * method except IsReady, DoStartConnect and DoDispose uses the client without a null check.
 * Callers then connect with DoStartConnect, query product details, and launch a purchase with
 * DoPurchase. They finish each purchase by consuming or acknowledging it. Results arrive
 * asynchronously on the supplied listeners, and DoDispose ends the connection.
 */
package com.lansaren.music.tap.tap2.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class BillCenter {

    private static String TAG = "BillCenter";

    private Context mContext;
    private Activity mActivity;

    private BillingClient billingClient;
    private TapBillingManager billingHelper;

    public BillCenter() {}

    /**
     * The activity serves as the builder's context and as the host for the billing flow and
     * toasts. The same manager receives purchase updates here and, through DoStartConnect and
     * DoConsume, connection and consume results.
     */
    public void DoInit(Activity activity, TapBillingManager tapBillingManager) {
        mContext = activity;
        mActivity = activity;
        billingHelper = tapBillingManager;

        // The library requires enablePendingPurchases before build, so removing it makes client
        // creation fail.
        billingClient = BillingClient.newBuilder(mContext)
            .setListener(billingHelper)
            .enablePendingPurchases()
            .build();
    }

    /**
     * Returns false before DoInit and until a connection has been established.
     */
    public boolean IsReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * This is a synchronous check: any response other than OK is logged as a warning and reported
     * as unsupported.
     */
    public boolean IsSubscriptionsSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "IsSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * A connection starts only from CLOSED or DISCONNECTED, so a call while connecting or
     * connected does nothing and triggers no second setup callback to the manager.
     */
    public void DoStartConnect() {
        if (billingClient == null) return;

        int connectState = billingClient.getConnectionState();
        if (connectState == BillingClient.ConnectionState.CLOSED || connectState == BillingClient.ConnectionState.DISCONNECTED) {
            billingClient.startConnection(billingHelper);
        }
    }

    public void DoQueryProductDetails(String productId, String productType, SkuDetailsResponseListener listener) {
        DoQueryProductDetails(Collections.singletonList(productId), productType, listener);
    }

    /**
     * When productType equals the subscriptions feature constant and the check fails, a long toast
     * is posted on the UI thread and the method returns. The listener is never called in that
     * case, so a caller waiting on it gets no response.
     */
    public void DoQueryProductDetails(List<String> productIds, String productType, SkuDetailsResponseListener listener) {
        if(Objects.equals(productType, BillingClient.FeatureType.SUBSCRIPTIONS)) {
            boolean support = DoCheckSubSupport();
            if(!support) {
                mActivity.runOnUiThread(() -> Toast.makeText(mActivity,"Please Update PlayStore App", Toast.LENGTH_LONG).show());
                return;
            }
        }
        DoQueryProductDetailsWithCommon(productIds, productType, listener);
    }

    /**
     * This behaves like DoQueryProductDetails without the toast: an unsupported subscription
     * feature returns silently, and the listener is not called.
     */
    public void DoQueryProductWithoutToast(List<String> productIds, String productType, SkuDetailsResponseListener listener) {
        if(Objects.equals(productType, BillingClient.FeatureType.SUBSCRIPTIONS)) {
            boolean support = DoCheckSubSupport();
            if(!support) {
                return;
            }
        }
        DoQueryProductDetailsWithCommon(productIds, productType, listener);
    }

    /**
     * Runs the same feature query as IsSubscriptionsSupported but logs the failure at error level.
     */
    public boolean DoCheckSubSupport() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        boolean support = true;
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "Feature not supported ");
            support = false;
        }
        return support;
    }

    /**
     * Skips any feature check: the ids and type go straight into an async SKU details query whose
     * result goes to the listener.
     */
    public void DoQueryProductDetailsWithCommon(List<String> productIds, String productType, SkuDetailsResponseListener listener) {
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(productIds).setType(productType);
        billingClient.querySkuDetailsAsync(paramsBuilder.build(),listener);
    }

    /**
     * Returns true only when the purchase screen launched; the purchase outcome itself arrives
     * later through billingHelper's purchase-update callback.
     */
    public boolean DoPurchase(SkuDetails skuDetails) {
        if (skuDetails == null) return false;

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();


        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, params);

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return true;
        } else {
            Log.e(TAG, "DoPurchase Failed: can not launch billing flow");
            return false;
        }
    }

    /**
     * Consumption is keyed by the purchase token, and the result reaches billingHelper's consume
     * callback.
     */
    public void DoConsume(Purchase purchase) {
        if(purchase == null) return;
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();
        billingClient.consumeAsync(consumeParams , billingHelper);
    }

    /**
     * Each purchase gets its own async consume request; a null or empty list does nothing.
     */
    public void DoConsume(List<Purchase> purchases) {
        if (purchases == null || purchases.size() <= 0) {
            return;
        }
        for (Purchase purchase : purchases) {
            DoConsume(purchase);
        }

    }

    public void DoAcknowledgePurchase(List<Purchase> purchases, AcknowledgePurchaseResponseListener listener) {
        if (purchases == null || purchases.size() <= 0) {
            return;
        }
        for (Purchase purchase : purchases) {
            DoAcknowledgePurchase(purchase, listener);
        }
    }

    /**
     * Purchases that are already acknowledged are skipped, so the listener receives nothing for
     * them.
     */
    public void DoAcknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (purchase.isAcknowledged()) return;
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * type is a SKU type such as INAPP or SUBS; the purchases come back to the listener
     * asynchronously.
     */
    public void DoQueryPurchase(String type, PurchasesResponseListener listener) {
        billingClient.queryPurchasesAsync(type, listener);
    }

    /**
     * Does nothing when DoInit has not run.
     */
    public void DoDispose() {
        if (billingClient != null){
            billingClient.endConnection();
        }
    }

}
