// Stand-in for the Facebook AppLinkData: a deferred fetch finds no link unless a test gave one,
// and answers on the main thread.
package com.facebook.applinks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    private static String deferredNativeUrl;

    private final Bundle argumentBundle = new Bundle();

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData(String nativeUrl) {
        argumentBundle.putString("com.facebook.platform.APPLINK_NATIVE_URL", nativeUrl);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        String url = deferredNativeUrl;
        new Handler(Looper.getMainLooper()).post(() ->
                handler.onDeferredAppLinkDataFetched(url != null ? new AppLinkData(url) : null));
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }

    /** Test hook: the native URL of the deferred link later fetches find (null: none). */
    public static void setDeferredAppLink(String nativeUrl) {
        deferredNativeUrl = nativeUrl;
    }
}
