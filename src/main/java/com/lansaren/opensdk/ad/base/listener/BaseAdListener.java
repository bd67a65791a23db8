/*
 * Declares the callbacks an ad adapter of type T raises. Each passes the adapter itself, so one
 * listener can serve many adapters.
 */
package com.lansaren.opensdk.ad.base.listener;

import android.os.Bundle;

import com.lansaren.opensdk.ad.base.model.AdRevenue;
import com.lansaren.opensdk.ad.base.model.LoadAdError;

/**
 * What an adapter reports to the cache group that owns it.
 */
public interface BaseAdListener<T> {

    void onAdLoaded(T adAdapter);

    /**
     * Load failures and show failures both carry a LoadAdError.
     */
    void onAdFailedLoad(T adAdapter, LoadAdError error);

    void onAdShowed(T adAdapter, Bundle extraData);

    void onAdShowFailed(T adAdapter, LoadAdError error);

    void onAdRevenuePained(T adAdapter, AdRevenue adRevenue);

    void onAdClicked(T adAdapter);

    void onAdClosed(T adAdapter);

    void onRewarded(T adAdapter);

    void onImpression(T adAdapter);
}
