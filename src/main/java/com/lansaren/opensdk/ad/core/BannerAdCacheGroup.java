/*
 * A cache group for banner ads whose adapters come only from the banner platform set.
 */
package com.lansaren.opensdk.ad.core;

import com.lansaren.opensdk.ad.AdPlatform;
import com.lansaren.opensdk.ad.base.adapter.BannerAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdFormat;

import java.util.Set;

/**
 * 横幅广告系列. The controller takes a loaded adapter through getAvailableAdapter and shows it in a
 * container.
 */
class BannerAdCacheGroup extends BaseAdCacheGroup<BannerAdAdapter> {

    @Override
    protected Set<AdPlatform> onInitPlatform() {
        // Returns the platform set a cache group builds its adapters from, here MAX alone.
        return AdapterConstant.BANNER_AD_ADAPTERS;
    }

    @Override
    public AdFormat initAdFormat() {
        // Marks this group's format as BANNER.
        return AdFormat.BANNER;
    }
}
