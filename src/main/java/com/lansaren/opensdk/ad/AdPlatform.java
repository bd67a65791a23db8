/*
 * Lists the supported ad platforms, each with a display name and a network identifier, and exposes
 * both through the Mediator interface as description and identify.
 */
package com.lansaren.opensdk.ad;

import com.lansaren.opensdk.ad.base.model.Mediator;

public enum AdPlatform implements Mediator {
    ADMOB("admob", "admob"),
    FACEBOOK("facebook", "facebook"),
    MAX("max", "max"),
    PANGLE("pangle", "wm"),
    UNITY("unity", "unity"),
    VUNGLE("vungle", "vungle"),
    APPLOVIN("applovin", "applovin"),
    MTG("mintegral", "mintegral"),
    GDT("gdt", "gdt"),
    TOPON("topon", "anythink"),
    TRADPLUS("tradplus", "tradplus"),
    MOPUB("mopub", "mopub"),
    MSDK("msdk", "msdk");

    private final String name;
    private final String network;

    AdPlatform(String name, String network) {
        this.name = name;
        this.network = network;
    }

    public String getName() {
        return name;
    }

    public String getNetwork() {
        return network;
    }

    /**
     * Linear scan over values() that matches the network string, not the name: "anythink" finds
     * TOPON but "topon" returns null, as do null and any unknown string.
     */
    public static AdPlatform netWorkOf(String network) {
        for (AdPlatform adPlatform : AdPlatform.values()) {
            if (adPlatform.getNetwork().equals(network)) {
                return adPlatform;
            }
        }
        return null;
    }

    @Override
    public String description() {
        return name;
    }

    @Override
    public String identify() {
        return network;
    }
}
