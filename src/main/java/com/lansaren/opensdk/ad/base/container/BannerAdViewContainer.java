/*
 * Wraps a root view that hosts a banner ad. The view starts hidden. updateBannerAd destroys any
 * previous adapter, stores the new one and calls its showAd with this container. It then clears
 * the need-update flag and makes the view visible only if setCanShow(true) was called earlier.
 * Callers read isNeedUpdate to decide when to pass in a new adapter.
 */
package com.lansaren.opensdk.ad.base.container;

import android.app.Activity;
import android.view.View;

import com.lansaren.opensdk.ad.base.adapter.BannerAdAdapter;
import com.lansaren.opensdk.common.utils.LogUtil;

public class BannerAdViewContainer {
    private static final String TAG = "BannerAdViewContainer";
    private final View mRootLayout;
    private BannerAdAdapter mAdapter;
    /**
     * Starts true, so a fresh container always asks for its first adapter.
     */
    private boolean mNeedUpdate = true;
    private Activity mActivity;
    /**
     * 是否可显示
     */
    private boolean mCanShow = false;


    public BannerAdViewContainer(Activity activity, View rootLayout) {
        this.mRootLayout = rootLayout;
        this.mActivity = activity;
        // Hidden until an adapter is installed while mCanShow is true.
        setVisibility(View.GONE);
    }


    public void setVisibility(int visibility) {
        // A null root layout turns visibility changes into no-ops.
        if (mRootLayout != null) {
            mRootLayout.setVisibility(visibility);
        }
    }


    public void updateBannerAd(BannerAdAdapter adapter) {
        // Any exception is logged and swallowed, including one from a null adapter. If
        // adapter.showAd throws, mAdapter already refers to the new adapter and mNeedUpdate stays
        // true.
        try {
            if (mAdapter != null) {
                mAdapter.destroy();
            }
            mAdapter = adapter;
            adapter.showAd(this);
            this.mNeedUpdate = false;

            if (isCanShow()) {
                setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "updateNativeAd error", e);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public BannerAdAdapter getBannerAdAdapter() {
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

    /**
     * Only consulted by the next updateBannerAd; it never changes visibility by itself.
     */
    public void setCanShow(boolean canShow) {
        mCanShow = canShow;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.mNeedUpdate = needUpdate;
    }
}
