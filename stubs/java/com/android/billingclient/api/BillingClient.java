// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (no registry serves the library).
// It answers as a store where nothing was bought: setup succeeds, purchase queries return no purchases, product
// details come back for the requested products (see ProductDetails), and a purchase flow ends cancelled
// (USER_CANCELED, no purchases). Every listener is called back on the main thread.
// Only a test may set purchases, through setTestPurchases; nothing in the app calls it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {

	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_NOT_OWNED = 8;

		private BillingResponseCode() {
		}
	}

	/** Older names of the product types. */
	public static final class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";

		private SkuType() {
		}
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";

		private ProductType() {
		}
	}

	/** Purchases the store holds: none, unless a test set some. */
	private static final List<Purchase> purchases = new ArrayList<>();
	/** True while the next purchase flow is to return the test's purchases. */
	private static boolean purchaseFlowPending;

	/**
	 * For tests only. From now on purchase queries return these purchases, and the next purchase flow ends OK with
	 * them (later flows end cancelled again). Null or an empty list restores the unpaid store.
	 */
	public static synchronized void setTestPurchases(List<Purchase> testPurchases) {
		purchases.clear();
		if (testPurchases != null) {
			purchases.addAll(testPurchases);
		}
		purchaseFlowPending = !purchases.isEmpty();
	}

	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connected;

	private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
		this.purchasesUpdatedListener = purchasesUpdatedListener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * This build accepts a null listener and ignores the context and enablePendingPurchases;
		 * Play Billing's build throws IllegalArgumentException when no purchases-updated listener
		 * is set or pending purchases were not enabled.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(final BillingClientStateListener listener) {
		connected = true;
		mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
	}

	public void endConnection() {
		connected = false;
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
		final int code = connectedCode();
		final List<Purchase> list = code == BillingResponseCode.OK ? heldPurchases() : new ArrayList<>();
		mainHandler.post(() -> listener.onQueryPurchasesResponse(result(code), list));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		final int code = connectedCode();
		final List<ProductDetails> list = new ArrayList<>();
		if (code == BillingResponseCode.OK) {
			for (QueryProductDetailsParams.Product product : params.productList) {
				ProductDetails details = ProductDetails.of(product.productId, product.productType);
				if (details != null) {
					list.add(details);
				}
			}
		}
		mainHandler.post(() -> listener.onProductDetailsResponse(result(code), list));
	}

	/** Starts the purchase flow; its end reaches the builder's PurchasesUpdatedListener. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		int code = connectedCode();
		List<Purchase> bought = null;
		if (code == BillingResponseCode.OK) {
			synchronized (BillingClient.class) {
				if (purchaseFlowPending) {
					purchaseFlowPending = false;
					bought = new ArrayList<>(purchases);
				}
			}
		}
		final int endCode = code != BillingResponseCode.OK ? code
				: bought != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
		final List<Purchase> endPurchases = bought;
		if (purchasesUpdatedListener != null) {
			mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(endCode), endPurchases));
		}
		return result(code);
	}

	/** A consumed purchase is no longer held. */
	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		int code = connectedCode();
		if (code == BillingResponseCode.OK) {
			code = BillingResponseCode.ITEM_NOT_OWNED;
			synchronized (BillingClient.class) {
				for (Iterator<Purchase> it = purchases.iterator(); it.hasNext(); ) {
					if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
						it.remove();
						code = BillingResponseCode.OK;
					}
				}
			}
		}
		final int endCode = code;
		mainHandler.post(() -> listener.onConsumeResponse(result(endCode), params.purchaseToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		int code = connectedCode();
		if (code == BillingResponseCode.OK) {
			code = BillingResponseCode.ITEM_NOT_OWNED;
			for (Purchase purchase : heldPurchases()) {
				if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
					purchase.acknowledge();
					code = BillingResponseCode.OK;
				}
			}
		}
		final int endCode = code;
		mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(endCode)));
	}

	private int connectedCode() {
		return connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
	}

	private static synchronized List<Purchase> heldPurchases() {
		return new ArrayList<>(purchases);
	}

	private static BillingResult result(int code) {
		return BillingResult.newBuilder().setResponseCode(code).build();
	}
}
