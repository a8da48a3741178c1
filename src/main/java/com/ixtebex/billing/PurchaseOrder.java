package com.ixtebex.billing;

public class PurchaseOrder {
	public String orderId;
	public String productId;
}
