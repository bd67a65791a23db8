// Stand-in for AppsFlyer's AppsFlyerLib: one tracker for the process that records what it is
// given (logged events are kept in order: getLoggedEvents()); start reports an organic install to
// the conversion listener, later on the main thread.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<Map.Entry<String, Map<String, Object>>> loggedEvents = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private Map<String, Object> additionalData;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context) {
        final AppsFlyerConversionListener listener = conversionListener;
        // With no conversion listener set, nothing at all happens here. AppsFlyer's start still
        // reports the app launch.
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> conversionData = new HashMap<>();
                conversionData.put("af_status", "Organic");
                listener.onConversionDataSuccess(conversionData);
            }
        });
    }

    public void setAdditionalData(Map<String, Object> additionalData) {
        this.additionalData = additionalData;
    }

    /** The stand-in collects no device ids, so these switches change nothing. */
    public void setCollectAndroidID(boolean collect) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    /**
     * This only appends to the list. AppsFlyer's logEvent sends the event to its servers, which
     * this never does.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new AbstractMap.SimpleEntry<>(eventName, eventValues));
    }

    /** Test hook: the events logged so far, name to values, oldest first. */
    public List<Map.Entry<String, Map<String, Object>>> getLoggedEvents() {
        return loggedEvents;
    }

    public String getDevKey() {
        return devKey;
    }

    public Map<String, Object> getAdditionalData() {
        return additionalData;
    }
}
