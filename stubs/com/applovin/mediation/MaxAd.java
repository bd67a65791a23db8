// Stand-in for AppLovin MAX's MaxAd: the ad a load filled (network, revenue). It also
// keeps the ads now on screen, so a test can click them with MaxAd.clickOnScreen().
package com.applovin.mediation;

import java.util.ArrayList;
import java.util.List;

public class MaxAd {
    private static final List<MaxAd> ON_SCREEN = new ArrayList<>();

    private Runnable click;

    /** Every fill comes from AppLovin's own network. */
    public String getNetworkName() {
        return "AppLovin";
    }

    /** Revenue in USD for one impression. */
    public double getRevenue() {
        // This is always 0.002, whatever the ad. MAX reports the actual revenue of the impression.
        return 0.002;
    }

    /** Called by the ad objects: the ad is on screen, and click runs when it is clicked. */
    public void onScreen(Runnable click) {
        this.click = click;
        if (!ON_SCREEN.contains(this)) {
            ON_SCREEN.add(this);
        }
    }

    public void offScreen() {
        ON_SCREEN.remove(this);
    }

    /**
     * Test hook: the user clicks every ad on screen, and each ad's listener hears of the click
     * later on the main thread. A banner is on screen from its display until destroyed, a native
     * ad while its view is on a window, a full-screen ad from showAd until hidden (its click comes
     * between onAdDisplayed and onAdHidden). Returns how many ads were clicked.
     */
    public static int clickOnScreen() {
        List<MaxAd> ads = new ArrayList<>(ON_SCREEN);
        for (MaxAd ad : ads) {
            ad.click.run();
        }
        return ads.size();
    }
}
