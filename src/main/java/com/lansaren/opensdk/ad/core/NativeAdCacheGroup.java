/*
 * A cache group for native ads whose adapters come only from the native platform set.
 */
package com.lansaren.opensdk.ad.core;

import com.lansaren.opensdk.ad.AdPlatform;
import com.lansaren.opensdk.ad.base.adapter.NativeAdAdapter;
import com.lansaren.opensdk.ad.base.model.AdFormat;

import java.util.Set;

/**
 * 原生广告系列. The controller takes a loaded adapter through getAvailableAdapter and shows it in a
 * container.
 */
class NativeAdCacheGroup extends BaseAdCacheGroup<NativeAdAdapter> {

    @Override
    protected Set<AdPlatform> onInitPlatform() {
        // Returns the platform set for native adapters, here MAX alone.
        return AdapterConstant.NATIVE_AD_ADAPTERS;
    }

    @Override
    public AdFormat initAdFormat() {
        // Marks this group's format as NATIVE.
        return AdFormat.NATIVE;
    }
}
