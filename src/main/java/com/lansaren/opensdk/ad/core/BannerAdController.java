/*
 * Keeps one banner container per activity, place id and caller key, and fills those containers
 * with banner adapters handed out by the base controller. show creates or reuses the container for
 * its arguments, then either fills it at once or starts a load. When a banner load finishes,
 * onAdLoaded fills the empty containers of the activity whose container was created last. The
 * lifecycle calls pass resume and pause on to each container's adapter and fill empty containers
 * on resume. onDestroy destroys the adapters and drops the activity from both the container map
 * and the activity list, which all these methods share.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.EyuAd;
import com.lansaren.opensdk.ad.base.adapter.BannerAdAdapter;
import com.lansaren.opensdk.ad.base.container.BannerAdViewContainer;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

class BannerAdController extends BaseAdController {


    // activity -> placeId -> key -> 容器
    private final HashMap<Activity, Map<String, Map<Object, BannerAdViewContainer>>> sBannerAdViewContainerMap = new HashMap<>();
    /**
     * Gets one entry each time a new container is cached, so an activity repeats once per
     * container; for example showing two place ids in activity A gives [A, A], and peekLast then
     * returns A as the activity of the newest container.
     */
    private final LinkedList<Activity> mActivities = new LinkedList<>();

    public BannerAdController(Context context) {
        super(context, AdFormat.BANNER);
    }

    @Override
    public void show(Activity activity, ViewGroup bannerAdRoot, String placeId, Object key) {
        LogUtil.d(tag, "showBannerAd adPlaceId = " + placeId);

        try {
            // A container is created and cached only when none exists for this activity, place id
            // and key, so repeated calls with the same three values reuse one container.
            BannerAdViewContainer adContainer = getBannerAdViewContainer(activity, bannerAdRoot, placeId, key);
            adContainer.setCanShow(true);
            adContainer.setNeedUpdate(true);

            // With no ready adapter this call only starts a load; the container stays empty until
            // onAdLoaded or onResume finds an adapter for this place id.
            BannerAdAdapter availableAdapter = getAvailableAdapter(placeId);
            if (availableAdapter != null) {
                adContainer.updateBannerAd(availableAdapter);
            } else {
                loadAd(placeId);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "showBannerAd error", e);
        }
    }

    /**
     * Returns the same ready adapter the base controller would give show, or null when none is
     * ready for this place id.
     */
    public BannerAdAdapter getBannerAdapter(String placeId) {
        return getAvailableAdapter(placeId);
    }

    @Override
    public void onAdLoaded(EyuAd ad) {
        super.onAdLoaded(ad);

        if (ad.getAdFormat() == AdFormat.BANNER) {
            Activity currentActivity = mActivities.peekLast();
            // Returns early when no container has been cached yet, or the newest activity has no
            // map.
            if (currentActivity == null || !sBannerAdViewContainerMap.containsKey(currentActivity)) {
                return;
            }

            Map<String, Map<Object, BannerAdViewContainer>> viewContainerMap = getBannerAdViewContainerFromCache(currentActivity);
            if (viewContainerMap == null) {
                return;
            }

            Iterator<Map.Entry<String, Map<Object, BannerAdViewContainer>>> iterator = viewContainerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Map<Object, BannerAdViewContainer>> entry = iterator.next();
                Map<Object, BannerAdViewContainer> adViewContainerMap = entry.getValue();
                for (Map.Entry<Object, BannerAdViewContainer> keyViewEntry : adViewContainerMap.entrySet()) {
                    BannerAdViewContainer adContainer = keyViewEntry.getValue();
                    // Containers that already hold an adapter keep it, so a later load never
                    // replaces an adapter a container already has.
                    if (adContainer == null || adContainer.getBannerAdAdapter() != null) {
                        continue;
                    }

                    // Each container takes an ad of its own place id, as in onResume.
                    BannerAdAdapter availableAdapter = getAvailableAdapter(entry.getKey());
                    if (availableAdapter != null) {
                        adContainer.updateBannerAd(availableAdapter);
                    }
                }
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

        Map<String, Map<Object, BannerAdViewContainer>> viewContainerMap = getBannerAdViewContainerFromCache(activity);
        if (viewContainerMap == null) {
            return;
        }

        for (Map.Entry<String, Map<Object, BannerAdViewContainer>> entry : viewContainerMap.entrySet()) {
            Map<Object, BannerAdViewContainer> adViewContainerMap = entry.getValue();
            for (Map.Entry<Object, BannerAdViewContainer> keyViewEntry : adViewContainerMap.entrySet()) {
                BannerAdAdapter bannerAdAdapter = keyViewEntry.getValue().getBannerAdAdapter();
                if (bannerAdAdapter == null) {
                    // 容器还没有广告时，尝试填充一个可用的广告
                    BannerAdAdapter availableAdapter = getAvailableAdapter(entry.getKey());
                    if (availableAdapter != null) {
                        keyViewEntry.getValue().updateBannerAd(availableAdapter);
                    }
                } else {
                    bannerAdAdapter.onResume();
                }
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        Map<String, Map<Object, BannerAdViewContainer>> viewContainerMap = getBannerAdViewContainerFromCache(activity);
        if (viewContainerMap == null) {
            return;
        }

        for (Map<Object, BannerAdViewContainer> adViewContainerMap : viewContainerMap.values()) {
            for (Map.Entry<Object, BannerAdViewContainer> keyViewEntry : adViewContainerMap.entrySet()) {
                BannerAdAdapter bannerAdAdapter = keyViewEntry.getValue().getBannerAdAdapter();
                if (bannerAdAdapter != null) {
                    bannerAdAdapter.onPause();
                }
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        removeBannerAdViewContainerCache(activity);
    }

    /**
     * Returns true unless a container exists for this activity, place id and key and its adapter
     * is loaded or still loading; a missing container, a null activity or a null place id all
     * count as failed.
     */
    public boolean isBannerLoadFailed(Activity activity, final String adPlaceId, Object key) {
        BannerAdViewContainer bannerAdViewContainer = getBannerAdViewContainerFromCache(activity, adPlaceId, key);
        if (bannerAdViewContainer != null) {
            BannerAdAdapter bannerAdAdapter = bannerAdViewContainer.getBannerAdAdapter();
            if (bannerAdAdapter != null && (bannerAdAdapter.isAdLoaded() || bannerAdAdapter.isAdLoading())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true unless a container exists for this activity, place id and key and its adapter
     * is showing its banner; a failed display clears that state.
     */
    public boolean isBannerShowFailed(Activity activity, final String adPlaceId, Object key) {
        BannerAdViewContainer bannerAdViewContainer = getBannerAdViewContainerFromCache(activity, adPlaceId, key);
        if (bannerAdViewContainer != null) {
            BannerAdAdapter bannerAdAdapter = bannerAdViewContainer.getBannerAdAdapter();
            if (bannerAdAdapter != null && bannerAdAdapter.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The given view group is used only when a new container is built; a cached container is
     * returned as it is.
     */
    private BannerAdViewContainer getBannerAdViewContainer(Activity activity, ViewGroup viewGroup, String placeId, Object key) {
        BannerAdViewContainer bannerAdViewContainer = getBannerAdViewContainerFromCache(activity, placeId, key);
        if (bannerAdViewContainer == null) {
            bannerAdViewContainer = new BannerAdViewContainer(activity, viewGroup);
            LogUtil.d(tag, "init BannerAdViewContainer = " + bannerAdViewContainer);
            putBannerAdViewContainerToCache(activity, bannerAdViewContainer, placeId, key);
        }
        return bannerAdViewContainer;
    }


    /**
     * Builds the missing levels of the map on demand and appends the activity to mActivities once
     * per put.
     */
    private void putBannerAdViewContainerToCache(Activity activity, BannerAdViewContainer adViewContainer, String placeId, Object key) {
        Map<String, Map<Object, BannerAdViewContainer>> viewContainerMap = sBannerAdViewContainerMap.get(activity);
        if (viewContainerMap == null) {
            viewContainerMap = new HashMap<>();
            sBannerAdViewContainerMap.put(activity, viewContainerMap);
        }

        Map<Object, BannerAdViewContainer> adViewContainerMap = viewContainerMap.get(placeId);
        if (adViewContainerMap == null) {
            adViewContainerMap = new HashMap<>();
            viewContainerMap.put(placeId, adViewContainerMap);
        }

        adViewContainerMap.put(key, adViewContainer);
        mActivities.add(activity);
    }

    /**
     * A null activity or place id gives null. For an activity not seen before, this lookup stores
     * an empty map for it, so after a miss sBannerAdViewContainerMap can hold an activity that
     * mActivities lacks. A null key is a valid HashMap key and finds a container stored under
     * null.
     */
    private BannerAdViewContainer getBannerAdViewContainerFromCache(Activity activity, String placeId, Object key) {
        if (activity == null || placeId == null) {
            return null;
        }

        Map<String, Map<Object, BannerAdViewContainer>> viewContainerMap = sBannerAdViewContainerMap.get(activity);
        if (viewContainerMap == null) {
            viewContainerMap = new HashMap<>();
            sBannerAdViewContainerMap.put(activity, viewContainerMap);
        }

        Map<Object, BannerAdViewContainer> adViewContainerMap = viewContainerMap.get(placeId);
        if (adViewContainerMap != null) {
            return adViewContainerMap.get(key);
        }

        return null;
    }

    /**
     * Returns the place-id map without creating one, so lifecycle calls for activities that never
     * showed a banner return early.
     */
    private Map<String, Map<Object, BannerAdViewContainer>> getBannerAdViewContainerFromCache(Activity activity) {
        return activity == null ? null : sBannerAdViewContainerMap.get(activity);
    }

    /**
     * Adapters are destroyed before the map entry is removed, since afterwards they can no longer
     * be reached through this controller.
     */
    private void removeBannerAdViewContainerCache(Activity activity) {
        Map<String, Map<Object, BannerAdViewContainer>> viewContainerMap = getBannerAdViewContainerFromCache(activity);
        if (viewContainerMap != null) {
            Collection<Map<Object, BannerAdViewContainer>> values = viewContainerMap.values();
            for (Map<Object, BannerAdViewContainer> adViewContainerMap : values) {
                for (Map.Entry<Object, BannerAdViewContainer> containerEntry : adViewContainerMap.entrySet()) {
                    BannerAdViewContainer view = containerEntry.getValue();
                    BannerAdAdapter bannerAdAdapter = view.getBannerAdAdapter();
                    if (bannerAdAdapter != null) {
                        bannerAdAdapter.destroy();
                    }
                }
            }
        }

        // 每放入一个容器都会记录一次 activity，需全部移除
        mActivities.removeAll(Collections.singletonList(activity));
        sBannerAdViewContainerMap.remove(activity);
    }
}
