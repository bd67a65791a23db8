/*
 * Wraps a MAX interstitial behind the InterstitialAdAdapter contract. The MAX ad is created on
 * first load with the main activity from AdConfigManager and reused by later loads. A load timeout
 * or a close discards it, so the next load starts afresh. Display, click, hide and failure
 * callbacks from MAX become the base class's notify events.
 */
package com.lansaren.opensdk.ad.mediation.max;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.adapter.InterstitialAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.ad.base.model.AdRevenue;

public class EyuInterstitialAdAdapter extends InterstitialAdAdapter {

    private MaxInterstitialAd interstitialAd;

    public EyuInterstitialAdAdapter(Context context, AdKey adKey) {
        super(context, adKey);
    }

    @Override
    protected void loadAdInternal() {
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(getAdKey().getKey(),
                    AdConfigManager.getInstance().getMainActivity());
            interstitialAd.setListener(mMaxAdListener);
            interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    AdRevenue adRevenue = new AdRevenue();
                    adRevenue.setRevenue(ad.getRevenue());
                    notifyOnAdRevenuePaid(adRevenue);
                }
            });
        }
        interstitialAd.loadAd();
    }

    @Override
    protected void showAdInternal(Activity activity) {
        // The activity argument is not used; the MAX ad shows on the main activity it was created
        // with.
        interstitialAd.showAd();
    }

    @Override
    public boolean isAdLoaded() {
        // False before the first load and after a timeout has discarded the ad.
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void onLoadAdTimeout() {
        // Only a load still in progress is abandoned: its listener is cleared, and the ad is
        // destroyed and nulled so the next load creates a new one. The base timeout handling runs
        // afterwards either way.
        if (isAdLoading() && interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onLoadAdTimeout();
    }

    @Override
    protected void notifyOnAdClosed() {
        // destroyAd runs before the close is passed on; MAX's hide callback reaches this override
        // through onAdHidden.
        destroyAd();
        super.notifyOnAdClosed();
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
            notifyOnAdClosed();
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            notifyOnAdFailedLoad(error.getCode(),
                    error.getMessage() + "--" + error.getAdLoadFailureInfo());
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            notifyOnAdShowFailed(error.getCode(), error.getMessage());
        }
    };
}
