// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase (no registry serves the library).
// The stand-in store never makes one: only a test does, through BillingClient.setTestPurchases.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;

		private PurchaseState() {
		}
	}

	private final String productId;
	private final long purchaseTime;
	private final String purchaseToken;
	private final int purchaseState;
	private boolean acknowledged;

	/** For tests only: a purchase of one product (purchaseTime in ms since the epoch). */
	public Purchase(String productId, long purchaseTime, String purchaseToken, int purchaseState, boolean acknowledged) {
		this.productId = productId;
		this.purchaseTime = purchaseTime;
		this.purchaseToken = purchaseToken;
		this.purchaseState = purchaseState;
		this.acknowledged = acknowledged;
	}

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<>();
		skus.add(productId);
		return skus;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	/**
	 * The library's Purchase has no such method and keeps the flag it was read with; in this stub
	 * the same object turns acknowledged in place.
	 */
	void acknowledge() {
		acknowledged = true;
	}
}
