// Stand-in for Google Play in-app billing's Purchase (not rebuilt): a purchase the store charged.
package com.google.payment;

public class Purchase {
	private final String sku;
	private final String orderId;
	private final String token;

	Purchase(String sku, String orderId, String token) {
		this.sku = sku;
		this.orderId = orderId;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}
}
