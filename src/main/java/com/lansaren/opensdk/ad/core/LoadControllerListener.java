/*
 * Declares the steps a load controller supports, one load trigger and one hook per adapter event.
 */
package com.lansaren.opensdk.ad.core;

import com.lansaren.opensdk.ad.base.model.LoadAdError;

/**
 * What a load controller does on a load request and on each adapter event. An event method returns
 * true when the cache group should pass the event on to its listener.
 */
interface LoadControllerListener<T> {

    void load();

    boolean onAdLoaded(T adAdapter);

    boolean onLoadFailed(T adAdapter, LoadAdError error);

    boolean onAdShowed(T adAdapter);

    boolean onAdShowFailed(T adAdapter, LoadAdError error);

    boolean onAdClosed(T adAdapter);

    /**
     * Returns void, so unlike the event hooks it has no say over whether anything is passed on.
     */
    void onFailedMaxTryCount();
}
