/*
 * Loads a MAX native ad into a fresh view bound to the app's native layout and places that view
 * into a container on show. The listener stores the rendered view and the ad before reporting the
 * load. showAd then moves that view into the container's target and reports show and impression.
 * destroyAd detaches the view, releases the ad through the loader and clears all three fields so
 * the next load starts over.
 */
package com.lansaren.opensdk.ad.mediation.max;

import android.content.Context;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.R;
import com.lansaren.opensdk.ad.base.adapter.NativeAdAdapter;
import com.lansaren.opensdk.ad.base.container.NativeAdViewContainer;
import com.lansaren.opensdk.ad.base.model.AdKey;

/**
 * Native ad through AppLovin MAX, rendered into the layout "eyu_layout_native_ad".
 */
public class EyuNativeAdAdapter extends NativeAdAdapter {
    /**
     * Created on the first load and kept until destroyAd, which clears it.
     */
    private MaxNativeAdLoader mAdLoader;
    /**
     * Set only by a successful load. showAd uses it to tell whether anything can be shown.
     */
    private MaxNativeAdView mAdView;
    /**
     * Kept so destroyAd can hand it back to the loader for release.
     */
    private MaxAd mNativeAd;

    public EyuNativeAdAdapter(Context context, AdKey adKey) {
        super(context, adKey);
    }

    @Override
    protected void loadAdInternal() {
        if (mAdLoader == null) {
            mAdLoader = new MaxNativeAdLoader(getAdKey().getKey(), mContext);
            mAdLoader.setNativeAdListener(mMaxNativeAdListener);
        }
        // Each load renders into a fresh view, so a view already shown is never refilled.
        int layoutId = mContext.getResources().getIdentifier("eyu_layout_native_ad", "layout",
                mContext.getPackageName());
        // Maps each slot in the layout to its view id. The layout itself is looked up by name, and
        // getIdentifier returns 0 if no such layout exists.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.native_ad_title)
                .setBodyTextViewId(R.id.native_ad_desc)
                .setIconImageViewId(R.id.native_ad_icon)
                .setMediaContentViewGroupId(R.id.native_ad_media_layout)
                .setOptionsContentViewGroupId(R.id.native_ad_choices_framelayout)
                .setCallToActionButtonId(R.id.native_ad_call_btn)
                .build();
        // The view is built on the activity held by AdConfigManager, not on mContext.
        mAdLoader.loadAd(new MaxNativeAdView(binder,
                AdConfigManager.getInstance().getMainActivity()));
    }

    /**
     * Puts the rendered view into the container's root in place of whatever it held, once per
     * container.
     */
    @Override
    public void showAd(NativeAdViewContainer nativeAdContainer) {
        // The base class handles the container first, and the target is read after that.
        super.showAd(nativeAdContainer);
        ViewGroup target = getTargetAdView();
        // A show before any load, a missing target, or a repeat show into the same target returns
        // early. A repeat show therefore never reports a second show or impression.
        if (mAdView == null || target == null || mAdView.getParent() == target) {
            return;
        }
        // An Android view can have only one parent, so it is taken out of any earlier container
        // before being added here.
        if (mAdView.getParent() != null) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        // The target is emptied first, so the ad replaces whatever the target held rather than
        // sitting beside it.
        target.removeAllViews();
        target.addView(mAdView);
        notifyOnAdShowed();
        notifyOnImpression();
    }

    @Override
    protected void destroyAd() {
        // The base teardown runs first, then this adapter's own MAX resources are released.
        super.destroyAd();
        if (mAdView != null && mAdView.getParent() != null) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        if (mAdLoader != null) {
            if (mNativeAd != null) {
                // The ad is released through the loader that loaded it, while that loader is still
                // referenced.
                mAdLoader.destroy(mNativeAd);
            }
            // The listener is cleared so late callbacks from the old loader no longer reach this
            // adapter.
            mAdLoader.setNativeAdListener(null);
        }
        // The loader is cleared as well, so the next load builds a new one.
        mAdLoader = null;
        mAdView = null;
        mNativeAd = null;
    }

    private final MaxNativeAdListener mMaxNativeAdListener = new MaxNativeAdListener() {

        @Override
        public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
            // The view and the ad are stored before the loaded event, so a show triggered by that
            // event finds them.
            mAdView = nativeAdView;
            mNativeAd = ad;
            setNetworkName(ad.getNetworkName());
            notifyOnAdLoaded();
        }

        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
            notifyOnAdFailedLoad(error.getCode(), error.getMessage());
        }

        @Override
        public void onNativeAdClicked(MaxAd ad) {
            notifyOnAdClicked();
        }
    };
}
