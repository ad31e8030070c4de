/*
 * Stand-in for the obfuscated in-app billing helper (IabHelper), the same helper as the
 * BillingHelper stand-in under the names the obfuscated library gives it.
 */
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.inapp.billing.iab.util.BillingHelper;

public class d extends BillingHelper {
	public d(Context context, String base64PublicKey) {
		super(context, base64PublicKey);
	}

	/** getPublicKey */
	public static String a() {
		return getPublicKey();
	}

	/** startSetup */
	public void a(i listener) {
		startSetup(listener);
	}

	/** launchPurchaseFlow */
	public void a(Activity activity, String sku, int requestCode, h listener, String payload) {
		launchPurchaseFlow(activity, sku, requestCode, listener, payload);
	}

	/** handleActivityResult */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return handleActivityResult(requestCode, resultCode, data);
	}

	/** dispose */
	public void b() {
		dispose();
	}
}
