/* Stand-in for the billing helper's OnIabPurchaseFinishedListener (obfuscated as h). */
package com.a.a.a.a;

public interface h {
	void a(k result, m purchase);
}
