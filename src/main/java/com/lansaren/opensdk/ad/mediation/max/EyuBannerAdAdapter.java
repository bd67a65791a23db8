/*
 * Wraps a MAX banner view behind the BannerAdAdapter contract. The view is built on first load
 * with the main activity from AdConfigManager, so that activity must already be set. The same view
 * is reused by each later load until destroyAd releases it. MAX callbacks become the base class's
 * notify events. Auto-refresh is kept off while loading, turned on when the ad is displayed or the
 * host resumes, and turned off again on pause.
 */
package com.lansaren.opensdk.ad.mediation.max;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.adapter.BannerAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.ad.base.model.AdRevenue;

public class EyuBannerAdAdapter extends BannerAdAdapter {
    private MaxAdView mAdView;

    public EyuBannerAdAdapter(Context context, AdKey adKey) {
        super(context, adKey);
    }

    @Override
    protected void loadAdInternal() {
        if (mAdView == null) {
            mAdView = new MaxAdView(getAdKey().getKey(),
                    AdConfigManager.getInstance().getMainActivity());
            // Full parent width and a height of 50 dp converted to pixels for the current screen
            // density.
            mAdView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AppLovinSdkUtils.dpToPx(mContext, 50)));
            // Refresh starts off so the first request comes only from loadAd below.
            mAdView.stopAutoRefresh();
            mAdView.setListener(mMaxAdViewAdListener);
            // Each paid impression is passed on with only its revenue value filled in.
            mAdView.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    AdRevenue adRevenue = new AdRevenue();
                    adRevenue.setRevenue(ad.getRevenue());
                    notifyOnAdRevenuePaid(adRevenue);
                }
            });
        }
        mAdView.loadAd();
    }

    @Override
    protected void destroyAd() {
        if (mAdView != null) {
            // The listener is cleared before destroy, and the field is nulled so the next load
            // builds a new view.
            mAdView.setListener(null);
            mAdView.destroy();
            mAdView = null;
        }
        isLoading = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdView.startAutoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdView.stopAutoRefresh();
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    private final MaxAdViewAdListener mMaxAdViewAdListener = new MaxAdViewAdListener() {

        @Override
        public void onAdLoaded(final MaxAd ad) {
            // Refresh stays off until the ad is actually displayed, when onAdDisplayed turns it
            // back on.
            mAdView.stopAutoRefresh();
            setNetworkName(ad.getNetworkName());
            notifyOnAdLoaded();
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            mAdView.startAutoRefresh();
            notifyOnAdShowed();
            notifyOnImpression();
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            notifyOnAdClicked();
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            // The failure text joins the error message and MAX's load failure info with "--".
            notifyOnAdFailedLoad(error.getCode(),
                    error.getMessage() + "--" + error.getAdLoadFailureInfo());
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            notifyOnAdShowFailed(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
        }

        @Override
        public void onAdExpanded(final MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
        }
    };
}
