/*
 * Combines the Play Billing callbacks for purchase updates, connection state, consumption and
 * purchase queries into one implementable type.
 */
package com.lansaren.music.tap.tap2.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

public interface BillListener extends PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener, PurchasesResponseListener {

}
