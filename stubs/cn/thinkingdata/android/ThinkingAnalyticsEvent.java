// Stand-in for ThinkingData's ThinkingAnalyticsEvent: an event tracked with an id of its own.
package cn.thinkingdata.android;

import org.json.JSONObject;

public abstract class ThinkingAnalyticsEvent {
    final String eventName;
    final JSONObject properties;
    /** The record's "#type", and the key and value of its id (a null value: the distinct id). */
    final String type;
    final String idKey;
    final String id;

    ThinkingAnalyticsEvent(String eventName, JSONObject properties, String type, String idKey, String id) {
        this.eventName = eventName;
        this.properties = properties;
        this.type = type;
        this.idKey = idKey;
        this.id = id;
    }
}
