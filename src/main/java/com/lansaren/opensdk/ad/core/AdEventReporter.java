/*
 * Logs analytics events for one ad cache through EventHelper. The event name is the cache id
 * followed by the event suffix, and the JSON parameters are built by string concatenation from the
 * ad key without escaping. Rewarded, show and load-success events always pass isReportEvent; other
 * events pass only when AdController's report-all flag is on. Impressions bypass that filter.
 */
package com.lansaren.opensdk.ad.core;

import com.lansaren.opensdk.ad.base.model.AdKey;
import com.lansaren.opensdk.common.event.EventHelper;

/**
 * 广告打点通信类
 */
class AdEventReporter {

    /**
     * 广告缓存Id, 用作事件名前缀
     */
    private final String mAdCacheId;

    public AdEventReporter(String adCacheId) {
        this.mAdCacheId = adCacheId;
    }

    protected void reportEvent(String eventName, AdKey eyuAdKey) {
        if (isReportEvent(eventName)) {
            EventHelper.getInstance().logEventWithJsonParams(mAdCacheId + eventName, "{ \"source\":\"" + eyuAdKey.getNetwork() + "\", \"type\":\"" + eyuAdKey.getId() + "\"}");
        }
    }

    protected void reportEvent(String eventName, AdKey eyuAdKey, int errorCode) {
        if (isReportEvent(eventName)) {
            // errorCode goes in as a bare JSON number, so code 3 gives { "code":3, "type":"<key
            // id>"}.
            EventHelper.getInstance().logEventWithJsonParams(mAdCacheId + eventName, "{ \"code\":" + errorCode + ", \"type\":\"" + eyuAdKey.getId() + "\"}");
        }
    }

    protected void reportImpression(String source, String unit, String type, String keyId) {
        EventHelper.getInstance().logEventWithJsonParams(AdapterConstant.EVENT_AD_IMPRESSION,
                "{ \"source\":\"" + source + "\", \"unit\":\"" + unit + "\", \"type\":\"" + type + "\", \"keyId\":\"" + keyId + "\"}");
    }

    protected boolean isReportEvent(String eventName) {
        return eventName != null && (eventName.endsWith(AdapterConstant.EVENT_REWARDED) || eventName.endsWith(AdapterConstant.EVENT_SHOW) || eventName.endsWith(AdapterConstant.EVENT_LOAD_SUCCESS) || AdController.getInstance().getReportEvent());
    }
}
