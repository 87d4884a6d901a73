// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetailsResponseListener (no registry serves the library).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
	/** The list is mutable; callers reorder it. */
	void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
