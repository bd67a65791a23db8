// Stand-in for ThinkingData's ThinkingAnalyticsSDK: one instance per app id that records what it
// is given, as the records it would send (getRecords(): "#type", "#event_name", "#distinct_id",
// "#account_id", "properties"), nothing being sent. Super properties join every event, and an
// event timed with timeEvent carries "#duration" (seconds) when tracked.
package cn.thinkingdata.android;

import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private static boolean trackLog;

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CRASH
    }

    private final TDConfig config;
    private final List<JSONObject> records = new ArrayList<>();
    private final Map<String, Long> eventStarts = new HashMap<>();
    private final List<AutoTrackEventType> autoTrackEventTypes = new ArrayList<>();
    /**
     * Kept in memory only, whereas the real SDK saves super properties locally so they outlast the
     * process.
     */
    private JSONObject superProperties = new JSONObject();
    /**
     * A fresh random id for every instance in every process here, while the real SDK stores the
     * distinct id it makes, so it survives restarts.
     */
    private String distinctId = UUID.randomUUID().toString();
    /**
     * Also memory only; the real SDK keeps the account id set by login stored until logout.
     */
    private String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            INSTANCES.put(config.appId, sdk);
        }
        return sdk;
    }

    /** Logs every record as it is made. */
    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    /** Kept only: the stand-in watches no app lifecycle. */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        autoTrackEventTypes.addAll(eventTypes);
    }

    public List<AutoTrackEventType> getAutoTrackEventTypes() {
        return autoTrackEventTypes;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        record("track", eventName, event(eventName, properties), null, null);
    }

    public void track(ThinkingAnalyticsEvent event) {
        record(event.type, event.eventName, event(event.eventName, event.properties), event.idKey,
                event.id != null ? event.id : distinctId);
    }

    public void trackAppInstall() {
        track("ta_app_install");
    }

    public void timeEvent(String eventName) {
        eventStarts.put(eventName, SystemClock.elapsedRealtime());
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        accountId = null;
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void user_set(JSONObject properties) {
        record("user_set", null, properties, null, null);
    }

    public void user_setOnce(JSONObject properties) {
        record("user_setOnce", null, properties, null, null);
    }

    public void user_add(JSONObject properties) {
        record("user_add", null, properties, null, null);
    }

    public void user_add(String property, Number value) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(property, value);
        record("user_add", null, new JSONObject(properties), null, null);
    }

    public void user_append(JSONObject properties) {
        record("user_append", null, properties, null, null);
    }

    public void user_delete() {
        record("user_del", null, null, null, null);
    }

    public void user_unset(String... properties) {
        Map<String, Object> unset = new HashMap<>();
        for (String property : properties) {
            unset.put(property, 0);
        }
        record("user_unset", null, new JSONObject(unset), null, null);
    }

    /** Test hook: the records made so far, oldest first. */
    public List<JSONObject> getRecords() {
        return records;
    }

    /** An event's properties: the super properties, those given, and the duration if timed. */
    private JSONObject event(String eventName, JSONObject properties) {
        JSONObject all = merge(merge(new JSONObject(), superProperties), properties);
        Long start = eventStarts.remove(eventName);
        if (start != null) {
            put(all, "#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
        }
        return all;
    }

    private void record(String type, String eventName, JSONObject properties, String idKey, String id) {
        JSONObject record = new JSONObject();
        put(record, "#type", type);
        put(record, "#event_name", eventName);
        put(record, "#distinct_id", distinctId);
        put(record, "#account_id", accountId);
        if (idKey != null) {
            put(record, idKey, id);
        }
        put(record, "properties", merge(new JSONObject(), properties));
        records.add(record);
        if (trackLog) {
            Log.i("ThinkingAnalytics", config.serverUrl + " <- " + record);
        }
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        if (from != null) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(into, key, from.opt(key));
            }
        }
        return into;
    }

    /** A null value leaves the key out. */
    private static void put(JSONObject object, String key, Object value) {
        try {
            object.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
