/*
 * Stand-in for the Tap for Tap ads SDK's entry point (obfuscated as aq), which this build cannot have.
 * There is no ad network here: initialising only keeps the key.
 */
package com.tapfortap;

import android.content.Context;

public class aq {
	static String apiKey;

	/** initialize */
	public static void a(Context context, String key) {
		apiKey = key;
	}
}
