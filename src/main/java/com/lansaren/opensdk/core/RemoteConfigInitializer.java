/*
 * Holds a default configuration map and, at init time, hands it to EyuRemoteConfigHelper before
 * asking the helper to fetch.
 */
package com.lansaren.opensdk.core;

import android.app.Activity;
import android.content.Context;

import com.lansaren.opensdk.core.base.Initializer;

import java.util.HashMap;
import java.util.Map;

class RemoteConfigInitializer extends Initializer {

    /**
     * The constructor replaces this map with the caller's object as is, so a null argument leaves
     * it null.
     */
    private Map<String, Object> mDefaultConfigMap = new HashMap<>();

    public RemoteConfigInitializer(Map<String, Object> defaultConfigMap) {
        mDefaultConfigMap = defaultConfigMap;
    }

    @Override
    public void init(Context context) {
        // Defaults are handed over before the fetch call is made.
        EyuRemoteConfigHelper.initRemoteConfig(mDefaultConfigMap);
        EyuRemoteConfigHelper.fetchRemoteConfig();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

}
