/*
 * Checks analytics and remote config after the SDK init that the app's start already ran under
 * Robolectric. Events are read back from the lists kept by the FirebaseAnalytics and AppsFlyerLib
 * instances, and from the ThinkingData SDK's records. startAgain runs a second init on the same
 * application to act as a later launch. That is how the once-per-install AppsFlyer conversion and
 * the Facebook deferred-link conversion are counted across launches.
 */
package com.lansaren.opensdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lansaren.opensdk.common.event.EventHelper;
import com.lansaren.opensdk.common.utils.SdkUtils;
import com.lansaren.opensdk.core.base.SdkCompatBase;
import com.lansaren.opensdk.core.base.TAEventTracker;
import com.unity3d.player.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics and remote config after the SDK init that the app's start (MainApplication) runs;
 * a later start is another SdkCompatBase init with the app's builder.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Held as fields and read again after each call, so they show events logged later in the test.
     */
    private final List<Pair<String, Bundle>> firebaseEvents = FirebaseAnalytics.getInstance(app).getLoggedEvents();
    private final List<Map.Entry<String, Map<String, Object>>> appsFlyerEvents = AppsFlyerLib.getInstance().getLoggedEvents();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the parameter bundles of every Firebase event with this name, in logged order.
     */
    private List<Bundle> firebase(String name) {
        List<Bundle> out = new ArrayList<>();
        for (Pair<String, Bundle> e : firebaseEvents) {
            if (e.first.equals(name)) out.add(e.second);
        }
        return out;
    }

    /**
     * Asserts that the newest AppsFlyer event has this name, and returns its values.
     */
    private Map<String, Object> lastAppsFlyer(String name) {
        Map.Entry<String, Map<String, Object>> last = appsFlyerEvents.get(appsFlyerEvents.size() - 1);
        assertEquals(name, last.getKey());
        return last.getValue();
    }

    /**
     * A fresh SdkCompatBase init on the same application, then the posted work it starts is run.
     */
    private void startAgain(InitializerBuilderImpl builder) {
        new SdkCompatBase().init(app, builder);
        idle();
    }

    @Test
    public void eventsReachFirebaseAndAppsFlyer() {
        EventHelper events = EventHelper.getInstance();
        events.logEvent("song_start");
        // An event without params gives an empty bundle in Firebase and an empty map in AppsFlyer.
        assertTrue(firebase("song_start").get(0).isEmpty());
        assertTrue(lastAppsFlyer("song_start").isEmpty());

        events.logEventWithJsonParams("song_end", "{\"score\":980,\"song\":{\"id\":7}}");
        Bundle params = firebase("song_end").get(0);
        // JSON values become strings in the bundle: 980 becomes "980", and the nested object is
        // kept as its JSON text.
        assertEquals("980", params.getString("score"));
        assertEquals("{\"id\":7}", params.getString("song"));
        assertEquals("980", lastAppsFlyer("song_end").get("score"));

        Map<String, Object> map = new HashMap<>();
        map.put("level", 3);
        map.put("mode", null);
        events.logEventWithParamsMap("level_up", map);
        assertEquals("3", firebase("level_up").get(0).getString("level"));
        // Map values are turned into strings for Firebase, a null value included; AppsFlyer gets
        // the same map instance.
        assertEquals("null", firebase("level_up").get(0).getString("mode"));
        assertSame(map, lastAppsFlyer("level_up"));
        events.logEventWithParamsMap("level_down", null);
        assertTrue(firebase("level_down").get(0).isEmpty());

        int count = firebaseEvents.size();
        // Malformed JSON logs nothing to Firebase, so the count stays the same.
        events.logEventWithJsonParams("broken", "{score");
        assertEquals(count, firebaseEvents.size());

        events.addUserProperty("vip", "gold");
        assertEquals("gold", FirebaseAnalytics.getInstance(app).getUserProperties().get("vip"));
    }

    @Test
    public void thinkingDataCallsReachThinkingData() throws Exception {
        List<JSONObject> records = TAEventTracker.getInstance().getSDK().getRecords();
        String distinctId = TAEventTracker.getInstance().getSDK().getDistinctId();
        int count = records.size();
        EventHelper events = EventHelper.getInstance();
        // Six calls, but login and logout add no record, so four records follow: track, first,
        // update and user set.
        events.login("player-1");
        events.track("song_start", new JSONObject().put("song", 7));
        events.trackFirst("first_song", null);
        events.trackUpdate("best_score", new JSONObject().put("score", 980), "song-7");
        events.user_set(new JSONObject().put("vip", "gold"));
        events.logout();

        assertEquals(count + 4, records.size());
        JSONObject track = records.get(count);
        assertEquals("track", track.getString("#type"));
        assertEquals("player-1", track.getString("#account_id"));
        assertEquals(7, track.getJSONObject("properties").getInt("song"));
        // trackFirst was given no id here, and its record uses the current distinct id as the
        // first-check id.
        assertEquals(distinctId, records.get(count + 1).getString("#first_check_id"));
        JSONObject update = records.get(count + 2);
        assertEquals("track_update", update.getString("#type"));
        assertEquals("song-7", update.getString("#event_id"));
        assertEquals("gold", records.get(count + 3).getJSONObject("properties").getString("vip"));
    }

    @Test
    public void appsFlyerCarriesDistinctIdAndLogsOneConversionPerInstall() {
        // Lets the startup's posted work finish before checking that AppsFlyer carries the
        // ThinkingData distinct id.
        idle();
        assertEquals(TAEventTracker.getInstance().getSDK().getDistinctId(),
                AppsFlyerLib.getInstance().getAdditionalData().get("ta_distinct_id"));
        // The read defaults to true, so false means the startup already wrote that the conversion
        // was reported.
        assertFalse(app.getSharedPreferences("REPORT_CONVERSION", 0).getBoolean("REPORT_CONVERSION", true));

        // Clearing the pref makes the next start behave like a new install.
        app.getSharedPreferences("REPORT_CONVERSION", 0).edit().clear().commit();
        List<Map<String, Object>> heard = new ArrayList<>();
        AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
            public void onConversionDataSuccess(Map<String, Object> data) { heard.add(data); }
            public void onConversionDataFail(String error) { }
            public void onAppOpenAttribution(Map<String, String> data) { }
            public void onAttributionFailure(String error) { }
        };
        int conversions = firebase("conversion").size();
        // Two starts: the listener hears conversion data both times, but only the first writes a
        // "conversion" event with empty params, because it sets the pref again.
        for (int start = 0; start < 2; start++) {
            InitializerBuilderImpl builder = new InitializerBuilderImpl();
            builder.configAppsFlyer("af-key", listener);
            startAgain(builder);
        }
        assertEquals(conversions + 1, firebase("conversion").size());
        assertTrue(firebase("conversion").get(conversions).isEmpty());
        assertEquals(2, heard.size());
    }

    @Test
    public void deferredFacebookLinkLogsFbConversionOnce() {
        idle();
        int count = firebase("fb_conversion").size();
        // Thirty copies of "summer" make 180 characters, so the ad name is cut to its first 100.
        String longName = String.join("", Collections.nCopies(30, "summer"));
        try {
            // This link, with one slash after the scheme, is expected to log no fb_conversion.
            AppLinkData.setDeferredAppLink("tap2:/summer_campaign");
            startAgain(new InitializerBuilderImpl());
            assertEquals(count, firebase("fb_conversion").size());

            AppLinkData.setDeferredAppLink("tap2://" + longName);
            startAgain(new InitializerBuilderImpl());
            // The long link is seen on two starts but logged only once.
            startAgain(new InitializerBuilderImpl());
        } finally {
            // The deferred link is static, so it is cleared even if a check fails, keeping it out
            // of other tests.
            AppLinkData.setDeferredAppLink(null);
        }
        assertEquals(count + 1, firebase("fb_conversion").size());
        Bundle params = firebase("fb_conversion").get(count);
        assertEquals(longName.substring(0, 100), params.getString("ad_name"));
        assertEquals("facebook", params.getString("eyu_channel"));
    }

    @Test
    public void remoteConfigGivesTheStartDefaultsAndEmptyForMissingKeys() {
        // The cache-setting key returns the text of the raw resource, and an unknown key returns
        // an empty string.
        assertEquals(SdkUtils.readRawString(app, R.raw.ad_cache_setting_max),
                EyuRemoteConfigHelper.getString("android_ad_cache_setting_max"));
        assertEquals("", EyuRemoteConfigHelper.getString("android_no_such_setting"));
    }
}
