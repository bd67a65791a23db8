/*
 * Holds the details of one ad instance: the unit and place it came from, its format, revenue and
 * mediator, plus a few fields that are filled in later through setters.
 */
package com.lansaren.opensdk.ad;

import com.lansaren.opensdk.ad.base.model.AdFormat;

public class EyuAd {

    private String unitId; // 广告组
    private String unitName; // 广告组名称
    private String placeId; // 广告位
    private Object adapterPlaceKey; // 广告复合部分
    private String networkName; // 平台名称、广告来源名称
    private AdFormat adFormat;
    /**
     * Starts as the constructor's revenue argument and can be replaced through setAdRevenue.
     */
    private double adRevenue;
    private String mediator;

    /**
     * Only five fields are set here; unitName, networkName and adapterPlaceKey stay null until
     * their setters run, so readers of those getters must handle null.
     */
    public EyuAd(String unitId, String placeId, AdFormat adFormat, double revenue, String mediator) {
        this.unitId = unitId;
        this.placeId = placeId;
        this.adFormat = adFormat;
        this.adRevenue = revenue;
        this.mediator = mediator;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public double getAdRevenue() {
        return adRevenue;
    }

    /**
     * Typed as Object, so callers must cast it to whatever type was stored through
     * setAdapterPlaceKey.
     */
    public Object getAdapterPlaceKey() {
        return adapterPlaceKey;
    }

    public String getMediator() {
        return mediator;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public void setAdRevenue(double adRevenue) {
        this.adRevenue = adRevenue;
    }

    public void setAdapterPlaceKey(Object adapterPlaceKey) {
        this.adapterPlaceKey = adapterPlaceKey;
    }

    public void setMediator(String mediator) {
        this.mediator = mediator;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
