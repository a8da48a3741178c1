/*
 * A plain holder that BillingHelper.getPurchases fills from the store's answer.
 */
package com.ixtebex.billing;

/**
 * A product owned, with the count bought.
 */
public class ProductEntry {
	public String productId;
	public int count;
}
