/*
 * Starts the AppLovin SDK with MAX as mediation provider when the app manifest carries the
 * applovin.sdk.key meta-data. The user identifier comes from the platform parameters. The init
 * listener, if one was given, hears when the SDK finishes.
 */
package com.lansaren.opensdk.ad.mediation.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.lansaren.opensdk.ad.base.listener.BaseEyuSdkInitializer;
import com.lansaren.opensdk.ad.base.listener.SdkInitListener;
import com.lansaren.opensdk.ad.base.model.PlatformParameters;
import com.lansaren.opensdk.common.utils.LogUtil;
import com.lansaren.opensdk.common.utils.SdkUtils;

public class EyuSdkInitializer extends BaseEyuSdkInitializer {

    public EyuSdkInitializer(String sdkName, SdkInitListener sdkInitListener) {
        super(sdkName, sdkInitListener);
    }

    @Override
    public void onSdkInit(Activity activity, PlatformParameters platformParameters) {
        if (!TextUtils.isEmpty(SdkUtils.getMetaData(activity, "applovin.sdk.key"))) {
            try {
                // The user id and the mediation provider are set on the SDK instance before
                // initializeSdk is called.
                String applovinUserId = platformParameters.getParameters().getString("max_oversea_user_id");
                LogUtil.d(sdkName + " onSdkInit " + applovinUserId);
                AppLovinSdk.getInstance(activity).setUserIdentifier(applovinUserId);
                AppLovinSdk.getInstance(activity).setMediationProvider("max");
                AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                        LogUtil.d(sdkName + " onSdkInitialized " + configuration);
                        // SdkInitializer constructs this class with a null listener, so on that
                        // path this callback only logs.
                        if (mSdkInitListener != null) {
                            mSdkInitListener.onSdkInitialized();
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception, such as one from reading the parameters, is only logged, and the
                // listener is never told.
                LogUtil.e(sdkName + " initialize error," + e.getMessage());
            }
        } else {
            LogUtil.e(sdkName + " meta-data:(applovin.sdk.key) is not exists");
        }
    }
}
