// Stand-in for AppLovin MAX's MaxRewardedAd: a full-screen ad that rewards (see FullscreenAd), one
// shared object per ad unit id until it is destroyed.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final String adUnitId;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        super.destroy();
        INSTANCES.remove(adUnitId);
    }
}
