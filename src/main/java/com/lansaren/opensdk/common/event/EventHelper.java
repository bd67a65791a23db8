/*
 * Routes analytics calls through one process-wide object to a target that init loads by
 * reflection. Generic event and user-property calls go to sProvider. The IThinkingAnalyticsAPI
 * calls go to mThinkingAnalyticsAPI, which is set only when the loaded target also implements that
 * interface. init must run before any call has an effect: until then, or if loading fails, every
 * method returns silently without doing anything.
 */
package com.lansaren.opensdk.common.event;

import android.content.Context;

import com.lansaren.opensdk.common.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class EventHelper implements IThinkingAnalyticsAPI, EventTargetProvider {

    private static final String TAG = "EventHelper";

    /**
     * Created lazily by getInstance, and that method is synchronized so two threads cannot each
     * build a separate instance.
     */
    private static EventHelper instance;

    /**
     * Receives addUserProperty and the three logEvent variants, and stays null until init
     * succeeds.
     */
    private EventTargetProvider sProvider;
    /**
     * This is the same object as sProvider when the target implements IThinkingAnalyticsAPI.
     * Otherwise it stays null, and track, login, the user_ calls and the other methods below are
     * all dropped.
     */
    private IThinkingAnalyticsAPI mThinkingAnalyticsAPI;

    public synchronized static EventHelper getInstance() {
        if (instance == null) {
            instance = new EventHelper();
        }
        return instance;
    }

    private EventHelper() {
    }


    /**
     * Loads the target by its fully qualified class name and calls its (Context) constructor. Any
     * failure, such as the class being absent or the constructor throwing, is printed and logged
     * and leaves both fields unchanged. Calling init again replaces the target.
     */
    public void init(Context context) {
        try {
            Class<? extends EventTargetProvider> clazz = (Class<? extends EventTargetProvider>) Class.forName("com.lansaren.opensdk.core.CustomEventTarget");
            EventTargetProvider target = clazz.getDeclaredConstructor(Context.class).newInstance(context);
            sProvider = target;
            if (target instanceof IThinkingAnalyticsAPI) {
                mThinkingAnalyticsAPI = (IThinkingAnalyticsAPI) target;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e);
        }
    }

    @Override
    public void addUserProperty(String key, String value) {
        if (sProvider != null) {
            sProvider.addUserProperty(key, value);
        }
    }

    @Override
    public void logEvent(String eventName) {
        // Passes a null JSON string, which CustomEventTarget treats as an event with no
        // parameters.
        logEventWithJsonParams(eventName, null);
    }

    @Override
    public void logEventWithJsonParams(String eventName, String jsonStr) {
        if (sProvider != null) {
            sProvider.logEventWithJsonParams(eventName, jsonStr);
        }
    }

    @Override
    public void logEventWithParamsMap(String eventName, Map<String, Object> params) {
        if (sProvider != null) {
            sProvider.logEventWithParamsMap(eventName, params);
        }
    }


    /**
     * This method and the ones after it forward only when mThinkingAnalyticsAPI is set. They never
     * go through the logEvent methods above.
     */
    @Override
    public void track(String eventName) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.track(eventName);
        }
    }

    @Override
    public void track(String eventName, JSONObject properties) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.track(eventName, properties);
        }
    }

    @Override
    public void timeEvent(String eventName) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.timeEvent(eventName);
        }
    }

    @Override
    public void login(String accountId) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.login(accountId);
        }
    }

    @Override
    public void logout() {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.logout();
        }
    }

    @Override
    public void identify(String distinctId) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.identify(distinctId);
        }
    }

    @Override
    public void user_set(JSONObject properties) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.user_set(properties);
        }
    }

    @Override
    public void user_setOnce(JSONObject properties) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.user_setOnce(properties);
        }
    }

    @Override
    public void user_add(JSONObject properties) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.user_add(properties);
        }
    }

    @Override
    public void user_append(JSONObject properties) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.user_append(properties);
        }
    }

    @Override
    public void user_add(String propertyName, Number propertyValue) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.user_add(propertyName, propertyValue);
        }
    }

    @Override
    public void user_delete() {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.user_delete();
        }
    }

    /**
     * The varargs array is passed on as it is, so a call with no names hands on an empty array.
     */
    @Override
    public void user_unset(String... propertyNames) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.user_unset(propertyNames);
        }
    }

    @Override
    public void setSuperProperties(JSONObject superProperties) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.setSuperProperties(superProperties);
        }
    }

    @Override
    public void trackAppInstall() {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.trackAppInstall();
        }
    }

    @Override
    public void trackFirst(String eventName, JSONObject properties) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.trackFirst(eventName, properties);
        }
    }

    @Override
    public void trackUpdate(String eventName, JSONObject properties, String eventId) {
        if (mThinkingAnalyticsAPI != null) {
            mThinkingAnalyticsAPI.trackUpdate(eventName, properties, eventId);
        }
    }
}
