/*
 * Splash ad cache group that loads on demand and shows in the same step. show hands the listener,
 * activity and container to the first adapter of the load controller and starts its load. The
 * custom load controller then calls showAd as soon as that adapter reports it has loaded.
 * Lifecycle calls go to the same first adapter.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.AdPlatform;
import com.lansaren.opensdk.ad.EyuAdListener;
import com.lansaren.opensdk.ad.base.adapter.SplashAdAdapter;
import com.lansaren.opensdk.ad.base.listener.SplashListener;
import com.lansaren.opensdk.ad.base.model.AdFormat;

import java.util.List;
import java.util.Set;

/**
 * 开屏广告系列
 */
class SplashAdCacheGroup extends BaseAdCacheGroup<SplashAdAdapter> {

    @Override
    public void init(Context context, String adCacheId, EyuAdListener eyuAdListener) {
        super.init(context, adCacheId, eyuAdListener);
    }

    @Override
    public LoadController<SplashAdAdapter> createLoadStrategy() {
        // The base controller's result is kept, but a loaded splash is displayed immediately
        // instead of being cached.
        return new DefaultLoadController<SplashAdAdapter>() {
            @Override
            public boolean onAdLoaded(SplashAdAdapter adAdapter) {
                boolean result = super.onAdLoaded(adAdapter);
                if (adAdapter.isAdLoaded())
                    adAdapter.showAd();
                return result;
            }
        };
    }

    @Override
    protected Set<AdPlatform> onInitPlatform() {
        return AdapterConstant.SPLASH_AD_ADAPTERS;
    }

    @Override
    public AdFormat initAdFormat() {
        return AdFormat.SPLASH;
    }


    @Override
    public boolean isAdLoaded() {
        // Always false, so the group never reports a splash ready to show.
        return false;
    }

    public void show(Activity activity, ViewGroup container, SplashListener splashListener) {
        // Only the first adapter is used; with an empty list nothing loads and the listener is
        // never called.
        List<SplashAdAdapter> adAdapterList = getLoadController().getAdapterList();
        if (adAdapterList.size() > 0) {
            SplashAdAdapter adAdapter = adAdapterList.get(0);
            getLoadController().getEventReporter().reportEvent(
                    AdapterConstant.EVENT_LOADING,
                    adAdapter.getAdKey());
            // Listener, activity and container are set before loadAd so they are in place when
            // onAdLoaded calls showAd.
            adAdapter.setSplashListener(splashListener);

            adAdapter.setOwnerActivity(activity);
            adAdapter.setContainer(container);
            adAdapter.loadAd();
        }
    }

    public void onResume(Activity activity) {
        List<SplashAdAdapter> adAdapterList = getLoadController().getAdapterList();
        if (adAdapterList.size() > 0) {
            SplashAdAdapter adAdapter = adAdapterList.get(0);
            adAdapter.onResume(activity);
        }
    }

    public void onStop(Activity activity) {
        List<SplashAdAdapter> adAdapterList = getLoadController().getAdapterList();
        if (adAdapterList.size() > 0) {
            SplashAdAdapter adAdapter = adAdapterList.get(0);
            adAdapter.onStop(activity);
        }
    }
}
