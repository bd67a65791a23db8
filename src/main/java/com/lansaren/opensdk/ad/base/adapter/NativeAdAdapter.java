/*
 * Base for native ad adapters. showAd takes a container and keeps its owner activity and its root
 * layout, cast to ViewGroup, so subclasses can read them through the getters. destroyAd clears
 * only the activity; the target view stays referenced.
 */
package com.lansaren.opensdk.ad.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.base.container.NativeAdViewContainer;
import com.lansaren.opensdk.ad.base.model.AdKey;

public abstract class NativeAdAdapter extends BaseAdAdapter {
    private Activity mOwnerActivity;
    private ViewGroup targetAdView;

    public NativeAdAdapter(Context context, AdKey key) {
        super(context, key);
    }

    public void showAd(NativeAdViewContainer nativeAdContainer) {
        mOwnerActivity = nativeAdContainer.getOwner();
        // Throws ClassCastException if the container's root layout is not a ViewGroup.
        targetAdView = (ViewGroup) nativeAdContainer.getRootLayout();      
    }
        

    @Override
    protected void destroyAd() {
        mOwnerActivity = null;
    }

    public Activity getOwnerActivity() {
        return mOwnerActivity;
    }

    public ViewGroup getTargetAdView() {
        return targetAdView;
    }
}
