/*
 * Reward ad adapter type that adds nothing beyond InterstitialAdAdapter, so it behaves exactly
 * like one.
 */
package com.lansaren.opensdk.ad.base.adapter;

import android.content.Context;

import com.lansaren.opensdk.ad.base.model.AdKey;

public abstract class RewardAdAdapter extends InterstitialAdAdapter {

    public RewardAdAdapter(Context context, AdKey key) {
        super(context, key);
    }
}
