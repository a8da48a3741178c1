package com.ixtebex.billing;

/**
 * A restore of transactions sent to the store, told to the listener with the store's answer.
 */
public class PurchaseRecord {
}
