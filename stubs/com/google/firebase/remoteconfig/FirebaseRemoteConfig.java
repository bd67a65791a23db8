// Stand-in for Firebase Remote Config with no server: values are the defaults; a fetch finds
// nothing new and completes on the main thread with nothing activated.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** The defaults take effect at once; the task only reports it. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        for (Map.Entry<String, Object> e : defaultsMap.entrySet()) {
            defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return later(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return later(false);
    }

    private static <T> Task<T> later(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(result));
        return source.getTask();
    }

    /** "" for a key with no value, as the real service answers. */
    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }
}
