/*
 * Two ways a splash can end: closed, or failed with a LoadAdError.
 */
package com.lansaren.opensdk.ad.base.listener;

import com.lansaren.opensdk.ad.base.model.LoadAdError;

/**
 * Told when the splash ad is over, closed or failed, so the app can go on.
 */
public interface SplashListener {

    void onAdClosed();

    void onAdFailed(LoadAdError error);
}
