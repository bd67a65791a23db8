/*
 * Provides a fixed SKU catalogue: three subscription ids mapped to the SUBS type, plus empty
 * in-app and consumable collections. getSkuType, isConsumableSku and getSkuList answer lookups
 * against these static collections.
 */
package com.lansaren.music.tap.tap2.billing;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingConstants {

    //GPAY
    public static final String BASE_64_ENCODED_PUBLIC_KEY =
            "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    //support non-consumable products only
    private final static String SKU_Vip7Days = "com.lansaren.music.tap.tap2.vip_7days";
    private final static String SKU_VipMonthly = "com.lansaren.music.tap.tap2.vip_monthly";
    private final static String SKU_VipYearly = "com.lansaren.music.tap.tap2.vip_yearly2";

    private final static Map<String, String> IN_APP_SKU_Map = new HashMap<String, String>();

    private final static Map<String, String> SUBSCRIPTIONS_SKU_Map = new HashMap<String, String>() {
        {
            put(SKU_Vip7Days, BillingClient.SkuType.SUBS);
            put(SKU_VipMonthly, BillingClient.SkuType.SUBS);
            put(SKU_VipYearly, BillingClient.SkuType.SUBS);
        }
    };

    private final static List<String> IN_APP_SKUS = new ArrayList<String>();

    private final static List<String> SUBSCRIPTIONS_SKUs = new ArrayList<String>() {
        {
            add(SKU_Vip7Days);
            add(SKU_VipMonthly);
            add(SKU_VipYearly);
        }
    };

    // consumable product ids
    private final static List<String> Consumable_SKUS = new ArrayList<String>();


    /**
     * The in-app map is checked first but is empty, so the three subscription ids return SUBS and
     * every other id returns null.
     */
    public final static String getSkuType(String productId)  {
        if (IN_APP_SKU_Map.containsKey(productId)) {
            return BillingClient.SkuType.INAPP;
        } else if(SUBSCRIPTIONS_SKU_Map.containsKey(productId)) {
            return BillingClient.SkuType.SUBS;
        }
        return null;
    }

    /** Is id a consumable SKU */
    public final static boolean isConsumableSku(String id)
    {
        // Consumable_SKUS is empty, so this returns false for every id.
        return Consumable_SKUS.contains(id);
    }

    /**
     * Any type other than INAPP, including null, gets the subscription list. The returned lists
     * are the internal mutable ArrayLists themselves, so changes by callers alter the catalogue.
     */
    public final static List<String> getSkuList(String skuType) {
        return BillingClient.SkuType.INAPP.equals(skuType) ?
                IN_APP_SKUS : SUBSCRIPTIONS_SKUs;
    }
}
