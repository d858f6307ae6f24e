// Stand-in for Google Play in-app billing's IAB helper (not rebuilt). The Play store answers
// UNPAID: a purchase flow that the person confirms ends not paid, one they cancel ends cancelled.
// Only a test's own call to payNextPurchase() makes the store charge the next purchase flow.
package com.google.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	/** Play billing response codes. */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	/** The purchase screen of the store, started for a result. */
	public static final String ACTION_PURCHASE = "com.google.payment.PURCHASE";
	public static final String EXTRA_SKU = "sku";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(int response);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(int response, Purchase purchase);
	}

	private static boolean payNext = false;
	private static int orders = 0;

	private final Context context;
	private int requestCode;
	private String sku;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context) {
		this.context = context;
	}

	/** For tests only: the store charges the next purchase flow that ends. */
	public static void payNextPurchase() {
		payNext = true;
	}

	/** Connects to the store; the answer comes on the main thread. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Always answers OK without binding to any billing service, whereas Google's IabHelper
		// binds to the Play billing service and reports billing unavailable when it finds none.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(BILLING_RESPONSE_RESULT_OK);
			}
		});
	}

	/** Opens the store's purchase screen; its result must be handed to handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		this.sku = sku;
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
	}

	/**
	 * Ends the open purchase flow with the purchase screen's result: cancelled, or paid when the
	 * store was told to charge it, else not paid. False when the result is not for that flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != this.requestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		boolean paid = payNext;
		payNext = false;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
		} else if (paid) {
			orders++;
			listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_OK,
					new Purchase(sku, "GPA.0000-" + orders, context.getPackageName() + "." + sku + "." + orders));
		} else {
			listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_ERROR, null);
		}
		return true;
	}
}
