/*
 * The rewarded interstitial controller. It adds nothing beyond fixing the format.
 */
package com.lansaren.opensdk.ad.core;

import android.content.Context;

import com.lansaren.opensdk.ad.base.model.AdFormat;

/**
 * 激励插屏广告代理类
 */
class InterRewardAdController extends BaseAdController {

    public InterRewardAdController(Context context) {
        // The base controller receives REWARDED_INTERSTITIAL as its format.
        super(context, AdFormat.REWARDED_INTERSTITIAL);
    }
}
