/*
 * Manages the ad cache groups of one ad format and routes each call made with an ad place id to
 * the group that serves that place. init builds the group map once. A cache config gets a group
 * only if some ad place names it as its cache group and its type equals the format label, ignoring
 * case. Each group reports to this controller, which passes every callback on to the listener
 * given to init. Until init runs the map is empty, so loads and shows do nothing and readiness
 * checks return false.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lansaren.opensdk.ad.EyuAd;
import com.lansaren.opensdk.ad.EyuAdListener;
import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.adapter.BaseAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdCache;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.ad.base.model.AdPlace;
import com.lansaren.opensdk.ad.base.model.LoadAdError;
import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class BaseAdController implements CommonBaseAdController, EyuAdListener {

    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    protected String tag = getClass().getSimpleName();
    protected final AdFormat mAdFormat;
    private final Context mContext;

    protected EyuAdListener mAdsListener;

    /**
     * Makes init take effect only on its first call; later calls, even with another listener,
     * leave the map and listener unchanged.
     */
    private boolean isInit;

    // 广告位缓存组（缓存组ID --> 对应的缓存组对象）
    protected Map<String, BaseAdCacheGroup<?>> mAdCacheGroupMap = Collections.emptyMap();

    public BaseAdController(Context context, AdFormat adFormat) {
        this.mAdFormat = adFormat;
        this.mContext = context;
    }

    @Override
    public void init(EyuAdListener adsListener) {
        if (!isInit) {
            isInit = true;
            this.mAdsListener = adsListener;
            // The groups get this controller rather than adsListener as their listener, so their
            // events go through the null-checked forwarding methods below.
            mAdCacheGroupMap = initAdCacheGroupByType(mContext, this);
        }
    }

    /**
     * Starts a load on each cache group of this format whose config has auto-load enabled. It uses
     * the same filter as initAdCacheGroupByType. A config that passed the filter but has no group,
     * because createGroup returned null, is skipped by the null check.
     */
    public void autoLoad() {
        Map<String, AdCache> adCacheMap = AdConfigManager.getInstance().getAdCacheMap();
        Map<String, AdPlace> adPlaceMap = AdConfigManager.getInstance().getAdPlaceMap();

        Set<String> cacheSet = new HashSet<>();
        // Collects the cache ids referenced by at least one ad place. For example, places A and B
        // that both name cache "c1" give the set {c1}, so a config "c2" that no place names gets
        // no group and is never loaded.
        for (AdPlace adPlace : adPlaceMap.values()) {
            cacheSet.add(adPlace.getCacheGroupId());
        }
        for (AdCache adCache : adCacheMap.values()) {
            if (!cacheSet.contains(adCache.getId())) {
                continue;
            }
            // 根据不同的 Ad 类型字段，对 CacheGroup 进行具体预加载
            if (mAdFormat.getLabel().equalsIgnoreCase(adCache.getType())) {
                BaseAdCacheGroup<?> adCacheGroup = mAdCacheGroupMap.get(adCache.getId());
                if (adCacheGroup != null && adCache.isAutoLoad()) {
                    adCacheGroup.loadAd(); //加载广告
                }
            }
        }
    }

    /***
     * 初始化 需要加载的CacheGroup
     */
    private Map<String, BaseAdCacheGroup<?>> initAdCacheGroupByType(
            Context context, EyuAdListener inAdsListener) {
        Map<String, AdCache> adCacheMap = AdConfigManager.getInstance().getAdCacheMap();
        Map<String, AdPlace> adPlaceMap = AdConfigManager.getInstance().getAdPlaceMap();
        Set<String> cacheSet = new HashSet<>();
        for (AdPlace adPlace : adPlaceMap.values()) {
            cacheSet.add(adPlace.getCacheGroupId());
        }

        Map<String, BaseAdCacheGroup<?>> adCacheGroupMap = new HashMap<>();
        for (AdCache adCache : adCacheMap.values()) {
            if (!cacheSet.contains(adCache.getId())) {
                continue;
            }
            if (mAdFormat.getLabel().equalsIgnoreCase(adCache.getType())) {
                // A format outside the switch gets null here and no map entry, so its place ids
                // later resolve to no group.
                BaseAdCacheGroup<?> adCacheGroup = createGroup(mAdFormat);
                if (null != adCacheGroup) {
                    adCacheGroupMap.put(adCache.getId(), adCacheGroup);
                    adCacheGroup.init(context, adCache.getId(), inAdsListener);
                }
            }
        }
        return adCacheGroupMap;
    }

    /**
     * Builds a new instance on every call, so each cache config gets its own group.
     */
    private BaseAdCacheGroup<?> createGroup(AdFormat adFormat) {
        return switch (adFormat) {
            case INTERSTITIAL -> new InterstitialAdCacheGroup();
            case REWARDED -> new RewardAdCacheGroup();
            case REWARDED_INTERSTITIAL -> new InterRewardAdCacheGroup();
            case NATIVE -> new NativeAdCacheGroup();
            case BANNER -> new BannerAdCacheGroup();
            case SPLASH -> new SplashAdCacheGroup();
            default -> null;
        };
    }

    @Override
    public void loadAd(String adPlaceId) {
        LogUtil.d(tag, "loadAd adPlaceId = " + adPlaceId);
        // Going through getAdCacheGroup also records adPlaceId on the group before it loads.
        BaseAdCacheGroup<?> adCacheGroup = getAdCacheGroup(adPlaceId);
        if (adCacheGroup != null) {
            adCacheGroup.loadAd();
        }
    }

    @Override
    public void loadAllAd(String adPlaceId) {
        LogUtil.d(tag, "loadAd loadAllAd = " + adPlaceId);
        BaseAdCacheGroup<?> adCacheGroup = getAdCacheGroup(adPlaceId);
        if (adCacheGroup != null) {
            adCacheGroup.loadAll();
        }
    }

    @Override
    public void show(Activity activity, String adPlaceId) {
        // Passes a null callback on to the group.
        show(activity, adPlaceId, null);
    }

    @Override
    public void show(Activity activity, String adPlaceId, Runnable callback) {
        LogUtil.d(tag, "show Ad  adPlaceId = " + adPlaceId);
        BaseAdCacheGroup<?> adCacheGroup = getAdCacheGroup(adPlaceId);
        if (adCacheGroup != null) {
            adCacheGroup.show(activity, callback);
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container, String adPlaceId, Object key) {
    }

    @Override
    public boolean isAdLoaded(String placeId) {
        // Looks the group up directly instead of through getAdCacheGroup, so it neither changes
        // the group's place id nor logs an error for an unknown place.
        AdPlace adPlace = AdConfigManager.getInstance().getAdPlace(placeId);
        if (adPlace != null) {
            String cacheId = adPlace.getCacheGroupId();
            BaseAdCacheGroup<?> adCacheGroup = mAdCacheGroupMap.get(cacheId);
            if (adCacheGroup != null) {
                return adCacheGroup.isAdLoaded();
            }
        }
        return false;
    }

    /**
     * Uses the same lookup as isAdLoaded but asks the group only about its high group.
     */
    public boolean isHighGroupLoaded(String placeId){
        AdPlace adPlace = AdConfigManager.getInstance().getAdPlace(placeId);
        if (adPlace != null) {
            String cacheId = adPlace.getCacheGroupId();
            BaseAdCacheGroup<?> adCacheGroup = mAdCacheGroupMap.get(cacheId);
            if (adCacheGroup != null) {
               return adCacheGroup.isHighGroupLoaded();
            }
        }
        return false;
    }

    public void onAppVisibleChange(boolean appInForeground) {
        // Iterates over a copy taken into a set, so the loop does not run over the live map and
        // each distinct group is notified once.
        Collection<BaseAdCacheGroup<?>> adCacheGroups = new HashSet<>(mAdCacheGroupMap.values());
        for (BaseAdCacheGroup<?> baseAdCacheGroup : adCacheGroups) {
            baseAdCacheGroup.onAppVisibleChange(appInForeground);
        }
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    /**
     * Resolves the place id to its place config, then to its cache group id, then to the group. On
     * success the group's place id is overwritten, so when several places share one cache group it
     * holds the last one requested. An unknown place or a missing group logs an error and returns
     * null.
     */
    protected BaseAdCacheGroup<?> getAdCacheGroup(String adPlaceId) {
        AdPlace adPlace = AdConfigManager.getInstance().getAdPlace(adPlaceId);
        if (adPlace != null) {
            String cacheId = adPlace.getCacheGroupId();
            BaseAdCacheGroup<?> adCacheGroup = mAdCacheGroupMap.get(cacheId);
            if (adCacheGroup != null) {
                adCacheGroup.setAdPlaceId(adPlaceId);
                return adCacheGroup;
            }
        }
        LogUtil.e(tag, "CacheGroup is null for adPlaceId = " + adPlaceId);
        return null;
    }

    /**
     * The cast is unchecked. If the caller's T does not match the adapter's real type, a
     * ClassCastException is thrown where the result is assigned. A place id without a cache group
     * gives null.
     */
    protected <T extends BaseAdAdapter> T getAvailableAdapter(String adPlaceId) {
        BaseAdCacheGroup<?> adCacheGroup = getAdCacheGroup(adPlaceId);
        BaseAdAdapter adapter = adCacheGroup == null ? null : adCacheGroup.getAvailableAdapter();
        if (adapter == null) {
            LogUtil.e("getAvailableAdapter return null");
        }
        return (T) adapter;
    }

    /**
     * This and every callback below forward the event unchanged to the listener given to init, and
     * drop it when that listener is null, as it is before init.
     */
    @Override
    public void onAdReward(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdReward(ad);
        }
    }

    @Override
    public void onAdLoaded(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdShowed(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdShowed(ad);
        }
    }

    @Override
    public void onAdClosed(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdClosed(ad);
        }
    }

    @Override
    public void onAdClicked(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdClicked(ad);
        }
    }

    @Override
    public void onDefaultNativeAdClicked(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onDefaultNativeAdClicked(ad);
        }
    }

    @Override
    public void onAdLoadFailed(EyuAd ad, LoadAdError error) {
        if (mAdsListener != null) {
            mAdsListener.onAdLoadFailed(ad, error);
        }
    }

    @Override
    public void onImpression(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onImpression(ad);
        }
    }

    @Override
    public void onAdRevenuePained(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdRevenuePained(ad);
        }
    }

    @Override
    public void onAdShowFailed(EyuAd ad) {
        if (mAdsListener != null) {
            mAdsListener.onAdShowFailed(ad);
        }
    }
}
