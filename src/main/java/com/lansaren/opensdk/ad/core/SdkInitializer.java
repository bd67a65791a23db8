/*
 * Initializes the configured mediation platform SDKs in two phases, loading each platform's
 * adapter class through reflection. preInit parses the ad config and runs only the platforms
 * listed in APPLICATION_INIT_PLATFORM, using a plain Context. init parses the config again and
 * stores the main activity. It then runs that first phase itself if it has not run since the last
 * init, runs every other configured platform with the activity, and finally runs the caller's
 * runnable. The preInit flag is the only state the two phases share.
 */
package com.lansaren.opensdk.ad.core;

import android.app.Activity;
import android.content.Context;

import com.lansaren.opensdk.ad.AdConfig;
import com.lansaren.opensdk.ad.AdPlatform;
import com.lansaren.opensdk.ad.PlatformParametersImpl;
import com.lansaren.opensdk.ad.base.AdConfigManager;
import com.lansaren.opensdk.ad.base.listener.BaseEyuSdkInitializer;
import com.lansaren.opensdk.ad.base.listener.SdkInitListener;
import com.lansaren.opensdk.common.utils.LogUtil;


/**
 * sdk 初始化类
 */
public class SdkInitializer {

    private static final String TAG = "SdkInitializer";

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final SdkInitializer mInstance = new SdkInitializer();

    /**
     * True once preInitEnsure has run, until the end of the next init. For example, preInit sets
     * it, so the following init skips the first phase and clears it. A second init then runs the
     * first phase again itself.
     */
    private boolean preInit;

    private SdkInitializer() {
    }

    public void init(Activity activity, AdConfig adConfig, Runnable runnable) {
        // The config is parsed before anything else because hasSdkConfig below answers from the
        // parsed result.
        AdConfigManager.getInstance().parse(adConfig.getAdKeyConfigStr(),
                adConfig.getAdGroupConfigStr(),
                adConfig.getAdPlaceConfigStr(),
                adConfig.getAdGroupChildStr());
        AdConfigManager.getInstance().setMainActivity(activity);

        if (!preInit) {
            preInitEnsure(activity, adConfig);
        }
        for (AdPlatform adPlatform : AdapterConstant.MEDIATOR_SDK_INITIALIZER) {
            // The two loops split the platform list. This one takes configured platforms outside
            // APPLICATION_INIT_PLATFORM, and preInitEnsure takes those inside it, so each
            // configured platform falls into exactly one phase.
            if (AdConfigManager.getInstance().hasSdkConfig(adPlatform.getNetwork())
                    && !AdapterConstant.APPLICATION_INIT_PLATFORM.contains(adPlatform)) {
                // The adapter is found by package convention. For example, platform name "max"
                // gives com.lansaren.opensdk.ad.mediation.max.EyuSdkInitializer.
                String adapterClassName = String.format(
                        "com.lansaren.opensdk.ad.mediation.%s.EyuSdkInitializer",
                        adPlatform.getName());
                BaseEyuSdkInitializer mediationSdkInitializer = newSdkInitializer(adPlatform,
                        adapterClassName,
                        null);
                if (mediationSdkInitializer != null) {
                    // The debug flag from AdConfig is copied onto the platform's own parameters
                    // before the adapter sees them.
                    PlatformParametersImpl platformParameters
                            = (PlatformParametersImpl) adConfig.getPlatformConfig(adPlatform);
                    platformParameters.setDebugMode(
                            adConfig.isDebugMode());
                    mediationSdkInitializer.onSdkInit(activity, platformParameters);
                } else
                    LogUtil.e(adapterClassName + "reflect failed");
            }
        }

        // Runs once all onSdkInit calls have returned. No init listener is passed to the adapters,
        // so it does not wait for any SDK's own completion callback.
        if (runnable != null)
            runnable.run();

        preInit = false;
    }

    /**
     * Builds the adapter through its (String, SdkInitListener) constructor, passing the platform
     * name. A missing class, a missing constructor or a failed cast is caught and logged, and the
     * method returns null.
     */
    private static BaseEyuSdkInitializer newSdkInitializer(AdPlatform platform, String className,
                                                           SdkInitListener sdkInitListener) {
        try {
            Class<?> adapterClass = Class.forName(className);
            if (adapterClass != null) {
                return (BaseEyuSdkInitializer) adapterClass
                        .getDeclaredConstructor(String.class, SdkInitListener.class)
                        .newInstance(platform.getName(), sdkInitListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, e.getMessage());
        }
        return null;
    }

    public void preInit(Context context, AdConfig adConfig) {
        AdConfigManager.getInstance().parse(adConfig.getAdKeyConfigStr(),
                adConfig.getAdGroupConfigStr(),
                adConfig.getAdPlaceConfigStr(),
                adConfig.getAdGroupChildStr());

        preInitEnsure(context, adConfig);
    }

    private void preInitEnsure(Context context, AdConfig adConfig) {
        for (AdPlatform adPlatform : AdapterConstant.MEDIATOR_SDK_INITIALIZER) {
            if (AdConfigManager.getInstance().hasSdkConfig(adPlatform.getNetwork())
                    && AdapterConstant.APPLICATION_INIT_PLATFORM.contains(adPlatform)) {
                String adapterClassName = String.format(
                        "com.lansaren.opensdk.ad.mediation.%s.EyuSdkInitializer",
                        adPlatform.getName());
                BaseEyuSdkInitializer mediationSdkInitializer = newSdkInitializer(adPlatform,
                        adapterClassName,
                        null);
                if (mediationSdkInitializer != null) {
                    PlatformParametersImpl platformParameters
                            = (PlatformParametersImpl) adConfig.getPlatformConfig(adPlatform);
                    platformParameters.setDebugMode(
                            adConfig.isDebugMode());
                    mediationSdkInitializer.onSdkInit(context, platformParameters);
                }
            }
        }
        preInit = true;
    }

    public static SdkInitializer getInstance() {
        return mInstance;
    }
}
