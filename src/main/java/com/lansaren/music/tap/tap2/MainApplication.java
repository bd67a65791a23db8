/*
 * Configures the SDK once per process, before any activity starts. It reads three ad settings from
 * raw resources and passes them as remote config defaults. It then sets the AppsFlyer and
 * ThinkingData keys from string resources and starts the SDK with that builder.
 */
package com.lansaren.music.tap.tap2;

import android.app.Application;

import com.lansaren.opensdk.common.utils.SdkUtils;
import com.lansaren.opensdk.core.InitializerBuilderImpl;
import com.lansaren.opensdk.core.base.SdkCompatBase;
import com.unity3d.player.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the SDK before the first activity: the remote config defaults hold the shipped ad
 * settings that AdHelper.init reads.
 */
public class MainApplication extends Application {

    /**
     * A single SDK instance lives as long as the application object.
     */
    private final SdkCompatBase sdk = new SdkCompatBase();

    @Override
    public void onCreate() {
        super.onCreate();
        Map<String, Object> defaults = new HashMap<>();
        // Each key is paired with the full text of the raw file that has the matching name, so the
        // values ship inside the app.
        defaults.put("android_ad_setting_max", SdkUtils.readRawString(this, R.raw.ad_setting_max));
        defaults.put("android_ad_key_setting_max", SdkUtils.readRawString(this, R.raw.ad_key_setting_max));
        defaults.put("android_ad_cache_setting_max", SdkUtils.readRawString(this, R.raw.ad_cache_setting_max));

        InitializerBuilderImpl builder = new InitializerBuilderImpl();
        builder.initRemoteConfig(defaults);
        builder.configAppsFlyer(getString(R.string.appsflyer_key));
        builder.configThinkData(getString(R.string.thinkdata_app_id));
        // init runs last, after every builder setting has been made.
        sdk.init(this, builder);
    }
}
