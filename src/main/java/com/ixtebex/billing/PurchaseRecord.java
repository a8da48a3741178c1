package com.ixtebex.billing;

public class PurchaseRecord {
}
