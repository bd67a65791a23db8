/*
 * Mutable holder pairing a revenue amount with a Bundle of extras; revenue starts at 0.0 and
 * extras at null.
 */
package com.lansaren.opensdk.ad.base.model;

import android.os.Bundle;

public class AdRevenue {

    private Bundle extras;
    private double revenue;

    public Bundle getExtras() {
        return extras;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }
}
