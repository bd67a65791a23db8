// Stand-in for AppLovin MAX's MaxNativeAdLoader: a load fills later on the main thread, rendered
// into the view given (an empty ad unit id fails).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final MaxNativeAdView view) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onNativeAdLoadFailed(adUnitId, new MaxError(-1, "Ad unit id is empty"));
                    return;
                }
                final MaxAd ad = new MaxAd();
                view.render(ad, new Runnable() {
                    @Override
                    public void run() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onNativeAdClicked(ad);
                            }
                        });
                    }
                });
                listener.onNativeAdLoaded(view, ad);
            }
        });
    }

    /** The ad leaves the screen: it can no longer be clicked. */
    public void destroy(MaxAd ad) {
        ad.offScreen();
    }

    /** Runs later on the main thread, unless no listener is set by then. */
    private void post(final Runnable event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    event.run();
                }
            }
        });
    }
}
