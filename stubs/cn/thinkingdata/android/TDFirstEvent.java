// Stand-in for ThinkingData's TDFirstEvent: an event counted once per device (the check id is the
// distinct id); the records keep every send, and the counting is the receiver's.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDFirstEvent extends ThinkingAnalyticsEvent {
    public TDFirstEvent(String eventName, JSONObject properties) {
        super(eventName, properties, "track", "#first_check_id", null);
    }
}
