// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetails (no registry serves the library).
// The stand-in store lists a product whose id ends in a period ("<n>day" or "<n>mon"): its title and description
// name that period, its price is ¥10 a day (a month counts 30 days).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProductDetails {
	private static final Pattern PERIOD = Pattern.compile("(\\d+)(day|mon)$");
	private static final int YEN_PER_DAY = 10;

	private final String productId;
	private final String productType;
	private final String title;
	private final String description;
	private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
	private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

	private ProductDetails(String productId, String productType, String title, String description, String formattedPrice) {
		this.productId = productId;
		this.productType = productType;
		this.title = title;
		this.description = description;
		if (BillingClient.ProductType.SUBS.equals(productType)) {
			oneTimePurchaseOfferDetails = null;
			subscriptionOfferDetails = new ArrayList<>();
			// Play Billing's subscription offers also carry a base plan, an offer id and pricing
			// phases; these hold only an offer token.
			subscriptionOfferDetails.add(new SubscriptionOfferDetails("offer-" + productId));
		} else {
			oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice);
			subscriptionOfferDetails = null;
		}
	}

	/** The store's entry for a product, or null when the id names no period (the store does not sell it). */
	static ProductDetails of(String productId, String productType) {
		Matcher m = PERIOD.matcher(productId == null ? "" : productId);
		if (!m.find()) {
			return null;
		}
		int n = Integer.parseInt(m.group(1));
		boolean month = "mon".equals(m.group(2));
		String period = n + (month ? "か月" : "日間");
		String title = (productId.contains(".inbound.") ? "インバウンド" : "") + period
				+ (productId.contains(".auto.") ? "自動更新" : "チケット");
		// Play Billing gives the price set for the product in the store; here it is derived, so
		// 3mon gives 3 × 30 × 10 = ¥900 and 7day gives ¥70.
		String price = String.format(Locale.JAPAN, "¥%,d", (long) n * (month ? 30 : 1) * YEN_PER_DAY);
		return new ProductDetails(productId, productType, title, period + "ご利用いただけます", price);
	}

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** BillingClient.ProductType.INAPP or SUBS, as queried. */
	public String getProductType() {
		return productType;
	}

	/** Null for a subscription. */
	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return oneTimePurchaseOfferDetails;
	}

	/** Null for a one-time product. */
	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return subscriptionOfferDetails;
	}

	public static final class OneTimePurchaseOfferDetails {
		private final String formattedPrice;

		private OneTimePurchaseOfferDetails(String formattedPrice) {
			this.formattedPrice = formattedPrice;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}

	public static final class SubscriptionOfferDetails {
		private final String offerToken;

		private SubscriptionOfferDetails(String offerToken) {
			this.offerToken = offerToken;
		}

		public String getOfferToken() {
			return offerToken;
		}
	}
}
