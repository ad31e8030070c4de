/*
 * Stand-in for Google Analytics v2's obfuscated Transaction.Item and its builder (bv), which this build cannot have.
 */
package com.google.analytics.tracking.android;

public class bv {
	final String sku, name;
	final long priceMicros, quantity;
	String category;

	public bv(String sku, String name, long priceMicros, long quantity) {
		this.sku = sku;
		this.name = name;
		this.priceMicros = priceMicros;
		this.quantity = quantity;
	}

	/** Sets the category. */
	public bv a(String category) {
		this.category = category;
		return this;
	}

	/** Builds the item. */
	public bv a() {
		return this;
	}

	@Override
	public String toString() {
		return sku + " " + name + " x" + quantity;
	}
}
