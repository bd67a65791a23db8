/*
 * Wraps a MAX rewarded ad behind the RewardAdAdapter contract. The MAX instance is obtained on
 * first load with the main activity from AdConfigManager and reused until a load timeout nulls it.
 * MAX callbacks map to the base notify events: the reward comes from onUserRewarded and the close
 * from onAdHidden. Unlike the interstitial, a close does not discard the ad.
 */
package com.lansaren.opensdk.ad.mediation.max;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.adapter.RewardAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.ad.base.model.AdRevenue;

public class EyuRewardAdAdapter extends RewardAdAdapter {
    private MaxRewardedAd rewardedAd;

    public EyuRewardAdAdapter(Context context, AdKey adKey) {
        super(context, adKey);
        // Replaces the inherited checkShowingTime for this adapter; cancelCheckShowing is called
        // when the ad closes.
        checkShowingTime = 5000;
    }

    @Override
    protected void loadAdInternal() {
        if (rewardedAd == null) {
            // After a timeout nulls the field, the next load asks MAX again and sets both
            // listeners anew.
            rewardedAd = MaxRewardedAd.getInstance(getAdKey().getKey(),
                    AdConfigManager.getInstance().getMainActivity());
            rewardedAd.setListener(mMaxRewardedAdListener);
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    AdRevenue adRevenue = new AdRevenue();
                    adRevenue.setRevenue(ad.getRevenue());
                    notifyOnAdRevenuePaid(adRevenue);
                }
            });
        }
        rewardedAd.loadAd();
    }

    @Override
    protected void showAdInternal(Activity activity) {
        rewardedAd.showAd();
    }

    @Override
    public boolean isAdLoaded() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public void onLoadAdTimeout() {
        // Only an in-progress load is abandoned; the base timeout handling runs whether or not
        // anything was destroyed.
        if (isAdLoading() && rewardedAd != null) {
            rewardedAd.setListener(null);
            rewardedAd.destroy();
            rewardedAd = null;
        }
        super.onLoadAdTimeout();
    }

    @Override
    protected void notifyOnAdClosed() {
        cancelCheckShowing();
        super.notifyOnAdClosed();
    }

    private final MaxRewardedAdListener mMaxRewardedAdListener = new MaxRewardedAdListener() {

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
        public void onAdHidden(final MaxAd ad) {
            notifyOnAdClosed();
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            notifyOnAdClicked();
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            // Unlike the banner and interstitial adapters, the failure text here is the error
            // message alone.
            notifyOnAdFailedLoad(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            notifyOnAdShowFailed(error.getCode(), error.getMessage());
        }

        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
            // The reward arrives through its own callback, separate from the close; the video
            // start and completion callbacks are ignored.
            notifyOnRewarded();
        }

        @Override
        public void onRewardedVideoStarted(final MaxAd ad) {
        }

        @Override
        public void onRewardedVideoCompleted(final MaxAd ad) {
        }
    };
}
