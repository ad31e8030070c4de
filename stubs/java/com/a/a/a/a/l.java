/* Stand-in for the billing helper's Inventory (obfuscated as l): the purchases the user owns, by SKU. */
package com.a.a.a.a;

import java.util.Map;

public class l {
	private final Map<String, m> purchases;

	public l(Map<String, m> purchases) {
		this.purchases = purchases;
	}

	/** getPurchase: the purchase of a SKU, or null when it is not owned. */
	public m a(String sku) {
		return purchases.get(sku);
	}
}
