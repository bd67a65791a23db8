/*
 * Keeps the player's save data as a map from keys to maps, mirrors it into SharedPreferences as
 * one JSON string and syncs it to Firestore. setup must run first: it opens the preferences, reads
 * or creates a per-install UUID used as deviceId, and loads the cached map. After setUser,
 * loadData reads users/<id>/masters/master. syncData writes the whole map to this install's branch
 * when isDirty, and a Handler timer repeats that every minute while the app is in the foreground.
 * listenToUser watches the masters/device document and tells Unity when another device id appears
 * there. The static methods give Unity a JSON-string interface.
 */
package com.lansaren.music.tap.tap2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import ca.fuzzlesoft.JsonCompose;
import ca.fuzzlesoft.JsonParse;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DataManager {
    private static String TAG = "DataManager";
    private static Activity sActivity;

    private static DataManager sInstance;

    public static DataManager getInstance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    /**
     * Path segments joined by the getters below into Firestore document paths.
     */
    public static String BRANCHES_PATH = "branches";
    public static String DEVICE_PATH = "device";
    public static String CUR_DEVICE_PATH = "cur_device";
    public static String MASTERS_PATH = "masters";
    public static String USERS_PATH = "users";

    public static String KEY_USER_UUID = "KEY_USER_UUID";
    public static String KEY_USER_DATA = "KEY_USER_DATA";
    /**
     * 1 * 60 * 1000 = 60000 ms, the delay between timer-driven syncs.
     */
    public static int SyncDataInterval = 1 * 60 * 1000;


    private SharedPreferences sharedPreferences;

    /**
     * Reschedules itself after each run, so once posted it repeats until stopSyncTimer removes it.
     * The reschedule happens even when syncData returns early.
     */
    private Runnable syncDataRunnable = new Runnable() {
        @Override
        public void run() {
            syncData(null);
            timerHandler.postDelayed(this, SyncDataInterval);
        }
    };

    private FirebaseFirestore fireStore;
    private Handler timerHandler;
    private Map<String, Object> userDataMap;
    private ListenerRegistration listenerReg;

    private String userId;
    private String deviceId;
    /**
     * Set by saveData, cleared when a write starts, and set again if that write fails.
     */
    private boolean isDirty;
    /**
     * Lets onResume restart the timer only after onPause has stopped it.
     */
    private boolean hasEnterBackground;
    /**
     * While true, syncData does not write, though isDirty remains set.
     */
    private boolean waitLoginConfirm;

    /**
     * For userId "u1" this gives "/users/u1/masters/device". It returns null with no user, and
     * callers then skip their work.
     */
    private String getDevicePath() {
        if (userId != null) {
            return String.format("/%s/%s/%s/%s", USERS_PATH, userId, MASTERS_PATH, DEVICE_PATH);
        } else {
            return null;
        }
    }

    /**
     * For userId "u1" this gives "/users/u1/branches/<deviceId>". Each install writes its own
     * branch, while loadData reads the shared "master" document.
     */
    private String getUserDataWritePath() {
        if (userId != null) {
            return String.format("/%s/%s/%s/%s", USERS_PATH, userId, BRANCHES_PATH, deviceId);
        } else {
            return null;
        }
    }

    private String getUserDataReadPath() {
        if (userId != null) {
            return String.format("/%s/%s/%s/%s", USERS_PATH, userId, MASTERS_PATH, "master");
        } else {
            return null;
        }
    }

    /**
     * An absent or empty stored value is replaced by a new random UUID, which is persisted so
     * later runs reuse it.
     */
    private String getUUID() {
        String uuid = sharedPreferences.getString(KEY_USER_UUID, null);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            sharedPreferences.edit().putString(KEY_USER_UUID, uuid).apply();
        }
        return uuid;
    }

    public void setup(MainActivity activity) {
        sActivity = activity;
        // The preferences file and the JSON entry inside it both use the name KEY_USER_DATA.
        this.sharedPreferences = sActivity.getSharedPreferences(KEY_USER_DATA, Context.MODE_PRIVATE);
        this.deviceId = getUUID();
        this.fireStore = FirebaseFirestore.getInstance();
        this.waitLoginConfirm = false;

        String json = sharedPreferences.getString(KEY_USER_DATA, null);
        if (json != null) {
            try {
                // If parsing fails, the error is logged and userDataMap stays null, so the check
                // below starts from an empty map.
                this.userDataMap = JsonParse.map(json);
            } catch (Exception e) {
                Log.w(TAG, "setup init userDataMap error", e);
            }
        }

        if (this.userDataMap == null) {
            this.userDataMap = new HashMap<>();
        }
    }

    public void saveData(String key, Map<String, Object> data) {
        // Replaces any value under the key and then re-serializes the whole map. isDirty is set
        // only if serialization succeeds.
        userDataMap.put(key, data);

        try {
            String json = JsonCompose.compose(userDataMap);
            sharedPreferences.edit().putString(KEY_USER_DATA, json).apply();
            isDirty = true;
        } catch (Exception e) {
            Log.w(TAG, "saveData error, e=", e);
        }
    }

    public Map<String, Object> getData(String key) {
        try {
            // A missing key yields null. A value that is not a Map throws ClassCastException here,
            // which is caught and returned as null.
            return (Map<String, Object>) userDataMap.get(key);
        } catch (Exception e) {
            Log.w(TAG, "getData error, e=" + e);
            return null;
        }
    }

    public interface LoadDataCallback {
        void onSuccess(Map<String, Object> data);

        void onFail(Exception e);
    }

    public interface SyncDataCallback {
        void onSuccess();

        void onFail(Exception e);
    }

    public void loadData(boolean updateLocalData, LoadDataCallback callback) {
        String path = getUserDataReadPath();
        if (path == null) {
            Log.d(TAG, "loadData, path = null");
            return;
        }

        // With no user set, loadData returns above without calling either callback. A successful
        // task with a null snapshot also calls neither callback.
        fireStore.document(path).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot doc = task.getResult();
                if (doc != null) {
                    Map<String, Object> data = doc.getData();
                    Log.d(TAG, String.format("loadData, path=%s, %s => %s", path, doc.getId(), data));
                    // data is null when the document does not exist. The local map is then kept
                    // and onSuccess receives null.
                    if (updateLocalData && data != null) {
                        replaceUserData(data);
                    }

                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onFail(task.getException());
                }
            }
        });
    }

    public void replaceUserData(Map<String, Object> data) {
        // Stores the given map itself, not a copy. isDirty is untouched, so loaded data is not
        // written back until the next saveData.
        userDataMap = data;
        try {
            String json = JsonCompose.compose(userDataMap);
            sharedPreferences.edit().putString(KEY_USER_DATA, json).apply();
        } catch (Exception e) {
            Log.w(TAG, "replaceUserData error, e=", e);
        }
    }

    public void syncData(SyncDataCallback callback) {
        String path = getUserDataWritePath();

        // Writes nothing without a user, without unsynced changes, with an empty map, or while a
        // login is awaiting confirmation.
        if (path == null || !isDirty || userDataMap.isEmpty() || waitLoginConfirm) {
            return;
        }

        // Cleared as the write starts, so a change saved while it is in flight is synced next time.
        isDirty = false;
        fireStore.document(path).set(userDataMap).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "syncData succ, path=" + path);
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                Log.w(TAG, "syncData error, path=" + path + ", error=" + task.getException());
                // Restored on failure so the next timer tick or onPause retries the write.
                isDirty = true;
                if (callback != null) {
                    callback.onFail(task.getException());
                }
            }
        });
    }

    /**
     * Uses the same conditions that make syncData skip its write, plus the null-user check.
     */
    public boolean isNeedSyncData() {
        return userId != null && isDirty && !userDataMap.isEmpty() && !waitLoginConfirm;
    }

    public void startSyncTimer() {
        if (userId == null) return;
        // Only one timer exists at a time. new Handler() binds to the calling thread's Looper, so
        // this must run on a thread that has one.
        if (timerHandler == null) {
            timerHandler = new Handler();
            timerHandler.postDelayed(syncDataRunnable, SyncDataInterval);
        }
    }

    public void stopSyncTimer() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(syncDataRunnable);
            // Nulled so that a later startSyncTimer creates and posts a new timer.
            timerHandler = null;
        }
    }

    public void cleanUserData() {
        // Clears the in-memory map and the cached JSON only. Firestore and isDirty are left as
        // they are.
        userDataMap.clear();
        sharedPreferences.edit().remove(KEY_USER_DATA).apply();
    }

    public void updateLoginDevice() {
        String path = getDevicePath();
        if (path != null) {
            Map<String, Object> data = new HashMap<String, Object>() {{
                put(CUR_DEVICE_PATH, deviceId);
            }};
            // set replaces the whole device document with this single field.
            fireStore.document(path).set(data);
        }
    }

    public void listenToUser() {
        String path = getDevicePath();
        if (path != null) {
            // Only one listener is registered at a time, as startSyncTimer keeps to one timer.
            if (listenerReg != null) listenerReg.remove();
            listenerReg = fireStore.document(path).addSnapshotListener((snapshot, e) -> {
                if (e != null) {
                    Log.w(TAG, "DataManager add snapshot listener errork", e);
                    return;
                }

                // Skips snapshots served from the local cache, so only data confirmed by the
                // server can trigger the message.
                if (snapshot != null && snapshot.exists() && !snapshot.getMetadata().isFromCache()) {
                    // Notify Unity when the user has logged in on another device
                    Object curDeviceId = snapshot.getData().get(CUR_DEVICE_PATH);
                    // A missing cur_device field reads as null, which also counts as a different
                    // device.
                    if (deviceId != null && !deviceId.equals(curDeviceId)) {
                        UnityPlayer.UnitySendMessage("GameController", "OnUserLoginDeviceChanged", "");
                    }
                }
            });

            // Syncing starts together with listening. The timer's first run is one interval later.
            startSyncTimer();
        }
    }

    public void stopListenToUser() {
        // Clearing userId makes every path getter return null, so later loads, syncs and timer
        // starts do nothing.
        userId = null;
        if (listenerReg != null) {
            listenerReg.remove();
            listenerReg = null;
        }
        stopSyncTimer();
    }

    public void setUser(String userId) {
        // Only stores the id. Listening, the device record and the timer are started separately.
        this.userId = userId;
    }

    public void onResume() {
        if (this.hasEnterBackground) {
            this.hasEnterBackground = false;
            startSyncTimer();
        }
    }

    public void onPause() {
        this.hasEnterBackground = true;
        // Flushes pending changes before the timer stops, since no sync runs while in the
        // background.
        syncData(null);
        stopSyncTimer();
    }

    public Map<String, Object> getUserData() {
        // Returns the live map, so callers' changes affect what is saved and synced.
        return userDataMap;
    }

    public void setWaitLoginConfirm(boolean waitLoginConfirm) {
        this.waitLoginConfirm = waitLoginConfirm;
    }

    /**
     * Entry point taking a JSON object string. Parse errors and a null result are dropped after
     * logging.
     */
    public static void saveData(String key, String jsonData) {
        try {
            Map<String, Object> data = JsonParse.map(jsonData);
            if (data != null) {
                getInstance().saveData(key, data);
            }
        } catch (Exception e) {
            Log.w(TAG, "saveData error, e=", e);
        }
    }

    /**
     * Returns null both for a missing key and for a value that is not a map.
     */
    public static String getDataWithKey(String key) {
        Map<String, Object> data = getInstance().getData(key);
        if (data == null) return null;
        try {
            return JsonCompose.compose(data);
        } catch (Exception e) {
            Log.w(TAG, "getDataWithKey error, e=", e);
            return null;
        }
    }

    public static void cleanData() {
        getInstance().cleanUserData();
    }

}
