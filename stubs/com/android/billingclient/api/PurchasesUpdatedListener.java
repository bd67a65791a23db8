// Stand-in for Play Billing's PurchasesUpdatedListener: told, on the main thread, how a launched purchase ended (bought, pending or cancelled).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
