// Stand-in for Play Billing's PurchasesResponseListener: told the purchases a query found, on the main thread.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
