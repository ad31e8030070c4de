/*
 * Stand-in for Google Analytics v2's obfuscated Transaction.Builder (bt), which this build cannot have.
 */
package com.google.analytics.tracking.android;

public class bt {
	final String orderId;
	final long totalCostMicros;
	String affiliation, currency;
	long taxMicros, shippingMicros;

	public bt(String orderId, long totalCostMicros) {
		this.orderId = orderId;
		this.totalCostMicros = totalCostMicros;
	}

	/** Sets the affiliation. */
	public bt a(String affiliation) {
		this.affiliation = affiliation;
		return this;
	}

	/** Sets the tax. */
	public bt a(long taxMicros) {
		this.taxMicros = taxMicros;
		return this;
	}

	/** Sets the shipping cost. */
	public bt b(long shippingMicros) {
		this.shippingMicros = shippingMicros;
		return this;
	}

	/** Sets the currency. */
	public bt b(String currency) {
		this.currency = currency;
		return this;
	}

	/** Builds the transaction. */
	public br a() {
		return new br(this);
	}
}
