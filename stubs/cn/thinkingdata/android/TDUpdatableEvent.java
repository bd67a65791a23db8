// Stand-in for ThinkingData's TDUpdatableEvent: an event whose properties update the earlier one
// with the same event id.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDUpdatableEvent extends ThinkingAnalyticsEvent {
    public TDUpdatableEvent(String eventName, JSONObject properties, String eventId) {
        super(eventName, properties, "track_update", "#event_id", eventId);
    }
}
