/*
 * Creates ad adapters for one format by reflection from the ad configuration. Each list-building
 * call first maps every configured platform's network id to an adapter class name for that format.
 * It then walks the cache's child groups from AdConfigManager, looks up each key id as an AdKey,
 * stamps the group's value on it and instantiates the matching adapter with (Context, AdKey).
 * initAdapterList returns the groups as parallel lists of adapters and values, while
 * initAdapterList2 sorts them into high, low and guaranteed groups. Missing groups, missing keys
 * and adapters that cannot be created are skipped, so a group can end up with no adapters.
 */
package com.lansaren.opensdk.ad.core;

import android.content.Context;
import android.util.Pair;

import com.lansaren.opensdk.ad.AdPlatform;
import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.adapter.BaseAdAdapter;
import com.lansaren.opensdk.ad.base.listener.BaseAdListener;
import com.lansaren.opensdk.ad.base.model.AdCacheChild;
import com.lansaren.opensdk.ad.base.model.AdFormat;
import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AdapterCreateManager<T extends BaseAdAdapter> {
    private static final String TAG = AdapterCreateManager.class.getSimpleName();
    /**
     * Shared by every adapter this manager creates, so all their callbacks reach one listener.
     */
    private final BaseAdListener<T> mInternalAdListener;
    /**
     * Only these platforms get a class-name entry; keys for any other network produce no adapter.
     */
    private final Set<AdPlatform> mAdPlatforms;
    /**
     * Maps a network id to an adapter class name. It is refilled on each initAdapterList or
     * initAdapterList2 call for the format passed, and newAdapter relies on it, so one of those
     * calls must run first.
     */
    private final HashMap<String, String> mAdAdapterClassNamesMap = new HashMap<>();
    /**
     * Handed, as given, to every adapter constructor.
     */
    private Context mApplicationContext;

    public AdapterCreateManager(Context context, Set<AdPlatform> adPlatforms,
                                BaseAdListener<T> internalAdListener) {
        this.mAdPlatforms = adPlatforms;
        this.mInternalAdListener = internalAdListener;
        this.mApplicationContext = context;
    }

    /**
     * 初始化各组的adapter列表及其值
     */
    Pair<List<List<T>>, List<Double>> initAdapterList(String adCacheId, AdFormat adFormat) {

        List<String> cacheArray = AdConfigManager.getInstance().getAdCache(adCacheId).getAdCacheChildren();
        for (AdPlatform adPlatform : mAdPlatforms) {
            // The map key is the network id, while the class name is built from the platform name.
            mAdAdapterClassNamesMap.put(adPlatform.getNetwork(), createClassName(adFormat, adPlatform));
        }
        List<List<T>> adapterLists = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (String cacheId : cacheArray) {
            List<T> layerAdAdapters = new ArrayList<>();
            AdCacheChild cacheChild = AdConfigManager.getInstance().getAdCacheChild(cacheId);
            // A group id without config is logged and skipped, as in initAdapterList2.
            if (cacheChild == null) {
                LogUtil.e("config of " + cacheId + "  not found,检查xxx_and_ad_group_setting.json文件");
                continue;
            }
            List<String> adKeys = cacheChild.getKeyIdArray();
            // Values and adapter lists are appended only for groups that have config, so index i
            // of both lists describes the same group. A group whose keys all fail still adds an
            // empty list.
            values.add(cacheChild.getValue());

            for (int i = 0; i < adKeys.size(); i++) {
                String keyId = adKeys.get(i);
                AdKey adKey = AdConfigManager.getInstance().getAdKey(keyId);
                if (adKey != null) {
                    // Each key takes its group's value before the adapter is built from it.
                    adKey.setValue(cacheChild.getValue());
                    T adapter = newAdapter(adKey);
                    if (adapter != null) {
                        layerAdAdapters.add(adapter);
                    }
                }
            }
            adapterLists.add(layerAdAdapters);
        }
        return new Pair<>(adapterLists, values);
    }

    GroupHolder<T> initAdapterList2(String adCacheId, AdFormat adFormat) {

        List<String> cacheArray = AdConfigManager.getInstance().getAdCache(adCacheId).getAdCacheChildren();
        for (AdPlatform adPlatform : mAdPlatforms) {
            mAdAdapterClassNamesMap.put(adPlatform.getNetwork(), createClassName(adFormat, adPlatform));
        }
        GroupHolder<T> groupHolder = new GroupHolder<>();
        groupHolder.highValueGroups = new ArrayList<>();
        groupHolder.lowValueGroups = new ArrayList<>();
        groupHolder.guaranteedValueGroups = new ArrayList<>();
        for (String cacheId : cacheArray) {
            AdCacheChild cacheChild = AdConfigManager.getInstance().getAdCacheChild(cacheId);
            if (cacheChild == null) {
                LogUtil.e("config of " + cacheId + "  not found,检查xxx_and_ad_group_setting.json文件");
                continue;
            }
            FlowGroupChildModel<T> flowGroupChildModel = new FlowGroupChildModel<>();
            // Checked in this order, so a group flagged both high and low counts as high. A group
            // with none of the three flags still gets its adapters built but is placed in no list.
            if (cacheChild.isHigh()) {
                groupHolder.highValueGroups.add(flowGroupChildModel);
            } else if (cacheChild.isLow()) {
                groupHolder.lowValueGroups.add(flowGroupChildModel);
            } else if (cacheChild.isGuaranteed()) {
                groupHolder.guaranteedValueGroups.add(flowGroupChildModel);
            }

            flowGroupChildModel.adapterList = new ArrayList<>();
            flowGroupChildModel.adCacheChild = cacheChild;
            List<String> adKeys = cacheChild.getKeyIdArray();
            for (int i = 0; i < adKeys.size(); i++) {
                String keyId = adKeys.get(i);
                AdKey adKey = AdConfigManager.getInstance().getAdKey(keyId);

                if (adKey != null) {
                    adKey.setValue(cacheChild.getValue());
                    T adapter = newAdapter(adKey);
                    if (adapter != null) {
                        flowGroupChildModel.adapterList.add(adapter);
                    }
                }
            }
        }
        return groupHolder;
    }


    /**
     * 创建广告adapter
     */
    T newAdapter(AdKey adKey) {
        LogUtil.d(TAG, "getAdapter adCache = " + adKey);
        if (adKey != null) {
            // Null when the network has no class-name entry or when its class is not found.
            Class<T> clazz = getAdAdapterClass(adKey.getNetwork());
            if (clazz == null) {
                return null;
            }
            try {
                // Each adapter class needs a (Context, AdKey) constructor; any failure while
                // building or wiring the adapter is logged and null is returned.
                T adapter = clazz.getDeclaredConstructor(Context.class, AdKey.class)
                        .newInstance(mApplicationContext, adKey);
                // Parameters come from the map given to AdController and are null when that
                // platform has none.
                adapter.setParameters(AdController.getInstance()
                        .getPlatformParameters(adKey.getNetwork()));
                adapter.setMediator(AdPlatform.netWorkOf(adKey.getNetwork()));
                adapter.setListener(mInternalAdListener);
                LogUtil.d(TAG, "getAdapter adapter = " + adapter);
                return adapter;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "getAdapter error", e);
            }
        }

        return null;
    }

    /**
     * 获取广告adapter类
     */
    private Class<T> getAdAdapterClass(String type) {
        try {
            if (mAdAdapterClassNamesMap.containsKey(type)) {
                // The loaded class is cast to Class<T> without a check.
                return (Class<T>) Class.forName(mAdAdapterClassNamesMap.get(type));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "type " + type + " ClassNotFoundException");
        }
        return null;
    }

    /**
     * %s takes the platform name, e.g. name "foo" with INTERSTITIAL gives
     * com.lansaren.opensdk.ad.mediation.foo.EyuInterstitialAdAdapter. Formats without a case give null.
     */
    private String createClassName(AdFormat adFormat, AdPlatform adPlatform) {
        String template = null;
        switch (adFormat) {
            case INTERSTITIAL:
                template = "com.lansaren.opensdk.ad.mediation.%s.EyuInterstitialAdAdapter";
                break;
            case BANNER:
                template = "com.lansaren.opensdk.ad.mediation.%s.EyuBannerAdAdapter";
                break;
            case NATIVE:
                template = "com.lansaren.opensdk.ad.mediation.%s.EyuNativeAdAdapter";
                break;
            case REWARDED:
                template = "com.lansaren.opensdk.ad.mediation.%s.EyuRewardAdAdapter";
                break;
            case REWARDED_INTERSTITIAL:
                template = "com.lansaren.opensdk.ad.mediation.%s.EyuInterRewardAdAdapter";
                break;
            case SPLASH:
                template = "com.lansaren.opensdk.ad.mediation.%s.EyuSplashAdAdapter";
                break;
        }

        if (template != null) {
            return String.format(template, adPlatform.getName());
        } else {
            return null;
        }
    }
}
