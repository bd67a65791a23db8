/*
 * Entry point that runs the start-up steps and tracks app visibility. init appends the builder's
 * steps, gives each one the Application and debug flag, and runs them in order. It then registers
 * one lifecycle callback object. A permission request stores its code, and only results with that
 * code are passed to every step. The callbacks count started activities to report foreground and
 * background changes, and forward activity events to EyuAdManager.
 */
package com.lansaren.opensdk.core.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.lansaren.opensdk.ad.EyuAdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SDK管理类
 */
public class SdkCompatBase {

    /**
     * Application context, set by init and passed to every step.
     */
    protected Context mContext;

    /**
     * Entries are appended on each init call and never removed, so a second init runs the earlier
     * steps again.
     */
    protected List<Initializer> mInitializerList = new ArrayList<>();

    /**
     * Code of the latest request; it stays 0 until requestPermissions is called.
     */
    private int mRequestCode;

    /**
     * A single instance, so the unregister and register pair in init can never leave two
     * registrations.
     */
    private final ActivityLifecycleCallbacksImpl mCallbacks = new ActivityLifecycleCallbacksImpl();

    /**
     * 初始化
     */
    public void init(Application application) {
        // With no builder, only steps already in the list run, and their debug flags are not
        // touched.
        this.init(application, null);
    }

    /**
     * 初始化
     */
    public void init(Application application, InitializerBuilder builder) {
        mContext = application.getApplicationContext();
        if (builder != null) {
            mInitializerList.addAll(builder.getInitializerList());
        }
        // Steps run synchronously in list order. An exception from one stops the rest and skips
        // callback registration.
        for (Initializer initializer : mInitializerList) {
            initializer.setApplication(application);
            if (builder != null) {
                initializer.setDebugMode(builder.isDebugMode());
            }
            initializer.init(mContext);
        }
        // Removing first means a repeated init does not register twice and double-count started
        // activities.
        application.unregisterActivityLifecycleCallbacks(mCallbacks);
        application.registerActivityLifecycleCallbacks(mCallbacks);
    }

    /**
     * 请求敏感权限
     */
    public void requestPermissions(Activity activity) {
        // Uses the default permission set and request code 10001.
        requestPermissions(activity, null, 10001);
    }

    /**
     * 请求敏感权限
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        mRequestCode = requestCode;
        // These four permissions are requested on every call.
        final String[] defaultPermissions =
                {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        ArrayList<String> permissionList =
                new ArrayList<>(Arrays.asList(defaultPermissions));
        // Each extra permission is added unless the list already holds it, which also filters
        // repeats within the caller's array. For example, [CAMERA, READ_PHONE_STATE, CAMERA] adds
        // CAMERA once, giving five permissions.
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (!permissionList.contains(permission)) {
                    permissionList.add(permission);
                }
            }
        }
        ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[0]), requestCode);
    }

    /**
     * 敏感权限回调.
     *
     * @param activity     activity
     * @param requestCode  请求码
     * @param permissions  敏感权限
     * @param grantResults 允许结果
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results carrying another request code are ignored.
        if (mRequestCode == requestCode && mInitializerList != null && mInitializerList.size() != 0) {
            for (Initializer initializer : mInitializerList) {
                initializer.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * App可见性变化
     *
     * @param visible true/false
     */
    protected void onAppVisibleChange(boolean visible) {
        // Protected so subclasses can change how visibility changes are handled.
        EyuAdManager.getInstance().onAppVisibleChange(visible);
    }

    private class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {
        /**
         * Counts activities that are started and not yet stopped.
         */
        private int mActivityCount = 0;
        /**
         * Starts false, so the first activity at launch never reports visible; only a return from
         * background does.
         */
        private boolean isBackground;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // For example: A starts (count 1), A stops (count 0, background, reports false), A
            // starts again (count 0 and background, reports true, count 1).
            if (mActivityCount == 0 && isBackground) {
                onAppVisibleChange(true);
            }
            mActivityCount++;
            isBackground = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            EyuAdManager.getInstance().onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            EyuAdManager.getInstance().onPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When one activity opens another, the new one starts before the old one stops. The
            // count then goes 1, 2, 1 and never reaches 0, so no change is reported.
            mActivityCount--;
            if (mActivityCount == 0) {
                isBackground = true;
                onAppVisibleChange(false);
            }
            // Forwarded for every stopped activity, whether or not the app went to background.
            EyuAdManager.getInstance().onStop(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            EyuAdManager.getInstance().onDestroy(activity);
        }
    }

}
