/*
 * Routes splash requests from an activity to the cache group of a placement and keeps that
 * activity's lifecycle calls flowing to the same group. show records the activity-to-placement
 * pair, and onResume and onStop look it up. onDestroy removes the pair and destroys the group's ad
 * for that activity.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.base.listener.SplashListener;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 开屏广告代理类
 */
class SplashAdController extends BaseAdController {

    /**
     * Records which placement each activity showed, so lifecycle callbacks can reach its cache
     * group. An activity stays referenced until onDestroy removes it.
     */
    private final Map<Activity, String> mActivityPlaceIdMap = new HashMap<>();

    public SplashAdController(Context context) {
        super(context, AdFormat.SPLASH);
    }

    public void show(Activity activity,
                     ViewGroup container,
                     String adPlaceId,
                     SplashListener listener) {
        LogUtil.d(tag, "loadAd adPlaceId = " + adPlaceId);
        // The cast assumes every group under this controller is a SplashAdCacheGroup. An unknown
        // placement yields null, so nothing is recorded or shown and the listener is not called.
        SplashAdCacheGroup adCacheGroup = (SplashAdCacheGroup) getAdCacheGroup(adPlaceId);
        if (adCacheGroup != null) {
            // Stored before show so later lifecycle calls find the group; showing again from the
            // same activity replaces the earlier placement.
            mActivityPlaceIdMap.put(activity, adPlaceId);
            adCacheGroup.show(activity, container, listener);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // The base controller handles the activity first, then the entry is removed so the
        // activity is no longer held.
        super.onDestroy(activity);
        String adPlaceId = mActivityPlaceIdMap.remove(activity);
        if (adPlaceId != null) {
            SplashAdCacheGroup adCacheGroup = (SplashAdCacheGroup) getAdCacheGroup(adPlaceId);
            if (adCacheGroup != null) {
                adCacheGroup.destroy(activity);
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        // Only onDestroy removes the entry, so onResume and onStop reach the cache group as often
        // as they come.
        String adPlaceId = mActivityPlaceIdMap.get(activity);
        if (adPlaceId != null) {
            SplashAdCacheGroup adCacheGroup = (SplashAdCacheGroup) getAdCacheGroup(adPlaceId);
            if (adCacheGroup != null) {
                adCacheGroup.onStop(activity);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        String adPlaceId = mActivityPlaceIdMap.get(activity);
        if (adPlaceId != null) {
            SplashAdCacheGroup adCacheGroup = (SplashAdCacheGroup) getAdCacheGroup(adPlaceId);
            if (adCacheGroup != null) {
                adCacheGroup.onResume(activity);
            }
        }
    }
}
