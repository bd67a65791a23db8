// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: told the result of an acknowledge, on the main thread.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
