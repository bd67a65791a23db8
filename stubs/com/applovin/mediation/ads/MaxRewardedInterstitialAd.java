// Stand-in for AppLovin MAX's MaxRewardedInterstitialAd: a full-screen ad that rewards (see FullscreenAd).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedInterstitialAd extends FullscreenAd {
    public MaxRewardedInterstitialAd(String adUnitId, Context context) {
        super(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }
}
