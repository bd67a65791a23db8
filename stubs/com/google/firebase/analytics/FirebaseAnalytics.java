// Stand-in for Firebase Analytics: keeps the events and user properties it is given; the user id goes nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserId(String id) {
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params));
    }

    /** Test hook: the events logged so far, in order, with their parameters. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return events;
    }

    /** Test hook: the user properties set so far. */
    public Map<String, String> getUserProperties() {
        return userProperties;
    }
}
