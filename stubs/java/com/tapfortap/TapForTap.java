/*
 * Stand-in for the Tap for Tap ads SDK's entry point, which this build cannot have.
 * There is no ad network here: initialising only keeps the key.
 */
package com.tapfortap;

import android.content.Context;

public class TapForTap {
	static String apiKey;

	public static void initialize(Context context, String key) {
		apiKey = key;
	}
}
