// Stand-in for the part AppLovin MAX's full-screen formats share: a load fills later on the main
// thread (an empty ad unit id fails); a show displays, pays revenue, rewards where the format
// rewards, and hides, as if watched to the end. Shown once per load.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class FullscreenAd {
    private final String adUnitId;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /** The filled ad, until it is shown. */
    private MaxAd ad;
    private boolean destroyed;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(-1, "Ad unit id is empty"));
                } else {
                    ad = new MaxAd();
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        final MaxAd shown = ad;
        ad = null;
        final boolean[] clicked = {false};
        if (shown != null) {
            shown.onScreen(new Runnable() {
                @Override
                public void run() {
                    clicked[0] = true;
                }
            });
        }
        // Display, click, revenue, reward and hide all happen in this one posted event. A MAX
        // full-screen ad stays up until the user closes it, so its hide comes later.
        post(new Runnable() {
            @Override
            public void run() {
                if (shown == null) {
                    listener.onAdDisplayFailed(null, new MaxError(-1, "Ad is not ready"));
                    return;
                }
                listener.onAdDisplayed(shown);
                if (clicked[0]) {
                    listener.onAdClicked(shown);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(shown);
                }
                if (listener instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) listener).onUserRewarded(shown, new MaxReward());
                }
                shown.offScreen();
                listener.onAdHidden(shown);
            }
        });
    }

    /** Nothing more is reported after this. */
    public void destroy() {
        destroyed = true;
        ad = null;
    }

    /** Runs later on the main thread, unless destroyed or no listener is set by then. */
    private void post(final Runnable event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    event.run();
                }
            }
        });
    }
}
