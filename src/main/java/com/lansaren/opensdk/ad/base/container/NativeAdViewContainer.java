/*
 * Wraps the root view that a native ad is shown in and tracks the adapter currently in it.
 * updateNativeAd swaps adapters, lets the new adapter render into this container and clears the
 * update flag. It reveals the root only when the show flag is set. The place id and the click
 * listener are read by the root's click handler set up in the constructor.
 */
package com.lansaren.opensdk.ad.base.container;

import android.app.Activity;
import android.view.View;

import com.lansaren.opensdk.ad.base.adapter.NativeAdAdapter;
import com.lansaren.opensdk.ad.base.listener.DefaultNativeClickListener;
import com.lansaren.opensdk.common.utils.LogUtil;

public class NativeAdViewContainer {
    private static final String TAG = "NativeAdViewContainer";
    private final View mRootLayout;
    /**
     * The adapter most recently passed to updateNativeAd. It is kept even if its showAd call
     * throws.
     */
    private NativeAdAdapter mAdapter;
    /**
     * Starts true so the first adapter is wanted. It is cleared only after a showAd call that does
     * not throw.
     */
    private boolean mNeedUpdate = true;
    private Activity mOwner;
    private String mAdPlaceId;
    private DefaultNativeClickListener mAdsListener;
    /**
     * 是否可显示
     */
    private boolean mCanShow = false;


    public NativeAdViewContainer(View rootLayout) {
        this.mRootLayout = rootLayout;
        // The container starts hidden. Only updateNativeAd with the show flag set, or an explicit
        // setVisibility call, makes it visible.
        setVisibility(View.GONE);
        // A click that no ad view takes lands on the root and counts as a click on the default
        // native ad.
        if (mRootLayout != null) {
            mRootLayout.setOnClickListener(v -> {
                // The listener and place id are read at click time, so setters called after
                // construction still take effect.
                if (mAdsListener != null) {
                    mAdsListener.onDefaultNativeAdClicked(mAdapter, mAdPlaceId);
                }
            });
        }
    }


    public void setVisibility(int visibility) {
        if (mRootLayout != null) {
            mRootLayout.setVisibility(visibility);
        }
    }


    /**
     * The adapter shown before is destroyed, unless it is the same one again.
     */
    public void updateNativeAd(NativeAdAdapter adapter) {
        try {
            // Passing the same adapter again skips destroy, so re-showing it does not tear down
            // its own ad.
            if (mAdapter != null && mAdapter != adapter) {
                mAdapter.destroy();
            }
            mAdapter = adapter;
            // The adapter gets this container and renders into it. The adapter is stored before
            // this call.
            adapter.showAd(this);
            this.mNeedUpdate = false;

            // Visibility changes only when the show flag is already set. With it unset, the ad is
            // rendered but the root stays as it was.
            if (isCanShow()) {
                setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure, including a null adapter, is only logged. mNeedUpdate then keeps its
            // old value.
            LogUtil.e(TAG, "updateNativeAd error", e);
        }
    }

    public Activity getOwner() {
        return mOwner;
    }

    public String getAdPlaceId() {
        return mAdPlaceId;
    }

    public NativeAdAdapter getNativeAdAdapter() {
        return mAdapter;
    }

    public View getRootLayout() {
        return mRootLayout;
    }

    public boolean isCanShow() {
        return mCanShow;
    }

    public boolean isNeedUpdate() {
        return mNeedUpdate;
    }

    public void setAdPlaceId(String adPlaceId) {
        this.mAdPlaceId = adPlaceId;
    }

    public void setAdsListener(DefaultNativeClickListener listener) {
        this.mAdsListener = listener;
    }

    public void setCanShow(boolean canShow) {
        mCanShow = canShow;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.mNeedUpdate = needUpdate;
    }

    public void setOwner(Activity owner) {
        this.mOwner = owner;
    }
}
