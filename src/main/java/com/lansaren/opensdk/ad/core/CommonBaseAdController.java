/*
 * Declares what a per-format ad controller offers: a one-time init with a listener, activity
 * lifecycle hooks, and loading, readiness checks and showing keyed by ad place id.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.EyuAdListener;

interface CommonBaseAdController {
    public void init(EyuAdListener inAdsListener);

    public void onResume(Activity activity);

    public void onStop(Activity activity);

    public void onDestroy(Activity activity);

    public void onPause(Activity activity);

    public void loadAd(String adPlaceId);

    public void loadAllAd(String adPlaceId);

    public boolean isAdLoaded(String adPlaceId);

    public void show(Activity activity, String adPlaceId);

    public void show(Activity activity, String adPlaceId, Runnable callback);

    public void show(Activity activity, ViewGroup adLayout, String adPlaceId, Object key);
}
