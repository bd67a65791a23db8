package com.lansaren.opensdk.ad.base.model;

/**
 * The network that serves an adapter's ads.
 */
public interface Mediator {

    /**
     * The name shown in events and on EyuAd.
     */
    String description();

    /**
     * The network key that the ad key config uses.
     */
    String identify();
}
