/*
 * Three callbacks, one for each kind of store answer; the state given with an order is the
 * product's count as the store reports it.
 */
package com.ixtebex.billing;

/**
 * Told of the store's answers; BillingHelper calls these on the handler it was given.
 */
public interface BillingListener {
	public void onPurchaseStateChange(PurchaseOrder order, int state);

	public void onRequestPurchaseResponse(PurchaseRequest request, BillingResponse response);

	public void onRestoreTransactionsResponse(PurchaseRecord record, BillingResponse response);
}
