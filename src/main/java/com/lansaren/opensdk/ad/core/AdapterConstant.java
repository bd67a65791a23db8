/*
 * Holds the ad event name parts and, for each ad format, the set of platforms that can build an
 * adapter for it.
 */
package com.lansaren.opensdk.ad.core;

import com.lansaren.opensdk.ad.AdPlatform;

import java.util.EnumSet;
import java.util.Set;

/**
 * Event names and the platforms that have an adapter for each ad format.
 */
class AdapterConstant {

    // 事件名后缀，AdEventReporter 会在前面加上缓存组Id
    static final String EVENT_LOADING = "_loading";
    static final String EVENT_LOAD_SUCCESS = "_load_success";
    static final String EVENT_LOAD_FAILED = "_load_failed";
    static final String EVENT_SHOW = "_show";
    static final String EVENT_CLICKED = "_clicked";
    static final String EVENT_REWARDED = "_rewarded";
    /**
     * These two have no leading underscore, unlike the suffixes above.
     */
    static final String EVENT_AD_IMPRESSION = "ad_impression";
    static final String EVENT_DEFAULT_AD_CLICKED = "default_ad_clicked";

    /**
     * Every format set here holds only MAX, so MAX is the only platform any cache group can build
     * adapters for.
     */
    static final Set<AdPlatform> INTERSTITIAL_AD_ADAPTERS = EnumSet.of(AdPlatform.MAX);
    static final Set<AdPlatform> REWARD_AD_ADAPTERS = EnumSet.of(AdPlatform.MAX);
    static final Set<AdPlatform> INTER_REWARD_AD_ADAPTERS = EnumSet.of(AdPlatform.MAX);
    static final Set<AdPlatform> NATIVE_AD_ADAPTERS = EnumSet.of(AdPlatform.MAX);
    static final Set<AdPlatform> BANNER_AD_ADAPTERS = EnumSet.of(AdPlatform.MAX);
    /**
     * The splash set is also MAX alone, and it matches the MAX splash adapter.
     */
    static final Set<AdPlatform> SPLASH_AD_ADAPTERS = EnumSet.of(AdPlatform.MAX);

    /**
     * Platforms that have an EyuSdkInitializer.
     */
    static final Set<AdPlatform> MEDIATOR_SDK_INITIALIZER = EnumSet.of(AdPlatform.MAX);

    /**
     * Platforms started from a Context before any Activity exists. MAX starts only from an
     * Activity, so none is here.
     */
    static final Set<AdPlatform> APPLICATION_INIT_PLATFORM = EnumSet.noneOf(AdPlatform.class);
}
