/*
 * Sends analytics events through one fixed tracker, and builds an analytics transaction for an
 * in-app purchase. The transaction and its single item both take their price from getPriceMicros.
 */
package com.ralrotec.justaddtext.util;

import android.content.Context;

import com.a.a.a.a.m;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Transaction;

public class Analytics {
	public static void trackEvent(Context context, String category, String action,
			String label, Long value) { 
		GoogleAnalytics.getInstance(context)
				.getTracker("UA-00000000-0")
				.sendEvent(category, action, label, value);
	}
	
	public static Transaction createTransaction(m iapPurchase) {
		long priceMicros = getPriceMicros();

		// The order total and the one item's price share priceMicros. With a quantity of 1 they
		// match, and tax and shipping are zero.
		Transaction t = new Transaction.Builder(iapPurchase.b(), priceMicros)
				.setAffiliation("In-App Store")
				.setTotalTaxInMicros(0L)
				.setShippingCostInMicros(0L)
				.setCurrencyCode("CAD")
				.build();
		t.addItem(new Transaction.Item.Builder(iapPurchase.c(), "Pro Upgrade", priceMicros, 1L)
				.setProductCategory("App Upgrade")
				.build());
		
		return t;
	}
	
	private static long getPriceMicros() {
		// Micros are millionths of the currency unit, so 2990000 is 2.99 in the CAD currency set
		// above.
		return 2990000L;
	}
}
