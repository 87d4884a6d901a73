// Stand-in for Google Play Billing's com.android.billingclient.api.PurchasesUpdatedListener (no registry serves the library).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	/** purchases is null when the flow ended without a purchase. */
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
