/*
 * The interstitial controller. It only fixes the format as INTERSTITIAL.
 */
package com.lansaren.opensdk.ad.core;

import android.content.Context;

import com.lansaren.opensdk.ad.base.model.AdFormat;

/**
 * 插屏广告代理类
 */
class InterstitialAdController extends BaseAdController {

    public InterstitialAdController(Context context) {
        super(context, AdFormat.INTERSTITIAL);
    }
}
