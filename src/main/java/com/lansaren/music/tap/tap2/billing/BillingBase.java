/*
 * Holds static billing state shared by the billing helpers: one BillCenter, the inQuery and
 * inPurchase flags, cached SKU details and per-SKU maps. It also holds a loading dialog and
 * forwards results to Unity. DoGetPurchasesDetails serves details from the cache or starts one
 * query at a time, and DoSetPurchasesDetails fills that cache. sActivity and sSkuDetailMap must be
 * assigned before these helpers run. dispatchEvent posts messages to the Unity object
 * GameController on the UI thread.
 */
package com.lansaren.music.tap.tap2.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lansaren.opensdk.ad.base.LoadingDialog;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

public class BillingBase{
    //日志TAG
    protected static final String TAG = "TapBillingManager";
    /**
     * This single instance is shared by every static helper here.
     */
    protected static final BillCenter billCenter = new BillCenter();
    /**
     * Set while a query started by DoGetPurchasesDetails is outstanding and cleared only in that
     * query's callback. If the query never calls back, as when BillCenter returns early on the
     * subscription check, every later uncached lookup returns null.
     */
    public static boolean inQuery = false;
    public static boolean inPurchase = false;

    //商品信息       <SKU, SkuDetails>
    protected static Map<String, SkuDetails> sSkuDetailMap;
    //商品消耗中     <inAppPurchase SKU, purchaseToken>
    protected static Map<String, String> sConsumingMap;
    //商品确认中     <subs SKU, purchaseToken>
    protected static Map<String, String> sAcknowledgeMap;
    //商品购买信息
    protected static Map<String, Object> sPurchaseInfoMap;
    protected static Activity sActivity;


    //正在充值提示框
    protected static LoadingDialog sLoadingDialog;

    //查询商品信息回调
    protected static final String OnSkuDetailsUpdate = "OnSkuDetailsUpdate";
    //查询当前购买成功商品回调
    protected static final String OnPurchasesInfoUpdate = "OnPurchasesInfoUpdate";
    //消耗商品回调
    protected static final String OnPurchaseConsumed = "OnPurchaseConsumed";
    //确认商品回调
    protected static final String OnPurchaseAcknowledge = "OnPurchaseAcknowledge";

    /**
     * Returns cached details immediately. On a miss it returns null, and the details come only
     * through the listener, which must cache them itself, for example via DoSetPurchasesDetails.
     * Example: the first call for an uncached id returns null and starts a query, and a second
     * call during that query also returns null and only logs.
     */
    public static SkuDetails DoGetPurchasesDetails(String productId, String productType, SkuDetailsResponseListener listener) {
        if (inQuery) {
            Log.d(TAG, "DoGetPurchasesDetails Failed:" + productId +  ", App In Query, Try Later");
            return null;
        }
        Log.d(TAG, "DoGetPurchasesDetails:" + productId);
        if (!sSkuDetailMap.containsKey(productId)) {
            inQuery = true;
            billCenter.DoQueryProductDetails(productId, productType, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    inQuery = false;
                    listener.onSkuDetailsResponse(billingResult,list);
                }
            });
            return null;
        }

        return sSkuDetailMap.get(productId);
    }

    /**
     * A null or empty list only logs; otherwise each entry is cached under its own SKU.
     */
    public static void DoSetPurchasesDetails(List<SkuDetails> list) {
        if(list != null && list.size()>0) {
            for (SkuDetails skuDetail : list) {
                DoSetPurchasesDetails(skuDetail.getSku(), skuDetail);
            }
        }else {
            Log.e("TAG","没有查询到相关产品~~~~");

        }
    }

    /**
     * The first entry wins: an existing SKU is never overwritten, so refreshed details for it are
     * ignored.
     */
    public static void DoSetPurchasesDetails(String sku, SkuDetails skuDetails) {
        if (sSkuDetailMap.containsKey(sku)) {
            return;
        }
        sSkuDetailMap.put(sku, skuDetails);
    }


    public static void showLoadingDialog() {
        if (sActivity == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        // The dialog is created on the UI thread only when none exists and the activity is not
        // finishing, so repeated calls show at most one dialog.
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

    /**
     * Runs on the calling thread. A failed dismiss is logged, and the reference is still cleared
     * so the next showLoadingDialog can create a fresh dialog.
     */
    public static void hideLoadingDialog() {
            if (sActivity == null) {
                Log.e(TAG, "activity is null");
                return;
            }

            if (sLoadingDialog != null) {
                try {
                    sLoadingDialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "hideLoadingDialog Exception", e);
                }
                sLoadingDialog = null;
            }
    }

    /**
     * Only OnSkuDetailsUpdate and OnPurchasesInfoUpdate are forwarded; any other event name,
     * including the consume and acknowledge ones, is dropped.
     */
    protected static void dispatchEvent(final String event, final String data) {
        if (event.equals(OnSkuDetailsUpdate)) {
            sActivity.runOnUiThread(() -> {
                Log.d(TAG, "call G_JAVA_BILLING_INFO" + data);
                UnityPlayer.UnitySendMessage("GameController", event, data);
            });
        } else if (event.equals(OnPurchasesInfoUpdate)) {
            sActivity.runOnUiThread(() -> {
                Log.d(TAG, "call G_JAVA_VIP_INFO" + data);
                UnityPlayer.UnitySendMessage("GameController", event, data);
            });
        }
    }

}
