/* Stand-in for the billing helper's OnIabSetupFinishedListener (obfuscated as i). */
package com.a.a.a.a;

public interface i {
	void a(k result);
}
