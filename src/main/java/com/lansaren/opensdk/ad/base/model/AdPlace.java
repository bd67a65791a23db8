/*
 * An immutable record of one ad place from config: its id, enabled flag, cache group id and native
 * layout name.
 */
package com.lansaren.opensdk.ad.base.model;

/**
 * One ad place from the place config: it names the cache group that serves it and, for native
 * places, the layout to inflate.
 */
public class AdPlace {

    private final String id;
    private final boolean enabled;
    private final String cacheGroupId;
    private final String nativeAdLayout;

    public AdPlace(String id, boolean enabled, String cacheGroupId, String nativeAdLayout) {
        this.id = id;
        this.enabled = enabled;
        this.cacheGroupId = cacheGroupId;
        this.nativeAdLayout = nativeAdLayout;
    }

    /**
     * The link from a place to the cache group that loads and shows its ads.
     */
    public String getCacheGroupId() {
        return cacheGroupId;
    }
}
