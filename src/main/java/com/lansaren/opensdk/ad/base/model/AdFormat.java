package com.lansaren.opensdk.ad.base.model;

import android.util.Size;

/**
 * Supported ad formats.
 */
public enum AdFormat {

    /**
     * Banner ads.
     */
    BANNER("bannerAd"),

    /**
     * Interstitial ads.
     */
    INTERSTITIAL("interstitialAd"),

    /**
     * Rewarded ads.
     */
    REWARDED("rewardAd"),

    /**
     * Rewarded interstitial ads.
     */
    REWARDED_INTERSTITIAL("interRewardAd"),

    /**
     * Native ads.
     */
    NATIVE("nativeAd"),

    /**
     * Splash ads.
     */
    SPLASH("splashAd");


    private final String label;

    AdFormat(final String label) {
        this.label = label;
    }

    /**
     * Retrieves the ad size; only banners have a fixed size.
     *
     * @return Size Ad size.
     */
    public Size getSize() {
        // Only BANNER gets a fixed 320x50 size; every other format reports 0x0.
        if (BANNER == this) {
            return new Size(320, 50);
        }
        return new Size(0, 0);
    }

    @Override
    public String toString() {
        // Prints the label in a wrapper, not the constant name; use getLabel or name for exact
        // strings.
        return "MaxAdFormat{" +
                "label='" + label + '\'' +
                '}';
    }

    public String getLabel() {
        return label;
    }
}
