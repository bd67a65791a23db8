/*
 * Singleton around the ThinkingAnalytics SDK. init builds a TDConfig for the app id and server
 * URL, switches on debug mode and log output when asked, gets the shared SDK instance and enables
 * automatic tracking of five event types. Every other method forwards to that instance only once
 * mSDK is set. Calls made before init are therefore dropped, not queued and not thrown. Callers
 * outside this package reach it through ThinkDataInitializer, and through ThinkingDataTracker for
 * event calls.
 */
package com.lansaren.opensdk.core.base;

import android.content.Context;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDUpdatableEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.lansaren.opensdk.common.event.IThinkingAnalyticsAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TAEventTracker implements IThinkingAnalyticsAPI {

    /**
     * Set only as the last step of init, so it stays false if any earlier SDK call throws.
     */
    private boolean init;

    /**
     * Null until init has run.
     */
    private ThinkingAnalyticsSDK mSDK;

    /**
     * Created once when the class loads; the private constructor allows no other instance.
     */
    private static TAEventTracker instance = new TAEventTracker();

    private TAEventTracker() {
    }

    /**
     * Each call repeats the full setup and replaces mSDK with whatever sharedInstance returns for
     * the new config.
     */
    public void init(Context context, String appId, String configurl, boolean debug) {
        TDConfig config = TDConfig.getInstance(context, appId, configurl);

        // When debug is false, the mode the config already has is left alone.
        if (debug) {
            config.setMode(TDConfig.ModeEnum.DEBUG);
        }

        mSDK = ThinkingAnalyticsSDK.sharedInstance(config);

        // Turns SDK log output on or off to match the debug flag.
        ThinkingAnalyticsSDK.enableTrackLog(debug);

        // Auto-tracks install, start, end, screen view and crash events.
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        mSDK.enableAutoTrack(eventTypeList);

        init = true;
    }

    /**
     * 打印日志信息在调试端
     */
    public void enableTrackLog(boolean debug) {
        // Skipped before init, even though the underlying call is static.
        if (mSDK != null) {
            ThinkingAnalyticsSDK.enableTrackLog(debug);
        }
    }

    @Override
    public void track(String eventName) {
        if (mSDK != null) {
            mSDK.track(eventName);
        }
    }

    @Override
    public void track(String eventName, JSONObject properties) {
        if (mSDK != null) {
            mSDK.track(eventName, properties);
        }
    }

    @Override
    public void timeEvent(String eventName) {
        if (mSDK != null) {
            mSDK.timeEvent(eventName);
        }
    }

    @Override
    public void trackFirst(String eventName, JSONObject properties) {
        if (mSDK != null) {
            // Wrapped in TDFirstEvent, the SDK's type for first-time events.
            mSDK.track(new TDFirstEvent(eventName, properties));
        }
    }

    @Override
    public void trackUpdate(String eventName, JSONObject properties, String updateEventId) {
        if (mSDK != null) {
            // Wrapped in TDUpdatableEvent, which carries updateEventId along with the name and
            // properties.
            mSDK.track(new TDUpdatableEvent(eventName, properties, updateEventId));
        }
    }

    @Override
    public void login(String account) {
        if (mSDK != null) {
            mSDK.login(account);
        }
    }

    @Override
    public void logout() {
        if (mSDK != null) {
            mSDK.logout();
        }
    }

    @Override
    public void identify(String distinctId) {
        if (mSDK != null) {
            mSDK.identify(distinctId);
        }
    }

    @Override
    public void user_set(JSONObject property) {
        if (mSDK != null) {
            mSDK.user_set(property);
        }
    }

    @Override
    public void user_setOnce(JSONObject property) {
        if (mSDK != null) {
            mSDK.user_setOnce(property);
        }
    }

    @Override
    public void user_add(JSONObject property) {
        if (mSDK != null) {
            mSDK.user_add(property);
        }
    }

    @Override
    public void user_append(JSONObject property) {
        if (mSDK != null) {
            mSDK.user_append(property);
        }
    }

    @Override
    public void user_add(String property, Number num) {
        // Adds num to the single named user property.
        if (mSDK != null) {
            mSDK.user_add(property, num);
        }
    }

    @Override
    public void user_delete() {
        if (mSDK != null) {
            mSDK.user_delete();
        }
    }

    @Override
    public void user_unset(String... property) {
        if (mSDK != null) {
            // The varargs reach the SDK as one array of property names.
            mSDK.user_unset(property);
        }
    }

    @Override
    public void setSuperProperties(JSONObject property) {
        if (mSDK != null) {
            mSDK.setSuperProperties(property);
        }
    }

    @Override
    public void trackAppInstall() {
        if (mSDK != null) {
            mSDK.trackAppInstall();
        }
    }

    /**
     * Returns the instance made at class load; it exists even before init.
     */
    public static TAEventTracker getInstance() {
        return instance;
    }

    /**
     * Returns null before init, so callers must check it.
     */
    public ThinkingAnalyticsSDK getSDK() {
        return mSDK;
    }

    public boolean isInit() {
        return init;
    }
}
