/*
 * Initializer that keeps the Application it was built with. Both init and the permission callback
 * have empty bodies, so running it sets nothing up.
 */
package com.lansaren.opensdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lansaren.opensdk.core.base.Initializer;

class FacebookInitializer extends Initializer {

    private Application mApplication;

    public FacebookInitializer(Application application) {
        mApplication = application;
    }

    @Override
    public void init(Context context) {
        // no needs
    }

    @Override
    public void onRequestPermissionsResult(
            Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // no needs
    }
}
