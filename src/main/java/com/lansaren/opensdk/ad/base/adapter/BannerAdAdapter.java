/*
 * Base class for banner adapters. The subclass supplies the ad view, and showAd moves that view
 * into the container's root layout. If the adapter has no loaded ad yet, showAd then starts a
 * load. An impression leaves the banner counted as loaded, unlike the full-screen flow in the base
 * class.
 */
package com.lansaren.opensdk.ad.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.base.container.BannerAdViewContainer;
import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.common.utils.LogUtil;

public abstract class BannerAdAdapter extends BaseAdAdapter {

    public BannerAdAdapter(Context context, AdKey adKey) {
        super(context, adKey);
    }

    /**
     * The view is attached even when no ad is loaded yet, and loadAd then loads into the view that
     * is already in place. A null view ends the call with only a log, and any exception is caught
     * and logged.
     */
    public void showAd(final BannerAdViewContainer bannerAdViewContainer) {
        try {
            View adView = getAdView();
            if (adView == null) {
                LogUtil.e(TAG, "showAd mAdView is null");
                return;
            }
            attachView(adView, bannerAdViewContainer);
            if (!isAdLoaded()) {
                loadAd();
            }
            LogUtil.d(TAG, "showAd");

        } catch (Exception e) {
            LogUtil.e(TAG, "showAd", e);
        }
    }

    /**
     * An Android view can have only one parent, so the view is removed from its old parent first,
     * and adding it again would otherwise throw IllegalStateException. The wrapper is emptied so
     * it holds only this ad. If the root layout is not a ViewGroup, nothing is attached.
     */
    protected void attachView(View adView, BannerAdViewContainer bannerAdViewContainer) {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        View wrapper = bannerAdViewContainer.getRootLayout();
        if (wrapper instanceof ViewGroup) {
            ((ViewGroup) wrapper).removeAllViews();
            ((ViewGroup) wrapper).addView(adView);
        }
    }

    /**
     * A banner on screen is still loaded: showing does not consume it as it does a full-screen ad.
     */
    @Override
    protected void notifyOnImpression() {
        super.notifyOnImpression();
        // This must run after super, because the notifyShowing call inside super sets mAdLoaded to
        // false.
        mAdLoaded = true;
    }

    public abstract View getAdView();

    /**
     * Empty lifecycle hooks that subclasses may override.
     */
    public void onPause() {
        
    }

    public void onResume() {
        
    }

}
