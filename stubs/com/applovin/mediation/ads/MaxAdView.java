// Stand-in for AppLovin MAX's MaxAdView: a banner view. A load fills later on the main thread (an
// empty ad unit id fails); a filled banner is displayed, and pays revenue, once it is on a window.
// It never reloads by itself: auto refresh is only a flag a test can read.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /** The filled ad, and whether it has been displayed. */
    private MaxAd ad;
    private boolean displayed;
    private boolean destroyed;
    /**
     * This starts false. A MAX banner auto refreshes by default until stopAutoRefresh is called.
     */
    private boolean autoRefresh;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    /** Test hook: whether auto refresh is on. */
    public boolean isAutoRefreshing() {
        return autoRefresh;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(-1, "Ad unit id is empty"));
                    return;
                }
                if (ad != null) {
                    ad.offScreen();
                }
                ad = new MaxAd();
                displayed = false;
                listener.onAdLoaded(ad);
                display();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                display();
            }
        });
    }

    private void display() {
        if (destroyed || ad == null || displayed || !isAttachedToWindow()) {
            return;
        }
        displayed = true;
        final MaxAd shown = ad;
        shown.onScreen(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onAdClicked(shown);
                        }
                    }
                });
            }
        });
        // This stub tells the banner listener onAdDisplayed, which MAX reserves for full-screen
        // ads and does not call for banners.
        if (listener != null) {
            listener.onAdDisplayed(shown);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(shown);
        }
    }

    public void destroy() {
        destroyed = true;
        if (ad != null) {
            ad.offScreen();
        }
    }
}
