package com.ralrotec.justaddtext.util;

import android.content.Context;

import com.a.a.a.a.m;
import com.google.analytics.tracking.android.ap;
import com.google.analytics.tracking.android.br;
import com.google.analytics.tracking.android.bt;
import com.google.analytics.tracking.android.bv;

public class Analytics {
	public static void trackEvent(Context context, String category, String action,
			String label, Long value) { 
		ap.a(context)
				.a("UA-00000000-0")
				.a(category, action, label, value);
	}
	
	public static br createTransaction(m iapPurchase) {
		long tId = getTransactionId();

		br t = new bt(iapPurchase.b(), tId)
				.a("In-App Store")
				.a(0L)
				.b(0L)
				.b("CAD")
				.a();
		t.a(new bv(iapPurchase.c(), "Pro Upgrade", tId, 1L)
				.a("App Upgrade")
				.a());
		
		return t;
	}
	
	private static long getTransactionId() {
		return 2990000L;
	}
}
