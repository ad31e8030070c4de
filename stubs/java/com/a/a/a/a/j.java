/* Stand-in for the billing helper's QueryInventoryFinishedListener (obfuscated as j). */
package com.a.a.a.a;

public interface j {
	void a(k result, l inventory);
}
