// Stand-in for AppLovin's AppLovinSdk: one SDK object for the process; initializeSdk reports the
// configuration later on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    /** No ad server is asked, so the user id and mediation provider change nothing. */
    public void setUserIdentifier(String userIdentifier) {
    }

    public void setMediationProvider(String mediationProvider) {
    }
}
