/*
 * Interstitial cache group: it names its platform set and format, starts loads only for adapters
 * without an ad, and shows the first ready one. When none is ready it requests a load and then
 * notifies an optional failure callback.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;

import com.lansaren.opensdk.ad.AdPlatform;
import com.lansaren.opensdk.ad.base.adapter.InterstitialAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.List;
import java.util.Set;

class InterstitialAdCacheGroup extends BaseAdCacheGroup<InterstitialAdAdapter> {

    @Override
    protected Set<AdPlatform> onInitPlatform() {
        return AdapterConstant.INTERSTITIAL_AD_ADAPTERS;
    }

    @Override
    public void loadAll() {
        LogUtil.d(TAG, "loadAllIfNotLoadedExists   adPlaceId" + mAdPlaceId);
        List<InterstitialAdAdapter> adapters = getLoadController().getAdapterList();
        for (InterstitialAdAdapter adapter : adapters) {
            // Adapters already holding an ad are skipped, so repeated calls only start loads for
            // empty slots; a loading event is reported with the key of each adapter whose load
            // starts.
            if (!adapter.isAdLoaded()) {
                adapter.loadAd();
                getLoadController()
                        .getEventReporter()
                        .reportEvent(AdapterConstant.EVENT_LOADING, adapter.getAdKey());
            }
        }
    }

    @Override
    public AdFormat initAdFormat() {
        return AdFormat.INTERSTITIAL;
    }

    @Override
    public void show(Activity activity) {
        show(activity, null);
    }

    @Override
    public void show(Activity activity, Runnable failedCallback) {
        LogUtil.d(TAG, "showAd");
        List<InterstitialAdAdapter> adapters = getLoadController().getAdapterList();
        for (InterstitialAdAdapter adapter : adapters) {
            if (adapter.isAdLoaded()) {
                adapter.showAd(activity);
                return;
            }
        }

        // Reached only when no adapter is loaded; the reload is requested before the callback
        // runs, so the callback sees a load already started.
        loadAd();

        if (failedCallback != null) {
            failedCallback.run();
        }
    }

}
