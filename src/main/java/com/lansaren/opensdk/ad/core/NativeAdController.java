/*
 * Native ad controller that keeps one view container per activity, ad place and caller-chosen key,
 * binds ready adapters into these containers, and refreshes waiting containers when a native ad
 * finishes loading. show finds or builds a cached container and either fills it at once or flags
 * it and starts a load; onNativeAdLoaded later fills flagged, showable containers of the most
 * recently cached activity. hideNativeAd blocks a container from refresh and starts a load, while
 * onDestroy drops an activity's containers and destroys their adapters. getNativeAdAdapter builds
 * a one-off container that is never cached.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.EyuAd;
import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.adapter.NativeAdAdapter;
import com.lansaren.opensdk.ad.base.container.NativeAdViewContainer;
import com.lansaren.opensdk.ad.base.listener.DefaultNativeClickListener;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

class NativeAdController extends BaseAdController {
    /**
     * Three levels of keys: the activity, then the ad place id, then the unique container key
     * passed to show.
     */
    private final Map<Activity, Map<String, Map<Object, NativeAdViewContainer>>> sNativeAdViewContainerMap = new HashMap<>();
    /**
     * Gets one entry for each container cached, so an activity can appear many times; the last
     * entry decides which activity onNativeAdLoaded refreshes.
     */
    private final LinkedList<Activity> mActivities = new LinkedList<>();
    /**
     * Forwards default-click events to the ads listener as an EyuAd with value 0.0; nothing is
     * sent when the listener or the adapter is null.
     */
    private final DefaultNativeClickListener mDefaultNativeClickListener = new DefaultNativeClickListener() {
        @Override
        public void onDefaultNativeAdClicked(NativeAdAdapter adAdapter, String adPlaceId) {
            if (mAdsListener != null && adAdapter != null) {
                mAdsListener.onDefaultNativeAdClicked(new EyuAd(adAdapter.getAdKey().getKey(),
                        adPlaceId,
                        mAdFormat,
                        0.0,
                        adAdapter.getMediator().description()));
            }
        }
    };

    public NativeAdController(Context context) {
        super(context, AdFormat.NATIVE);
    }

    /**
     * 展示原生广告
     *
     * @param activity      上下文环境
     * @param nativeAdRoot  展示容器
     * @param adPlaceId     广告位Id
     * @param uniqueViewContainerId viewcontainer唯一混存名称，不同的该名称容器对象不同。
     */
    @Override
    public void show(Activity activity, ViewGroup nativeAdRoot, String adPlaceId, Object uniqueViewContainerId) {
        try {
            LogUtil.d(tag, "showNativeAd adPlaceId = " + adPlaceId);
            // If a configured layout name does not resolve, getIdentifier returns 0 and inflation
            // throws; the catch below logs that error.
            NativeAdViewContainer nativeAdViewContainer = getNativeAdViewContainer(activity, nativeAdRoot, adPlaceId, uniqueViewContainerId);
            if (nativeAdViewContainer == null) {
                LogUtil.e(tag, "showNativeAd error, nativeAdViewContainer is null for place:" + adPlaceId);
            } else {
                nativeAdViewContainer.setVisibility(View.VISIBLE);
                // The container is marked showable before an adapter is looked up, so when none is
                // ready, the update flag set below lets onNativeAdLoaded fill it after a load
                // completes.
                nativeAdViewContainer.setCanShow(true);
                NativeAdAdapter adAdapter = getAvailableAdapter(adPlaceId);
                if (adAdapter != null) {
                    nativeAdViewContainer.setOwner(activity);
                    nativeAdViewContainer.updateNativeAd(adAdapter);
                } else {
                    nativeAdViewContainer.setNeedUpdate(true);
                    loadAd(adPlaceId);
                }
            }
        } catch (Exception e) {
            LogUtil.e(tag, "showNativeAd error", e);
        }
    }

    /**
     * 展示原生广告
     *
     * @param activity  上下文环境
     * @param adPlaceId 广告位Id
     */
    public NativeAdAdapter getNativeAdAdapter(Activity activity, String adPlaceId) {
        try {
            // Unlike show, the container here is new, never cached and inflated without a parent,
            // so the caller must attach the view. When no adapter is ready this returns null
            // without calling loadAd.
            NativeAdAdapter adAdapter = getAvailableAdapter(adPlaceId);
            if (adAdapter != null) {
                final NativeAdViewContainer nativeAdViewContainer = createAdViewContainer(activity, adPlaceId);
                nativeAdViewContainer.setOwner(activity);
                nativeAdViewContainer.updateNativeAd(adAdapter);
                adAdapter.showAd(nativeAdViewContainer);
                nativeAdViewContainer.setVisibility(View.VISIBLE);
            }
            return adAdapter;
        } catch (Exception e) {
            LogUtil.e(tag, "showNativeAd error", e);
            return null;
        }
    }

    @Override
    public void onAdLoaded(EyuAd ad) {
        super.onAdLoaded(ad);
        // Only native-format loads refresh waiting containers.
        if (ad.getAdFormat() == AdFormat.NATIVE) {
            onNativeAdLoaded(ad);
        }
    }

    private void onNativeAdLoaded(EyuAd ad) {
        // Only the last cached activity is refreshed; containers held for other activities are not
        // touched here.
        Activity activity = mActivities.peekLast();
        // Returns early when no activity is on the list or when that activity's containers were
        // already removed.
        if (activity == null || !sNativeAdViewContainerMap.containsKey(activity)) {
            return;
        }
        Collection<Map<Object, NativeAdViewContainer>> placeMaps = getNativeAdViewContainerFromCache(activity);
        for (Map<Object, NativeAdViewContainer> containerMap : placeMaps) {
            for (Map.Entry<Object, NativeAdViewContainer> containerEntry : containerMap.entrySet()) {
                final NativeAdViewContainer nativeAdViewContainer = containerEntry.getValue();
                // Containers that are hidden (canShow false) or not flagged for update are
                // skipped; a null adapter leaves the container unchanged, with its flag still set.
                if (nativeAdViewContainer != null && nativeAdViewContainer.isCanShow() && nativeAdViewContainer.isNeedUpdate()) {
                    NativeAdAdapter adAdapter = getAvailableAdapter(nativeAdViewContainer.getAdPlaceId());
                    if (adAdapter != null) {
                        nativeAdViewContainer.setOwner(activity);
                        nativeAdViewContainer.updateNativeAd(adAdapter);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        removeNativeAdViewContainerCache(activity);
    }

    /**
     * This lookup has a side effect: an activity with no entry gets an empty place map, even when
     * hideNativeAd is the caller. It returns null for a null activity or place id, or when no
     * container matches.
     */
    private NativeAdViewContainer getNativeAdViewContainerFromCache(Activity activity, String adPlaceId, Object uniqueViewContainerId) {
        if (activity == null || adPlaceId == null) {
            return null;
        }
        Map<String, Map<Object, NativeAdViewContainer>> placeMap = sNativeAdViewContainerMap.get(activity);
        if (placeMap == null) {
            placeMap = new HashMap<>();
            sNativeAdViewContainerMap.put(activity, placeMap);
        }
        Map<Object, NativeAdViewContainer> containerMap = placeMap.get(adPlaceId);
        NativeAdViewContainer nativeAdViewContainer = null;
        if (containerMap != null) {
            nativeAdViewContainer = containerMap.get(uniqueViewContainerId);
        }

        return nativeAdViewContainer;
    }

    /**
     * Returns null when the activity has no entry; onNativeAdLoaded checks containsKey first, so
     * it never iterates a null result.
     */
    private Collection<Map<Object, NativeAdViewContainer>> getNativeAdViewContainerFromCache(Activity activity) {
        if (activity == null) {
            return null;
        }
        Map<String, Map<Object, NativeAdViewContainer>> placeMap = sNativeAdViewContainerMap.get(activity);
        if (placeMap == null) {
            return null;
        }
        return placeMap.values();
    }

    private void putNativeAdViewContainerToCache(Activity activity, NativeAdViewContainer adViewContainer, String adPlaceId, Object uniqueViewContainerId) {
        mActivities.addLast(activity);
        Map<String, Map<Object, NativeAdViewContainer>> placeMap = sNativeAdViewContainerMap.get(activity);
        if (placeMap == null) {
            placeMap = new HashMap<>();
            sNativeAdViewContainerMap.put(activity, placeMap);
        }
        Map<Object, NativeAdViewContainer> containerMap = placeMap.get(adPlaceId);
        if (containerMap == null) {
            containerMap = new HashMap<>();
            placeMap.put(adPlaceId, containerMap);
        }
        containerMap.put(uniqueViewContainerId, adViewContainer);
    }

    //回收NativeAdAdapter和NativeAdViewContainer
    public void removeNativeAdViewContainerCache(Activity activity) {
        // the activity is added once per cached container, so drop every entry
        while (mActivities.remove(activity)) {
        }
        // Every container of the activity loses its owner and has its adapter destroyed; the
        // containers themselves are simply dropped with the map.
        Map<String, Map<Object, NativeAdViewContainer>> removePlaceMap = sNativeAdViewContainerMap.remove(activity);
        if (removePlaceMap != null) {
            for (Map.Entry<String, Map<Object, NativeAdViewContainer>> placeEntry : removePlaceMap.entrySet()) {
                Map<Object, NativeAdViewContainer> containerMap = placeEntry.getValue();
                for (Map.Entry<Object, NativeAdViewContainer> containerEntry : containerMap.entrySet()) {
                    NativeAdAdapter adAdapter = containerEntry.getValue().getNativeAdAdapter();
                    containerEntry.getValue().setOwner(null);
                    if (adAdapter != null) {
                        adAdapter.destroy();
                    }
                }
            }
        }
    }

    private NativeAdViewContainer getNativeAdViewContainer(Activity activity, ViewGroup nativeAdRoot, String adPlaceId,
                                                           Object uniqueViewContainerId) {
        NativeAdViewContainer nativeAdViewContainerFromCache = getNativeAdViewContainerFromCache(activity, adPlaceId, uniqueViewContainerId);
        // With no configured layout, the root view itself becomes the container. Otherwise the
        // named layout is inflated against the root for its layout params without attaching, then
        // added to the root once.
        if (nativeAdViewContainerFromCache == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            Resources resources = activity.getResources();
            String packageName = activity.getPackageName();
            String layoutName = AdConfigManager.getInstance().getNativeLayout(adPlaceId);
            if (layoutName == null || layoutName.isEmpty()) {
                nativeAdViewContainerFromCache = new NativeAdViewContainer(nativeAdRoot);
            } else {
                View nativeAdView = layoutInflater.inflate(resources.getIdentifier(
                        layoutName,
                        "layout",
                        packageName
                ), nativeAdRoot, false);
                nativeAdViewContainerFromCache = new NativeAdViewContainer(nativeAdView);
                nativeAdRoot.addView(nativeAdView);
            }
            nativeAdViewContainerFromCache.setAdsListener(mDefaultNativeClickListener);

            putNativeAdViewContainerToCache(activity, nativeAdViewContainerFromCache, adPlaceId, uniqueViewContainerId);
        }
        // The place id is set on every call, cache hits included, so onNativeAdLoaded can look up
        // an adapter for the container's place.
        nativeAdViewContainerFromCache.setAdPlaceId(adPlaceId);

        return nativeAdViewContainerFromCache;
    }

    private NativeAdViewContainer createAdViewContainer(Activity activity, String adPlaceId) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        String layoutName = AdConfigManager.getInstance().getNativeLayout(adPlaceId);
        if (layoutName == null || layoutName.isEmpty()) {
            // Falls back to a fixed default layout name when no layout is configured for the
            // place.
            layoutName = "eyu_layout_native_ad";
        }

        // With no parent, the root layout params from the XML are not applied and the view stays
        // unattached.
        View nativeAdView = layoutInflater.inflate(resources.getIdentifier(
                layoutName,
                "layout",
                packageName
        ), null);
        NativeAdViewContainer nativeAdViewContainer = new NativeAdViewContainer(nativeAdView);
        nativeAdViewContainer.setAdsListener(mDefaultNativeClickListener);
        nativeAdViewContainer.setVisibility(View.VISIBLE);
        nativeAdViewContainer.setCanShow(true);

        return nativeAdViewContainer;
    }

    /**
     * 隐藏广告
     *
     * @param activity             上下文环境
     * @param adPlaceId            广告位Id
     * @param uniqueViewContainerId viewcontainer唯一混存名称，不同的该名称容器对象不同。
     */
    public void hideNativeAd(Activity activity, String adPlaceId, Object uniqueViewContainerId) {
        try {
            LogUtil.d(tag, "hideNativeAd adPlaceId = " + adPlaceId);
            NativeAdViewContainer nativeAdViewContainer = getNativeAdViewContainerFromCache(activity, adPlaceId, uniqueViewContainerId);
            if (nativeAdViewContainer == null) {
                LogUtil.e(tag, "hideNativeAd error, nativeAdViewContainer is null for place:" + adPlaceId);
            } else {
                // Clearing canShow keeps onNativeAdLoaded from refilling this hidden container; a
                // load for the place is still started.
                nativeAdViewContainer.setCanShow(false);
                nativeAdViewContainer.setVisibility(View.GONE);
                loadAd(adPlaceId);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "hideNativeAd error", e);
        }
    }
}
