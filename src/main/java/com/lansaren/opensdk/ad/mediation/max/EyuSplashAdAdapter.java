/*
 * Adapts a MAX app open ad to the splash adapter. It loads, shows and reports events much like the
 * other MAX adapters, and also tells the splash listener when the splash ends. A hidden ad, a
 * failed load and a failed display each end the splash, so the app can move on in every case.
 * destroyAd detaches and destroys the MAX object before the base teardown.
 */
package com.lansaren.opensdk.ad.mediation.max;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.lansaren.opensdk.ad.base.adapter.SplashAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.ad.base.model.AdRevenue;
import com.lansaren.opensdk.ad.base.model.LoadAdError;

/**
 * Splash through an AppLovin MAX app open ad. The splash listener hears when the ad closes, or
 * when it fails to load or show, so the app can go on either way.
 */
public class EyuSplashAdAdapter extends SplashAdAdapter {
    /**
     * Created on the first load and cleared only by destroyAd.
     */
    private MaxAppOpenAd appOpenAd;

    public EyuSplashAdAdapter(Context context, AdKey adKey) {
        super(context, adKey);
    }

    @Override
    protected void loadAdInternal() {
        if (appOpenAd == null) {
            // Unlike the other MAX adapters here, this one is created from mContext and not from
            // the main activity.
            appOpenAd = new MaxAppOpenAd(getAdKey().getKey(), mContext);
            appOpenAd.setListener(mMaxAdListener);
            appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    AdRevenue adRevenue = new AdRevenue();
                    adRevenue.setRevenue(ad.getRevenue());
                    notifyOnAdRevenuePaid(adRevenue);
                }
            });
        }
        appOpenAd.loadAd();
    }

    @Override
    protected void showAdInternal() {
        // The call assumes a load has created the instance, since this method does not check for
        // null.
        appOpenAd.showAd();
    }

    @Override
    public boolean isAdLoaded() {
        return appOpenAd != null && appOpenAd.isReady();
    }

    /**
     * Load failures, timeouts included, end the splash for the listener too.
     */
    @Override
    protected void notifyOnAdFailedLoad(int errorCode, String message) {
        // The base class records the failure first. The splash listener then gets a new
        // LoadAdError built from the same code and message.
        super.notifyOnAdFailedLoad(errorCode, message);
        if (mSplashListener != null) {
            mSplashListener.onAdFailed(new LoadAdError(errorCode, message));
        }
    }

    @Override
    protected void destroyAd() {
        // The listener is removed before destroy, so callbacks from the dying ad are not routed
        // here.
        if (appOpenAd != null) {
            appOpenAd.setListener(null);
            appOpenAd.destroy();
            appOpenAd = null;
        }
        // The base teardown runs after the MAX object is gone.
        super.destroyAd();
    }

    private final MaxAdListener mMaxAdListener = new MaxAdListener() {

        @Override
        public void onAdLoaded(final MaxAd ad) {
            setNetworkName(ad.getNetworkName());
            notifyOnAdLoaded();
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            notifyOnAdShowed();
            notifyOnImpression();
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            notifyOnAdClicked();
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            // The close goes to the cache group first and then to the splash listener.
            notifyOnAdClosed();
            if (mSplashListener != null) {
                mSplashListener.onAdClosed();
            }
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            // This goes through the override above, so a MAX load failure also ends the splash.
            notifyOnAdFailedLoad(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            // A display failure does not pass through the load-failure override, so the splash
            // listener is told here directly.
            notifyOnAdShowFailed(error.getCode(), error.getMessage());
            if (mSplashListener != null) {
                mSplashListener.onAdFailed(new LoadAdError(error.getCode(), error.getMessage()));
            }
        }
    };
}
