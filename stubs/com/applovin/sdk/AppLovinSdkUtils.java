// Stand-in for AppLovin's AppLovinSdkUtils: display helpers.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    /** Density-independent pixels to pixels, rounded: 50dp is 150px at density 3.0. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
