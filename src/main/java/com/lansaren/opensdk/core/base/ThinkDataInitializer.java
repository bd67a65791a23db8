/*
 * Start-up step that initializes TAEventTracker with its stored app id and server URL and its
 * debug flag.
 */
package com.lansaren.opensdk.core.base;

import android.app.Activity;
import android.content.Context;

class ThinkDataInitializer extends Initializer {

    private final String mAppId;
    private final String mServerUrl;

    public ThinkDataInitializer(String appId, String serverUrl) {
        this.mAppId = appId;
        this.mServerUrl = serverUrl;
    }

    @Override
    public void init(Context context) {
        // The debug flag is read here, so it reflects setDebugMode calls made before init runs.
        TAEventTracker.getInstance().init(context, mAppId, mServerUrl, isDebugMode());
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

}
