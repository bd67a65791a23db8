/*
 * Base for splash ad adapters. The caller sets the owner activity, container and listener, then
 * calls showAd. showAd runs the subclass's showAdInternal only when the ad is loaded, then clears
 * the loaded flag. destroyAd drops all three references.
 */
package com.lansaren.opensdk.ad.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.base.listener.SplashListener;
import com.lansaren.opensdk.ad.base.model.AdKey;

/**
 * 开屏广告
 */
public abstract class SplashAdAdapter extends BaseAdAdapter {
    protected SplashListener mSplashListener;
    private Activity mOwnerActivity;
    private ViewGroup mContainer;

    public SplashAdAdapter(Context context, AdKey key) {
        super(context, key);
    }

    /**
     * 展示已加载的广告，展示后清除加载状态
     */
    public final boolean showAd() {
        if (isAdLoaded()) {
            showAdInternal();
            // Clearing the flag makes each load show at most once: a second showAd returns false
            // unless mAdLoaded becomes true again.
            mAdLoaded = false;
            return true;
        }
        return false;
    }

    /**
     *  各自实现展示逻辑
     */
    protected abstract void showAdInternal();

    /**
     * Empty lifecycle hooks that subclasses may override.
     */
    public void onResume(Activity activity) {

    }

    public void onStop(Activity activity) {

    }


    public void setOwnerActivity(Activity owner) {
        this.mOwnerActivity = owner;
    }

    public void setContainer(ViewGroup container) {
        this.mContainer = container;
    }

    public void setSplashListener(SplashListener listener) {
        this.mSplashListener = listener;
    }


    @Override
    protected void destroyAd() {
        mOwnerActivity = null;
        mContainer = null;
        // After destroy, subclass code that calls mSplashListener must handle null.
        mSplashListener = null;

    }

    public Activity getOwnerActivity() {
        return mOwnerActivity;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }
}
