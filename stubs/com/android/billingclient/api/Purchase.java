// Stand-in for Play Billing's Purchase: a snapshot of one purchase, read from its JSON record
// (productId, purchaseToken, purchaseState, acknowledged, purchaseTime).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final JSONObject json;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public List<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(json.optString("productId")));
    }

    /**
     * Returns the record's number as it is; the real Purchase maps a raw state of 4 to PENDING and
     * any other to PURCHASED.
     */
    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
