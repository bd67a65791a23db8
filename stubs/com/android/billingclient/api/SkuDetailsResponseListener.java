// Stand-in for Play Billing's SkuDetailsResponseListener: told the details a query found, on the main thread.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
