/*
 * Full-screen adapter base. showAd works only on a loaded ad, marks that ad consumed at once and
 * starts the show check. Closing the ad calls destroyAd, which stops that check, before the base
 * close handling runs.
 */
package com.lansaren.opensdk.ad.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.lansaren.opensdk.ad.base.model.AdKey;

public abstract class InterstitialAdAdapter extends BaseAdAdapter {

    public InterstitialAdAdapter(Context context, AdKey adKey) {
        super(context, adKey);
    }

    /**
     * Returns false with no listener callback when nothing is loaded.
     */
    public final boolean showAd(Activity activity) {
        if (isAdLoaded()) {
            showAdInternal(activity);
            startCheckShowing();
            mAdLoaded = false;
            return true;
        }
        return false;
    }

    protected abstract void showAdInternal(Activity activity);

    @Override
    protected void destroyAd() {
        cancelCheckShowing();
    }

    @Override
    protected void notifyOnAdClosed() {
        // 广告关闭以后需要销毁
        destroyAd();
        // destroyAd runs before the listener hears onAdClosed.
        super.notifyOnAdClosed();
    }
}
