/*
 * Base type for one start-up step. SdkCompatBase gives it the Application and debug flag, then
 * calls init with the application context. Its finished flag is raised only by the step itself.
 */
package com.lansaren.opensdk.core.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * 初始化
 */
public abstract class Initializer {

    /**
     * Set by SdkCompatBase before init, and only when a builder was given; otherwise it keeps
     * false.
     */
    private boolean debugMode;
    private Application mApplication;

    /**
     * Protected so subclasses may set it directly. Nothing here resets it once it is true.
     */
    protected boolean init;

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
    }

    /**
     * SDK初始化是否完成.
     *
     * @return 是否完成
     */
    public boolean isSdkInitFinished() {
        return init;
    }

    /**
     * 设置SDK初始化完成
     */
    public void setSdkInitFinished() {
        init = true;
    }

    /**
     * Called in list order by SdkCompatBase.init, each time that method runs.
     */
    public abstract void init(Context context);

    /**
     * 请求权限回调
     */
    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

}
