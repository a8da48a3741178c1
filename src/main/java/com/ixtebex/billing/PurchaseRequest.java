package com.ixtebex.billing;

public class PurchaseRequest {
	public long getRequestId() {
		return 0;
	}

	public String getProductId() {
		return null;
	}
}
