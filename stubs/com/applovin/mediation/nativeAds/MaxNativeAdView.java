// Stand-in for AppLovin MAX's MaxNativeAdView: a view holding the binder's layout, into which a
// loader renders an ad's title, body and call to action. The ad is on screen (and can be clicked
// with MaxAd.clickOnScreen()) while the view is on a window.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    private MaxAd ad;
    private Runnable click;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
    }

    void render(MaxAd ad, Runnable click) {
        this.ad = ad;
        this.click = click;
        // The title, body and call to action are fixed texts built from the network name. MAX
        // fills them from the assets served with the ad.
        setText(binder.titleTextViewId, ad.getNetworkName() + " ad");
        setText(binder.bodyTextViewId, "An ad from " + ad.getNetworkName());
        setText(binder.callToActionButtonId, "Install");
        if (isAttachedToWindow()) {
            ad.onScreen(click);
        }
    }

    private void setText(int id, String text) {
        TextView view = findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null) {
            ad.onScreen(click);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ad != null) {
            ad.offScreen();
        }
    }
}
