/*
 * Abstract base for SDK setup: subclasses get the SDK name and an init listener at construction
 * and must implement the Activity-based onSdkInit.
 */
package com.lansaren.opensdk.ad.base.listener;

import android.app.Activity;
import android.content.Context;

import com.lansaren.opensdk.ad.base.model.PlatformParameters;

public abstract class BaseEyuSdkInitializer {

    protected SdkInitListener mSdkInitListener;
    protected String sdkName;

    public BaseEyuSdkInitializer(String sdkName, SdkInitListener listener) {
        this.mSdkInitListener = listener;
        this.sdkName = sdkName;
    }

    public abstract void onSdkInit(Activity activity, PlatformParameters platformParameters);

    /**
     * This Context variant is optional, since its default body does nothing.
     */
    public void onSdkInit(Context applicationContext, PlatformParameters platformParameters) {
    }
}
