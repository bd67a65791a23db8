/*
 * Runs once per launch in the app's main process and asks the Facebook SDK for deferred app link
 * data. When a native URL comes back, the text after "://" becomes an ad name, and the code logs
 * it as an "fb_conversion" event through EventHelper. The flag field and a private
 * SharedPreferences entry share one state: after a successful report, both are set to false, so
 * later launches skip the fetch. If no link or URL arrives, the flag stays true and the next
 * launch fetches again.
 */
package com.lansaren.opensdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lansaren.opensdk.common.event.EventHelper;
import com.lansaren.opensdk.common.utils.SdkUtils;
import com.lansaren.opensdk.core.base.Initializer;
import com.facebook.applinks.AppLinkData;

import java.util.HashMap;
import java.util.Map;

class FacebookLinksInitializer extends Initializer {

    /**
     * The same string serves as both the preferences file name and the key inside it.
     */
    private static final String FB_REPORT_CONVERSION = "FB_REPORT_CONVERSION";
    private boolean reportConversionEnable = true;

    public FacebookLinksInitializer() {
    }

    @Override
    public void init(Context context) {
        // The default process is named after the package, so any other process returns here and
        // cannot fetch or report a second time.
        String process = SdkUtils.getProcessName(context, android.os.Process.myPid());
        if (!context.getPackageName().equals(process)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(FB_REPORT_CONVERSION, Context.MODE_PRIVATE);
        // A missing key reads as true, so the first launch always fetches.
        reportConversionEnable = sp.getBoolean(FB_REPORT_CONVERSION, true);
        if (reportConversionEnable) {
            AppLinkData.fetchDeferredAppLinkData(context,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            // A null result means no deferred link, and the stored flag is left
                            // true.
                            if (appLinkData != null) {
                                String nativeUrl = appLinkData.getArgumentBundle()
                                        .getString("com.facebook.platform.APPLINK_NATIVE_URL");
                                if (nativeUrl != null) {
                                    String[] args = nativeUrl.split("://");
                                    if (args.length < 2) {
                                        return;
                                    }
                                    String ad_name = args[1];
                                    // Keeps at most the first 100 characters; a 130-character name
                                    // loses its last 30.
                                    ad_name = ad_name.length() > 100 ? ad_name.substring(0, 100) : ad_name;
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("ad_name", ad_name);
                                    params.put("eyu_channel", "facebook");
                                    EventHelper.getInstance().logEventWithParamsMap("fb_conversion", params);
                                    reportConversionEnable = false;
                                    // commit writes synchronously. From here on, every later init
                                    // reads false and never fetches.
                                    sp.edit().putBoolean(FB_REPORT_CONVERSION, reportConversionEnable).commit();
                                }
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

}
