/*
 * Declares the app-level ad callbacks, one per event, each passing the EyuAd it concerns. Only a
 * failed load also carries a LoadAdError.
 */
package com.lansaren.opensdk.ad;

import com.lansaren.opensdk.ad.base.model.LoadAdError;

/**
 * The app's ad callbacks; each carries the ad place and the network that served it.
 */
public interface EyuAdListener {

    void onAdLoaded(EyuAd ad);

    void onImpression(EyuAd ad);

    void onAdShowed(EyuAd ad);

    void onAdClosed(EyuAd ad);

    void onAdShowFailed(EyuAd ad);

    /**
     * This is separate from onAdClicked and reports a click on the default area of a native
     * container.
     */
    void onDefaultNativeAdClicked(EyuAd ad);

    void onAdClicked(EyuAd ad);

    void onAdRevenuePained(EyuAd ad);

    void onAdReward(EyuAd ad);

    void onAdLoadFailed(EyuAd ad, LoadAdError error);
}
