/*
 * Concrete builder whose constructor seeds the initializer list with the default and Facebook link
 * steps. Callers then append remote config or AppsFlyer steps, or put a ThinkingData step at the
 * front. List order is the order SdkCompatBase.init runs them.
 */
package com.lansaren.opensdk.core;

import com.appsflyer.AppsFlyerConversionListener;
import com.lansaren.opensdk.anti_addiction.AntiConfig;
import com.lansaren.opensdk.anti_addiction.OnProcessListener;
import com.lansaren.opensdk.core.base.InitializerBuilder;

import java.util.Map;

public class InitializerBuilderImpl extends InitializerBuilder {

    public InitializerBuilderImpl() {
        addInitializer(new DefaultInitializer());
        addInitializer(new FacebookLinksInitializer());
    }

    /**
     * Appended after the two constructor entries, so it runs after them. Each call adds another
     * initializer.
     */
    public void initRemoteConfig(Map<String, Object> defaultConfigMap) {
        addInitializer(new RemoteConfigInitializer(defaultConfigMap));
    }

    @Override
    public void configThinkData(String appId) {
        // Fills in a fixed default server URL. The base class inserts the step at index 0, so
        // ThinkingData starts before every other step.
        super.configThinkData(appId, "https://data-collect.example");
    }

    @Override
    public void configThinkData(String appId, String serverUrl) {
        super.configThinkData(appId, serverUrl);
    }

    public void configAppsFlyer(String applicationKey) {
        // Passes null for the second constructor argument and for the listener.
        addInitializer(new AppsFlyerInitializer(applicationKey, null, null));
    }

    public void configAppsFlyer(String applicationKey, AppsFlyerConversionListener listener) {
        addInitializer(new AppsFlyerInitializer(applicationKey, null, listener));
    }

    public void configTrackingIO(String clientId) {
    }

    public void configTrackingIO(String clientId, String channelId) {
    }

    public void configUmeng(String appId, String device) {
    }

    public void configUmeng(String appId, String device, boolean auto) {
    }

    public void configAddiction(String appCode, String appKey) {
    }

    public void configAddiction(String appCode, String appKey, int age, OnProcessListener listener) {
    }

    public void configAddiction(AntiConfig config, OnProcessListener listener) {
    }

}
