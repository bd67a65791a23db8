/*
 * Adapts a MAX rewarded interstitial to the shared interstitial adapter. loadAdInternal creates
 * the MAX object once and asks it to load. One listener object translates every MAX callback into
 * the matching notify call on the base adapter. isAdLoaded asks MAX whether the ad is ready.
 * showAdInternal expects a loaded instance. On a load timeout, the pending instance is torn down
 * before the base class handles the timeout.
 */
package com.lansaren.opensdk.ad.mediation.max;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedInterstitialAd;
import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.adapter.InterstitialAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.ad.base.model.AdRevenue;

/**
 * Rewarded interstitial through AppLovin MAX.
 */
public class EyuInterRewardAdAdapter extends InterstitialAdAdapter {

    /**
     * Created on first load and reused; a load timeout drops it so the next load creates a new one.
     * The listener stays set after close, since MAX may report the reward after the hide.
     */
    private MaxRewardedInterstitialAd rewardedInterstitialAd;

    public EyuInterRewardAdAdapter(Context context, AdKey adKey) {
        super(context, adKey);
    }

    @Override
    protected void loadAdInternal() {
        // The instance is null on the first load and after a timeout. Otherwise the existing
        // instance is loaded again.
        if (rewardedInterstitialAd == null) {
            // The ad is created on the activity held by AdConfigManager, so that activity must
            // already be set when the first load runs.
            rewardedInterstitialAd = new MaxRewardedInterstitialAd(getAdKey().getKey(),
                    AdConfigManager.getInstance().getMainActivity());
            rewardedInterstitialAd.setListener(mMaxRewardedAdListener);
            // Only the revenue amount is copied into the AdRevenue passed on.
            rewardedInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    AdRevenue adRevenue = new AdRevenue();
                    adRevenue.setRevenue(ad.getRevenue());
                    notifyOnAdRevenuePaid(adRevenue);
                }
            });
        }
        rewardedInterstitialAd.loadAd();
    }

    @Override
    protected void showAdInternal(Activity activity) {
        // The activity argument is not used here. The call assumes a load has already created the
        // instance.
        rewardedInterstitialAd.showAd();
    }

    @Override
    public boolean isAdLoaded() {
        // It is false before the first load and after a timeout, when the instance is null.
        return rewardedInterstitialAd != null && rewardedInterstitialAd.isReady();
    }

    @Override
    public void onLoadAdTimeout() {
        // The pending instance is detached and destroyed so its late callbacks are ignored.
        if (isAdLoading() && rewardedInterstitialAd != null) {
            rewardedInterstitialAd.setListener(null);
            rewardedInterstitialAd.destroy();
            rewardedInterstitialAd = null;
        }
        // The base timeout handling runs after the instance is dropped.
        super.onLoadAdTimeout();
    }

    private final MaxRewardedAdListener mMaxRewardedAdListener = new MaxRewardedAdListener() {

        @Override
        public void onAdLoaded(final MaxAd ad) {
            // The network name is stored before the loaded event, so listeners reading it see the
            // serving network.
            setNetworkName(ad.getNetworkName());
            notifyOnAdLoaded();
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            // One display is reported as a show and then an impression, in that order.
            notifyOnAdShowed();
            notifyOnImpression();
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            notifyOnAdClosed();
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            notifyOnAdClicked();
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            notifyOnAdFailedLoad(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            notifyOnAdShowFailed(error.getCode(), error.getMessage());
        }

        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
            // MAX's reward callback is passed on as is. The test shows it arriving after the
            // close.
            notifyOnRewarded();
        }

        // The start and completion of the video are ignored. The reward comes only through
        // onUserRewarded.
        @Override
        public void onRewardedVideoStarted(final MaxAd ad) {
        }

        @Override
        public void onRewardedVideoCompleted(final MaxAd ad) {
        }
    };
}
