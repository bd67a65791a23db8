/*
 * Sets up AppsFlyer attribution and logs a single conversion event per install. init attaches the
 * tracker's distinct id as additional data when TAEventTracker is already initialized. It then
 * reads a persisted flag, wraps the caller's conversion listener, and starts the AppsFlyer SDK.
 * The wrapper reports filtered conversion data through EventHelper and then stores the flag as
 * false so later launches skip the report. It forwards every callback to the caller's listener
 * when one was given.
 */
package com.lansaren.opensdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lansaren.opensdk.common.event.EventHelper;
import com.lansaren.opensdk.common.utils.SdkUtils;
import com.lansaren.opensdk.core.base.Initializer;
import com.lansaren.opensdk.core.base.TAEventTracker;

import java.util.HashMap;
import java.util.Map;

class AppsFlyerInitializer extends Initializer {

    /**
     * Used both as the SharedPreferences file name and as the key of the boolean flag inside it.
     */
    private final String REPORT_CONVERSION = "REPORT_CONVERSION";

    private String mKey;
    private String mUninstallKey;
    private AppsFlyerConversionListener mConversionListener;
    private boolean reportConversionEnable = true;

    public AppsFlyerInitializer(String key, String uninstallKey, AppsFlyerConversionListener conversionListener) {
        mKey = key;
        mUninstallKey = uninstallKey;
        mConversionListener = conversionListener;
    }

    @Override
    public void init(Context context) {
        // Runs before the SDK is initialized and started below. It is skipped entirely when the
        // tracker is not yet initialized, so the order in which initializers run affects whether
        // the id is attached.
        if(TAEventTracker.getInstance().isInit()) {
            String distinctId = TAEventTracker.getInstance().getSDK().getDistinctId();
            Map<String, Object> additionalData = new HashMap<>();
            additionalData.put("ta_distinct_id", distinctId);
            AppsFlyerLib.getInstance().setAdditionalData(additionalData);
        }

        // Compared with the package name in the callback so that only the process whose name
        // equals the package name reports the conversion. A null result here makes that comparison
        // false.
        String curProcess = SdkUtils.getProcessName(context,
                Process.myPid());

        SharedPreferences settings = context.getSharedPreferences(REPORT_CONVERSION, Activity.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports once.
        reportConversionEnable = settings.getBoolean(REPORT_CONVERSION, true);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                if(context.getPackageName().equals(curProcess) && reportConversionEnable && map != null) {
                    // Only these keys are copied, and only when present: data holding pid and
                    // af_status yields params containing just pid.
                    String propertyKeys = "pid,c,af_ad_id,af_ad,af_ad_type,af_adset_id,af_adset,af_c_id,af_channel,af_siteid,advertising_id,idfa";
                    String[] keyArr = propertyKeys.split(",");
                    Map<String, Object> params = new HashMap<>();
                    for(String key: keyArr) {
                        if(map.containsKey(key)) {
                            params.put(key, map.get(key));
                        }
                    }
                    EventHelper.getInstance().logEventWithParamsMap("conversion", params);
                    reportConversionEnable = false;
                    // commit writes synchronously, so the false flag is stored before the callback
                    // goes on to forward the data.
                    settings.edit().putBoolean(REPORT_CONVERSION, reportConversionEnable).commit();
                }
                if (mConversionListener != null) {
                    mConversionListener.onConversionDataSuccess(map);
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                if (mConversionListener != null) {
                    mConversionListener.onConversionDataFail(s);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                if (mConversionListener != null) {
                    mConversionListener.onAppOpenAttribution(map);
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                if (mConversionListener != null) {
                    mConversionListener.onAttributionFailure(s);
                }
            }
        };

        AppsFlyerLib.getInstance().init(mKey, conversionListener, context);
        AppsFlyerLib.getInstance().start(context);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        setSdkInitFinished();
    }

    @Override
    public void onRequestPermissionsResult(
            Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // no needs
    }
}
