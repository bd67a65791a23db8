/*
 * Rewarded-interstitial cache group that reuses the interstitial adapter type and supplies its own
 * platform set and ad format to the base group.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;

import com.lansaren.opensdk.ad.AdPlatform;
import com.lansaren.opensdk.ad.base.adapter.InterstitialAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdFormat;

import java.util.List;
import java.util.Set;

class InterRewardAdCacheGroup extends BaseAdCacheGroup<InterstitialAdAdapter> {

    @Override
    protected Set<AdPlatform> onInitPlatform() {
        return AdapterConstant.INTER_REWARD_AD_ADAPTERS;
    }

    @Override
    public AdFormat initAdFormat() {
        return AdFormat.REWARDED_INTERSTITIAL;
    }

    @Override
    public void show(Activity activity) {
        // Shows the first loaded adapter in list order and stops. When none is loaded it calls
        // loadAd instead, so nothing is shown on this call and no failure is reported.
        List<InterstitialAdAdapter> adapters = getLoadController().getAdapterList();
        for (InterstitialAdAdapter adapter : adapters) {
            if (adapter.isAdLoaded()) {
                adapter.showAd(activity);
                return;
            }
        }
        loadAd();
    }
}
