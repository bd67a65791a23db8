/*
 * Backs PlatformParameters with a Bundle of platform keys, the owning AdPlatform and a debug flag;
 * instances come only from the package-private init factory, which AdConfig calls.
 */
package com.lansaren.opensdk.ad;

import android.os.Bundle;

import com.lansaren.opensdk.ad.base.model.PlatformParameters;

public class PlatformParametersImpl implements PlatformParameters {

    private Bundle parameters;
    private AdPlatform platform;
    private boolean hasUserConsent;
    private boolean isAgeRestrictedUser;
    private boolean isDebugMode;

    private PlatformParametersImpl() {
    }

    static PlatformParametersImpl init(AdPlatform platform, Bundle parameters, boolean debugMode) {
        PlatformParametersImpl platformParameters = new PlatformParametersImpl();
        // Stores the caller's Bundle itself, so later puts through getParameters or by the caller
        // show up in this object.
        platformParameters.parameters = parameters;
        platformParameters.platform = platform;
        platformParameters.isDebugMode = debugMode;
        return platformParameters;
    }

    @Override
    public Boolean hasUserConsent() {
        return hasUserConsent;
    }

    @Override
    public Boolean isAgeRestrictedUser() {
        return isAgeRestrictedUser;
    }

    @Override
    public Bundle getParameters() {
        return parameters;
    }

    @Override
    public boolean isDebugMode() {
        return isDebugMode;
    }

    @Override
    public Boolean isDoNotSell() {
        return null;
    }

    /**
     * Lets the flag differ from the debugMode that AdConfig passed at init.
     */
    public void setDebugMode(boolean debugMode) {
        this.isDebugMode = debugMode;
    }
}
