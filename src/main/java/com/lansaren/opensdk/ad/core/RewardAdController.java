/*
 * The rewarded video controller. It only fixes the format as REWARDED.
 */
package com.lansaren.opensdk.ad.core;

import android.content.Context;

import com.lansaren.opensdk.ad.base.model.AdFormat;

/**
 * 激励视频广告代理类
 */
class RewardAdController extends BaseAdController {

    public RewardAdController(Context context) {
        super(context, AdFormat.REWARDED);
    }
}
