/*
 * The ordinals are the codes: values()[code] reads a code and ordinal() compares one.
 */
package com.ixtebex.billing;

/**
 * The store's answers, in the order of their codes.
 */
public enum BillingResponse {
	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
}
