/*
 * Stand-in for the Play Store in-app billing helper (IabHelper), which this build cannot have; com.a.a.a.a.d
 * is the same helper under its obfuscated name. There is no store here: setup succeeds, the inventory holds
 * only what this stand-in's purchase flow bought, and the purchase flow is refused (the user is unpaid)
 * unless a test's own call to setPaid(true) lets it through.
 */
package com.inapp.billing.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.a.a.a.a.h;
import com.a.a.a.a.i;
import com.a.a.a.a.j;
import com.a.a.a.a.k;
import com.a.a.a.a.l;
import com.a.a.a.a.m;

import java.util.HashMap;
import java.util.Map;

public class BillingHelper {
	private static final Map<String, m> owned = new HashMap<String, m>();
	private static boolean paid = false;
	private static int orders = 0;
	private boolean setUp = false;

	/** For tests only: whether the purchase flow succeeds. Unpaid also forgets what was bought. */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
		if (!isPaid) owned.clear();
	}

	public static String getPublicKey() {
		return "";
	}

	public BillingHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(i listener) {
		setUp = true;
		listener.a(new k(0, "Setup successful."));
	}

	public void queryInventory(j listener) {
		checkSetUp();
		synchronized (BillingHelper.class) {
			listener.a(new k(0, "Inventory refreshed."), new l(new HashMap<String, m>(owned)));
		}
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, h listener, String payload) {
		checkSetUp();
		m purchase = null;
		synchronized (BillingHelper.class) {
			if (paid) {
				purchase = new m("order." + (++orders), sku);
				owned.put(sku, purchase);
			}
		}
		if (purchase == null)
			listener.a(new k(1, "User cancelled."), null);
		else
			listener.a(new k(0, "Success"), purchase);
	}

	/** The purchase flow answers at once, so no activity result is ever the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setUp = false;
	}

	private void checkSetUp() {
		if (!setUp) throw new IllegalStateException("IAB helper is not set up.");
	}
}
