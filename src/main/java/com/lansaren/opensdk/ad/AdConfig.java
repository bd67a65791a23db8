/*
 * Collects the settings an app hands to the ad layer before startup: four configuration texts, a
 * load timeout, event-report and debug flags, and one PlatformParameters per AdPlatform. The
 * configuration texts are either read from raw resources or passed in as strings. Platform entries
 * are built through PlatformParametersImpl.init, which copies debugMode as it is at that moment.
 * So setDebugMode has to run before addPlatformConfig, getPlatformConfig or any deprecated setter
 * for the flag to reach those entries. The deprecated setters each write one key into a platform's
 * Bundle, creating the entry on demand.
 */
package com.lansaren.opensdk.ad;

import android.content.Context;
import android.os.Bundle;

import com.lansaren.opensdk.ad.base.model.PlatformParameters;
import com.lansaren.opensdk.common.utils.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdConfig {

    private String adGroupConfigStr;
    private String adKeyConfigStr;
    private String adPlaceConfigStr;
    private String adGroupChildStr;
    /**
     * Read through isReportAllEvent; both setReportEvent and setReportAllEvent write this field.
     */
    private boolean reportAllEvent;

    /**
     * Default kept unless setLoadAdTimeout replaces it; no range check is applied, so zero or
     * negative values are stored as given.
     */
    private int loadAdTimeout = 15000;
    private boolean reportEvent = false;

    private boolean debugMode;

    /**
     * 广告平台参数配置
     * key：广告平台
     * value：相关配置
     */
    private final Map<AdPlatform, PlatformParameters> mPlatformParameters = new HashMap<>();

    /**
     * 广告组配置文件
     */
    public void setAdGroupConfigResource(Context context, int resId) {
        // Stores whatever readRawString returns for the resource id; a later call, or
        // setAdGroupConfigStr, overwrites the earlier text.
        adGroupConfigStr = SdkUtils.readRawString(context, resId);
    }

    /**
     * 广告组对应配置文件
     */
    public void setAdKeyConfigResource(Context context, int resId) {
        adKeyConfigStr = SdkUtils.readRawString(context, resId);
    }

    /**
     * 广告位配置文件
     */
    public void setAdPlaceConfigResource(Context context, int resId) {
        adPlaceConfigStr = SdkUtils.readRawString(context, resId);
    }

    /**
     * 广告组子组对应配置文件
     */
    public void setAdGroupChildStr(Context context, int resId) {
        // Writes the same field as the String overload of setAdGroupChildStr further down;
        // whichever runs last wins.
        adGroupChildStr = SdkUtils.readRawString(context, resId);
    }

    /**
     * 添加广告平台参数
     */
    public void addPlatformConfig(AdPlatform adPlatform, Bundle parameters) {
        // A new entry always replaces any existing one for this platform, so keys put earlier by
        // the deprecated setters or by a prior call are dropped; put those after this call or into
        // the Bundle given here.
        PlatformParameters platformConfig = PlatformParametersImpl.init(adPlatform, parameters, debugMode);
        this.mPlatformParameters.put(adPlatform, platformConfig);
    }

    /**
     * 获取广告平台参数
     */
    public PlatformParameters getPlatformConfig(AdPlatform adPlatform) {
        // Lazily creates an entry with an empty Bundle, so this never returns null and each
        // deprecated setter below can write into the result directly; the new entry takes the
        // debugMode current at creation.
        if (!mPlatformParameters.containsKey(adPlatform)) {
            PlatformParameters platformConfig = PlatformParametersImpl.init(adPlatform, new Bundle(), debugMode);
            this.mPlatformParameters.put(adPlatform, platformConfig);
        }
        return mPlatformParameters.get(adPlatform);
    }

    @Deprecated
    public void setFacebookTestDeviceId(String fbDeviceId) {
        // Uses the same key "common_test_device" as setAdmobTestDeviceIds, but each value lands in
        // its own platform's Bundle, so the two do not collide.
        getPlatformConfig(AdPlatform.FACEBOOK).getParameters().putString("common_test_device", fbDeviceId);
    }

    /**
     * 添加Admob测试设备id,列：模拟器
     */
    @Deprecated
    public void setAdmobTestDeviceIds(ArrayList<String> admobDeviceIds) {
        getPlatformConfig(AdPlatform.ADMOB).getParameters().putStringArrayList("common_test_device", admobDeviceIds);
    }

    /**
     * 设置Unity的游戏ID
     */
    @Deprecated
    public void setUnityClientId(String unityClientId) {
        getPlatformConfig(AdPlatform.UNITY).getParameters().putString("common_app_id", unityClientId);
    }

    /**
     * 设置Vungle的游戏ID
     */
    @Deprecated
    public void setVungleClientId(String vungleClientId) {
        getPlatformConfig(AdPlatform.VUNGLE).getParameters().putString("common_app_id", vungleClientId);
    }

    /**
     * 设置Mintegral的游戏ID
     */
    @Deprecated
    public void setMintegralAppId(String appId) {
        getPlatformConfig(AdPlatform.MTG).getParameters().putString("common_app_id", appId);
    }

    /**
     * 设置Mintegral的游戏appKey
     */
    @Deprecated
    public void setMintegralAppKey(String appKey) {
        getPlatformConfig(AdPlatform.MTG).getParameters().putString("common_app_key", appKey);
    }

    /**
     * 设置game package name(包名)
     */
    @Deprecated
    public void setAppName (String appName) {
        // Writes to the same platform entry that setTtClientId fills, under a different key.
        getPlatformConfig(AdPlatform.PANGLE).getParameters().putString("common_app_name", appName);
    }

    /**
     * 设置Chuanshanjia的游戏ID
     */
    @Deprecated
    public void setTtClientId(String ttClientId) {
        getPlatformConfig(AdPlatform.PANGLE).getParameters().putString("common_app_id", ttClientId);
    }

    /**
     * 设置TopOn的游戏ID
     */
    @Deprecated
    public void setTopOnAppID(String topOnAppID) {
        getPlatformConfig(AdPlatform.TOPON).getParameters().putString("common_app_id", topOnAppID);
    }

    /**
     * 设置Topon appKey
     */
    @Deprecated
    public void setTopOnAppKey(String topOnAppKey) {
        getPlatformConfig(AdPlatform.TOPON).getParameters().putString("common_app_key", topOnAppKey);
    }

    /**
     * 是否上报所有平台在线参数的参数事件
     */
    @Deprecated
    public void setReportEvent(boolean reportEvent) {
        // Forwards to setReportAllEvent, so it changes what isReportAllEvent returns, which is the
        // value EyuAdManager passes to the controller.
        setReportAllEvent(reportEvent);
    }

    public String getAdGroupChildStr() {
        return adGroupChildStr;
    }

    public String getAdGroupConfigStr() {
        return adGroupConfigStr;
    }

    public String getAdKeyConfigStr() {
        return adKeyConfigStr;
    }

    public String getAdPlaceConfigStr() {
        return adPlaceConfigStr;
    }

    public int getLoadAdTimeout() {
        return loadAdTimeout;
    }

    public Map<AdPlatform, PlatformParameters> getPlatformParameters() {
        // Returns the live map rather than a copy, so EyuAdManager hands the controller the same
        // entries this object goes on changing.
        return mPlatformParameters;
    }

    public boolean getReportEvent() {
        return reportEvent;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isReportAllEvent() {
        return reportAllEvent;
    }

    public void setAdGroupChildStr(String adGroupChildStr) {
        this.adGroupChildStr = adGroupChildStr;
    }

    public void setAdGroupConfigStr(String adGroupConfigStr) {
        this.adGroupConfigStr = adGroupConfigStr;
    }

    public void setAdKeyConfigStr(String adKeyConfigStr) {
        this.adKeyConfigStr = adKeyConfigStr;
    }

    public void setAdPlaceConfigStr(String adPlaceConfigStr) {
        this.adPlaceConfigStr = adPlaceConfigStr;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setLoadAdTimeout(int loadAdTimeout) {
        this.loadAdTimeout = loadAdTimeout;
    }

    public void setReportAllEvent(boolean reportAllEvent) {
        this.reportAllEvent = reportAllEvent;
    }
}
