/* Stand-in for the billing helper's Purchase (obfuscated as m). */
package com.a.a.a.a;

public class m {
	private final String orderId, sku;

	public m(String orderId, String sku) {
		this.orderId = orderId;
		this.sku = sku;
	}

	/** getOrderId */
	public String b() {
		return orderId;
	}

	/** getSku */
	public String c() {
		return sku;
	}
}
