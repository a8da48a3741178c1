/*
 * Filled from the orderId and productId extras of a PURCHASE_STATE_CHANGED intent.
 */
package com.ixtebex.billing;

/**
 * An order whose purchase state the store told.
 */
public class PurchaseOrder {
	public String orderId;
	public String productId;
}
