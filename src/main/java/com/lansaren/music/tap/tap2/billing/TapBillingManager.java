/*
 * Runs the in-app billing flow on top of BillingBase and billCenter. setup stores the activity,
 * creates the shared static maps and connects, and once setup finishes the subscription purchases
 * are queried. Every purchase result, whether from a query or from a purchase flow, goes through
 * onPurchasesUpdated, which rebuilds sPurchaseInfoMap, sends it as JSON with dispatchEvent, then
 * consumes or acknowledges new purchases while a loading dialog is shown. The consume and
 * acknowledge callbacks update the map, send it again and hide the dialog once sConsumingMap and
 * sAcknowledgeMap are both empty. The inPurchase flag allows one purchase flow at a time.
 */
package com.lansaren.music.tap.tap2.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ca.fuzzlesoft.JsonCompose;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lansaren.opensdk.ad.base.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TapBillingManager extends BillingBase implements BillListener {

    private static final String TAG = "TapBillingManager";

    /**
     * Set while a delayed reconnect from onResume is waiting, so only one reconnect is scheduled
     * at a time.
     */
    private boolean inRetry = false;
    /**
     * Static so the dialog opened by onPurchasesUpdated can be closed by whichever callback ends
     * the last pending consume or acknowledge.
     */
    private static LoadingDialog sLoadingDialog;

    /**
     * 词汇：
     *
     * consume： 消耗品，玩家可以多次购买的商品。
     * acknowledge: 认可、确认，非消耗品，玩家购买过后不能再购买的商品。
     * pending:  待处理的订单。
     */

    private static TapBillingManager sInstance;

    /**
     * Lazily creates the single instance without locking; queryPurchases passes it as the listener
     * for query results.
     */
    public static TapBillingManager getInstance() {
        if (sInstance == null) {
            sInstance = new TapBillingManager();
        }
        return sInstance;
    }

    /**
     * Must run before any purchase, query or billing callback, because the static maps they all
     * use are created here. Calling it again replaces them with empty maps and starts a new
     * connection.
     */
    public void setup(Activity activity) {
        sActivity = activity;
        sConsumingMap = new HashMap<>();
        sAcknowledgeMap = new HashMap<>();
        sSkuDetailMap = new HashMap<>();
        sPurchaseInfoMap = new HashMap<>();
        billCenter.DoInit(activity, this);
        billCenter.DoStartConnect();
    }

    public void onResume() {
        if (!inRetry) {
            inRetry = true;
            // Reconnects one second later on the calling thread's looper, or on the main looper
            // when the thread has none. The flag is cleared only after the connect call, so
            // further resumes within that second add no second attempt.
            new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper()).postDelayed(() -> {
                billCenter.DoStartConnect();
                inRetry = false;
            }, 1000);
        }
    }

    public void onDestroy() {
        billCenter.DoDispose();
    }

    public static void purchase(String sku, String placement) {
        purchase(sku);
    }

    /**
     * Refuses a new purchase while a flow is running, or when the last purchase update already
     * listed this sku. Consuming a purchase removes its entry, so a consumable can be bought again
     * once it has been consumed.
     */
    public static void purchase(String sku) {
        if (inPurchase) {
            Log.d(TAG,  "purchase sku Failed = " + sku + ", App In Purchase Flow Now!");
            return;
        }
        if (sPurchaseInfoMap.containsKey(sku)) {
            Log.d(TAG,  "same purchase exist for sku = " + sku);
            return;
        }
        // Any type other than INAPP, null included, takes the subscription path.
        String type = BillingConstants.getSkuType(sku);
        if (Objects.equals(type, BillingClient.SkuType.INAPP)) {
            DoPurchase(sku);
        } else {
            DoPurchaseSubscription(sku);
        }
    }

    private static void DoPurchase(String sku) {
        Log.d(TAG,  "DoPurchase sku = " + sku);
        // If DoGetPurchasesDetails returns details, the purchase starts right away. The callback
        // starts it with the first result of an OK, non-empty reply, and a null return here only
        // logs an error in the overload below.
        SkuDetails skuDetails = DoGetPurchasesDetails(sku,
                BillingClient.SkuType.INAPP,
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                            list != null && list.size() > 0) {

                        DoPurchase(list.get(0));
                    }
                });
        DoPurchase(skuDetails);
    }


    public static void DoPurchaseSubscription(String sku) {
        Log.d(TAG, "DoPurchaseSubscription sku = " + sku);
        // Same steps as DoPurchase(String), but the details are looked up and queried with the
        // SUBS sku type.
        SkuDetails skuDetails = DoGetPurchasesDetails(sku,
                BillingClient.SkuType.SUBS,
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                            list != null && list.size() > 0) {

                        DoPurchaseSubscription(list.get(0));
                    }
                });
        DoPurchaseSubscription(skuDetails);
    }


    public static void DoPurchase(SkuDetails productDetails) {
        if (productDetails == null) {
            Log.e(TAG, "DoPurchase error: can not found this sku productDetails is null");
            return;
        }
        if (inPurchase) {
            Log.d(TAG,  "DoPurchase sku Failed = " + productDetails + ", App In Purchase Flow Now!");
            return;
        }
        Log.d(TAG,  "DoPurchase sku = " + productDetails);
        // inPurchase takes the result of billCenter.DoPurchase, so it stays set only when that
        // call reports true. onPurchasesUpdated clears it again.
        inPurchase = billCenter.DoPurchase(productDetails);
    }


    public static void DoPurchaseSubscription(SkuDetails skuDetails) {
        if (skuDetails == null) {
            Log.e(TAG, "DoPurchaseSubscription error: can not found this sku details is null");
            return;
        }
        if (inPurchase) {
            Log.d(TAG,  "DoPurchaseSubscription sku Failed = " + skuDetails + ", App In Purchase Flow Now!");
            return;
        }
        Log.d(TAG,  "DoPurchaseSubscription sku = " + skuDetails);
        // Subscriptions launch through the same billCenter.DoPurchase call and share the
        // inPurchase guard.
        inPurchase = billCenter.DoPurchase(skuDetails);
    }

    /**
     * return example
     * {
     * "ck.subscription.1": {
     * "isPurchased": 1/0,
     * "isAcknowledged": 1/0,
     * "isPending": 1/0
     * },
     * "ck.subscription.3": {
     * "isPurchased": 1/0,
     * "isAcknowledged": 1/0,
     * "isPending": 1/0
     * }
     * }
     * <p>
     */
    public static String getPurchaseInfo() {
        // Reads the three 0/1 flags for each sku from the map filled by onPurchasesUpdated. For
        // example, one purchased but unacknowledged subscription s gives an entry s with
        // isPurchased 1, isPending 0 and isAcknowledged 0. Any exception makes the result null,
        // which the notify methods skip.
        try {
            Map<String, Object> result = new HashMap<>();
            for (String sku : sPurchaseInfoMap.keySet()) {
                Map<String, Object> skuResult = new HashMap<>();
                Map<String, Object> info = (Map<String, Object>) sPurchaseInfoMap.get(sku);
                skuResult.put("isPurchased", info.get("isPurchased"));
                skuResult.put("isPending", info.get("isPending"));
                skuResult.put("isAcknowledged", info.get("isAcknowledged"));
                result.put(sku, skuResult);
            }
            return JsonCompose.compose(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * return example
     * {
     * "ck.subscription.1": {
     * "price", "originalPrice", "subscriptionPeriod", "freeTrialPeriod",
     * "introductoryPrice", "introductoryPriceCycles", "introductoryPricePeriod"
     * },
     * ...
     * }
     */
    public static String getSkuDetails() {
        // Builds one entry per cached SkuDetails, holding the price, trial and introductory values
        // as SkuDetails returns them. Any exception gives null, so no event is sent.
        try {
            Map<String, Object> result = new HashMap<>();
            for (String sku : sSkuDetailMap.keySet()) {
                SkuDetails skuDetails = sSkuDetailMap.get(sku);
                Map<String, Object> skuResult = new HashMap<>();
                skuResult.put("price", skuDetails.getPrice());
                skuResult.put("originalPrice", skuDetails.getOriginalPrice());
                skuResult.put("subscriptionPeriod", skuDetails.getSubscriptionPeriod());
                skuResult.put("freeTrialPeriod", skuDetails.getFreeTrialPeriod());
                skuResult.put("introductoryPrice", skuDetails.getIntroductoryPrice());
                skuResult.put("introductoryPriceCycles", skuDetails.getIntroductoryPriceCycles());
                skuResult.put("introductoryPricePeriod", skuDetails.getIntroductoryPricePeriod());
                result.put(sku, skuResult);
            }
            return JsonCompose.compose(result);
        } catch (Exception e) {
            return null;
        }
    }

    public static void queryPurchases() {
        // Only subscriptions are queried; the result comes back through onQueryPurchasesResponse
        // on the singleton.
        billCenter.DoQueryPurchase(BillingClient.SkuType.SUBS, getInstance());
    }

    /**
     * Counts sku detail queries still waiting for a reply; the runnable sends OnSkuDetailsUpdate
     * when the count reaches zero.
     */
    private static int queryCnt;

    public static void querySkuDetails() {
        // Reset and then raised to one because exactly one query, for SUBS, is started below. Any
        // further query type would need its own increment before it starts.
        queryCnt = 0;
        queryCnt++;
        Runnable runnable = () -> {
            queryCnt--;
            if (queryCnt == 0) {
                Log.d(TAG, "querySkuDetails finished, notifySkuDetailsUpdate");
                notifySkuDetailsUpdate();
            }
        };
        Log.d(TAG, "querySkuDetails");
        querySomeSkuDetails(BillingConstants.getSkuList(BillingClient.SkuType.SUBS), BillingClient.SkuType.SUBS, runnable);
    }

    private static void querySomeSkuDetails(List<String> skuList, @BillingClient.SkuType String skuType, Runnable runnable) {
        billCenter.DoQueryProductDetails(skuList, skuType, (billingResult, list) -> {
            int code = billingResult.getResponseCode();
            // A reply that is not OK never runs the runnable, so no OnSkuDetailsUpdate is sent for
            // this call.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "querySomeSkuDetails fail, responseCode = " + code);
                return;
            }
            if (list == null || list.size() <= 0) {
                Log.d(TAG, "you have no skus for type = "+ skuType);
            } else {
                // OK replies run the runnable even with an empty list, so listeners still get an
                // update built from the details already cached.
                DoSetPurchasesDetails(list);
            }
            if (runnable != null) {
                runnable.run();
            }
        });
    }

    private static void notifyPurchasesInfoUpdate() {
        try {
            String info = getPurchaseInfo();
            if (info != null) {
                // Listeners receive the event name with the JSON string; a null JSON sends
                // nothing.
                dispatchEvent("OnPurchasesInfoUpdate", info);
            }
        } catch (Exception e) {
            Log.w(TAG, "notifyPurchasesInfoUpdate, error = " , e);
        }
    }
    private static void notifySkuDetailsUpdate() {
        try {
            String info = getSkuDetails();
            if (info != null) {
                dispatchEvent("OnSkuDetailsUpdate", info);
            }
        } catch (Exception e) {
            Log.w(TAG, "notifySkuDetailsUpdate, error = " , e);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        Log.d(TAG, "onBillingSetupFinished." + result.getResponseCode() + "," + result.getDebugMessage());
        // Purchases are queried whatever the setup response code is.
        queryPurchases();
    }


    @Override
    public void onBillingServiceDisconnected() {
    }


    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        onPurchasesUpdated(billingResult, list);
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> list) {
        Log.d(TAG,  "onPurchasesUpdated result = " + billingResult + "List = " + list);
        // Cleared before the result check, so a canceled or failed flow also lets the next
        // purchase start.
        inPurchase = false;
        final int responseCode = billingResult.getResponseCode();
        // Only handle the purchases when the result is OK
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            return;
        }
        // An empty or missing list returns before the map is cleared, so the previous purchase
        // info stays in place.
        if (list == null || list.isEmpty()) {
            return;
        }

        List<Purchase> consumeList = new ArrayList<>();
        List<Purchase> acknowledgeList = new ArrayList<>();

        // The map is rebuilt from this list alone, keyed by the first sku of each purchase. A
        // later purchase of the same sku overwrites an earlier one.
        sPurchaseInfoMap.clear();
        for (Purchase purchase : list) {
            String sku = purchase.getSkus().get(0);
            final boolean isPurchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            final boolean isPending = purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
            final boolean isAck = purchase.isAcknowledged();

            Map<String, Object> info = new HashMap<>();
            info.put("isPurchased", isPurchased ? 1 : 0);
            info.put("isPending", isPending ? 1 : 0);
            info.put("isAcknowledged", isAck ? 1 : 0);
            sPurchaseInfoMap.put(sku, info);
            Log.d(TAG, "onPurchasesUpdated, sku = " + sku + ", isPurchased = " + isPurchased + ", isAcknowledged = " + isAck);
            // Only purchased items that are not yet acknowledged are settled: consumable skus are
            // consumed and all others are acknowledged. Pending ones stay listed with isPending 1
            // until a later update.
            if (isPurchased && !isAck) {

                if (BillingConstants.isConsumableSku(sku)) {
                    consumeList.add(purchase);
                } else {
                    acknowledgeList.add(purchase);
                }
            } else if (isPending) {
                Log.d(TAG, "Received a pending purchase of SKU: " + sku);
            }
        }

        // Listeners get the new state before consume and acknowledge start, so isAcknowledged may
        // still read 0 in this event.
        notifyPurchasesInfoUpdate();

        billCenter.DoConsume(consumeList);

        for (Purchase purchase : acknowledgeList)
        {
            String sku = purchase.getSkus().get(0);
            String token = purchase.getPurchaseToken();
            // The token-to-sku entry is recorded before the request. This lets
            // onAcknowledgeFinished find the sku, and it keeps the dialog open until the entry is
            // removed.
            sAcknowledgeMap.put(token, sku);
            billCenter.DoAcknowledgePurchase(purchase, billingResult1 -> onAcknowledgeFinished(token, billingResult1));
        }

        // The dialog is shown only when something is being settled; the last consume or
        // acknowledge callback closes it.
        if (consumeList.size() > 0 || acknowledgeList.size() > 0) {
            showLoadingDialog();
        }
    }


    /**
     * The token is removed from sAcknowledgeMap first, whatever the result, so a failed
     * acknowledge still counts as finished for the dialog.
     */
    public void onAcknowledgeFinished(String token, BillingResult billingResult) {
        String sku = sAcknowledgeMap.remove(token);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "AcknowledgePurchase successful.");
            // 通知游戏
            Map<String, Object> info = (Map<String, Object>) sPurchaseInfoMap.get(sku);
            // info is null when a later update rebuilt the map without this sku; in that case no
            // event is sent.
            if (info != null) {
                // info is the map stored in sPurchaseInfoMap, so updating it in place is enough
                info.put("isAcknowledged", 1);
                notifyPurchasesInfoUpdate();
            }
        }
        else {
            Log.d(TAG, "AcknowledgePurchase fail.");
        }
        if (sConsumingMap.size() == 0 && sAcknowledgeMap.size() == 0) {
            hideLoadingDialog();
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The token's entry is removed whatever the result, so a failed consume also counts as
        // finished for the dialog.
        String sku = sConsumingMap.remove(purchaseToken);

        Log.d(TAG, "Consumption finished. Purchase token: " + purchaseToken + ", SKU: " + sku + ", result: " + billingResult);

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Handle a successful purchase
            Log.d(TAG, "Consumption successful.");
            // A consumed sku is dropped from the purchase info entirely, which also lets
            // purchase(sku) buy it again.
            sPurchaseInfoMap.remove(sku);
            notifyPurchasesInfoUpdate();
        }
        else {
            Log.d(TAG, "Consumption fail.");
        }
        if (sConsumingMap.size() == 0 && sAcknowledgeMap.size() == 0) {
            hideLoadingDialog();
        }
    }

    public static void showLoadingDialog() {
        if (sActivity == null) {
            Log.e(TAG, "activity is null");
            return;
        }
        // The dialog is created on the UI thread. The null check there keeps a second dialog from
        // opening, and a finishing activity gets no dialog.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sLoadingDialog == null && !sActivity.isFinishing()) {
                    sLoadingDialog = new LoadingDialog(sActivity);
                    sLoadingDialog.show();
                }
            }
        });
    }

    public static void hideLoadingDialog() {
        if (sActivity == null) {
            Log.e(TAG, "activity is null");
            return;
        }
        // Dismiss errors are only logged, and the reference is cleared either way, so the next
        // showLoadingDialog creates a new dialog.
        if (sLoadingDialog != null) {
            try {
                sLoadingDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "hideLoadingDialog Exception", e);
            }
            sLoadingDialog = null;
        }
    }

}
