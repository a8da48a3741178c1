/*
 * Holds one purchase request and never changes once built; the package-private constructor leaves
 * creation to BillingHelper.send, which passes the store's request id.
 */
package com.ixtebex.billing;

/**
 * A purchase request sent to the store, told to the listener with the store's answer.
 */
public class PurchaseRequest {
	private long requestId;
	private String productId;

	PurchaseRequest(long requestId, String productId) {
		this.requestId = requestId;
		this.productId = productId;
	}

	public long getRequestId() {
		return requestId;
	}

	public String getProductId() {
		return productId;
	}
}
