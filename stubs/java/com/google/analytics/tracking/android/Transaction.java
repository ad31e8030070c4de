/*
 * Stand-in for Google Analytics v2's obfuscated Transaction (br), which this build cannot have.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class br {
	final String orderId, affiliation, currency;
	final long totalCostMicros, taxMicros, shippingMicros;
	final List<bv> items = new ArrayList<bv>();

	br(bt b) {
		orderId = b.orderId;
		affiliation = b.affiliation;
		currency = b.currency;
		totalCostMicros = b.totalCostMicros;
		taxMicros = b.taxMicros;
		shippingMicros = b.shippingMicros;
	}

	/** Adds an item. */
	public void a(bv item) {
		items.add(item);
	}

	@Override
	public String toString() {
		return orderId + " " + affiliation + " " + totalCostMicros + " " + currency + " " + items;
	}
}
