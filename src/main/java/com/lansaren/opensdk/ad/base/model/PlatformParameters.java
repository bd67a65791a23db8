/*
 * Settings an ad platform's SDK reads when it starts: consent flags, debug mode and a bundle of
 * platform keys.
 */
package com.lansaren.opensdk.ad.base.model;

import android.os.Bundle;

/**
 * Settings handed to one ad platform's SDK when it starts.
 */
public interface PlatformParameters {

    /**
     * This and the other Boolean getters return a boxed value, so callers must check for null
     * before unboxing.
     */
    Boolean hasUserConsent();

    Boolean isAgeRestrictedUser();

    /**
     * Platform keys such as "common_app_id"; writes to it are seen by the platform.
     */
    Bundle getParameters();

    boolean isDebugMode();

    Boolean isDoNotSell();
}
