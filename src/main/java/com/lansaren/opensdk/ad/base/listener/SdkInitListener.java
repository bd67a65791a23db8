/*
 * A single no-argument callback for when an SDK has finished starting.
 */
package com.lansaren.opensdk.ad.base.listener;

/**
 * Told when a mediation SDK has finished starting.
 */
public interface SdkInitListener {

    void onSdkInitialized();
}
