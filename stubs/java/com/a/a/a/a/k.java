/* Stand-in for the billing helper's IabResult (obfuscated as k): 0 is success. */
package com.a.a.a.a;

public class k {
	private final int response;

	public k(int response, String message) {
		this.response = response;
	}

	/** isSuccess */
	public boolean b() {
		return response == 0;
	}
}
