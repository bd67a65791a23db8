/*
 * Sends each event to both Firebase Analytics and AppsFlyer, converting the parameters to the form
 * each one takes, while user properties go to Firebase only. EventHelper creates this class by
 * reflection through its (Context) constructor, so that signature must stay.
 */
package com.lansaren.opensdk.core;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.lansaren.opensdk.common.event.EventTargetProvider;
import com.lansaren.opensdk.common.utils.LogUtil;
import com.lansaren.opensdk.core.base.ThinkingDataTracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 把事件传到各个平台的 SDK 中去
 */
public class CustomEventTarget extends ThinkingDataTracker implements EventTargetProvider {

    private static final String TAG = "CustomEventTarget";

    private Context mContext;
    /**
     * Static, so each construction replaces the instance shared by all objects of this class.
     */
    private static FirebaseAnalytics sFirebaseAnalytics;

    public CustomEventTarget(Context context) {
        mContext = context;
        sFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void addUserProperty(String key, String value) {
        if (sFirebaseAnalytics == null) {
            return;
        }
        sFirebaseAnalytics.setUserProperty(key, value);
    }

    @Override
    public void logEvent(String eventName) {
        logEventWithJsonParams(eventName, null);
    }

    @Override
    public void logEventWithJsonParams(String eventName, String jsonStr) {
        // A malformed JSON string throws before either SDK is called, so the event is sent nowhere
        // and only the error is logged. A null string sends the event with no parameters.
        try {
            Bundle params = new Bundle();
            Map<String, Object> paramMap = new HashMap<>();
            if (jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Values are read with getString, so both platforms receive strings: for
                    // example, {"level":3} becomes level="3".
                    params.putString(key, jsonObject.getString(key));
                    paramMap.put(key, jsonObject.getString(key));
                }
            }
            if(sFirebaseAnalytics != null) {
                sFirebaseAnalytics.logEvent(eventName, params);
            }
            AppsFlyerLib.getInstance().logEvent(mContext, eventName, paramMap);
        } catch (Exception e) {
            LogUtil.e(TAG, "_logEvent name Exception: ", e);
        }
    }

    @Override
    public void logEventWithParamsMap(String eventName, Map<String, Object> paramMap) {
        // A null map falls back to logEvent, which sends the event with no parameters.
        if (paramMap == null) {
            logEvent(eventName);
            return;
        }
        Bundle params = new Bundle();
        for(String key: paramMap.keySet()) {
            // Firebase gets every value as text through String.valueOf, so a null value becomes
            // "null". AppsFlyer below receives the original map with its typed values.
            params.putString(key, String.valueOf(paramMap.get(key)));
        }
        if(sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent(eventName, params);
        }
        AppsFlyerLib.getInstance().logEvent(mContext, eventName, paramMap);
    }

}
