package com.ixtebex.billing;

public class ProductEntry {
	public String productId;
	public int count;
}
