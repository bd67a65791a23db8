/*
 * Wraps Firebase Remote Config. It sets the defaults, starts a fetch-and-activate whose outcome is
 * only logged, and reads values as strings. All three calls use the shared FirebaseRemoteConfig
 * instance.
 */
package com.lansaren.opensdk.core;

import com.lansaren.opensdk.common.utils.LogUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

/**
 * Reads remote config through Firebase. The defaults answer every key until a fetch activates
 * server values.
 */
public class EyuRemoteConfigHelper {

    private static final String TAG = "EyuRemoteConfigHelper";

    public static void initRemoteConfig(Map<String, Object> defaultConfigMap) {
        // Setting defaults is asynchronous, and the Task it returns is not awaited.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaultConfigMap);
    }

    public static void fetchRemoteConfig() {
        // Nothing waits for this. A read made before activation completes gets the earlier value.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task ->
                LogUtil.d(TAG, "fetchRemoteConfig success=" + task.isSuccessful()
                        + ", activated=" + (task.isSuccessful() && task.getResult())));
    }

    public static String getString(String key) {
        // Returns the active value for the key, or its default if no fetched value has been
        // activated.
        return FirebaseRemoteConfig.getInstance().getString(key);
    }
}
