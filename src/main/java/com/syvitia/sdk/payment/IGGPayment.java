/*
 * Construction starts billing setup asynchronously, and setup reports once through
 * onIGGPurchasePreparingFinished after setting available. pay checks available and orderOpen,
 * launches the store flow and reports start success at once. The store's callback either hands a
 * paid purchase to submit or closes the order as a store failure. submit posts the purchase to the
 * gateway and closes the order whatever the answer, then reports either finished or an IGG_GATEWAY
 * failure. orderOpen is the flag all three paths share.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.util.Log;

import com.google.payment.IabHelper;
import com.google.payment.Purchase;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Google Play in-app billing for the game. Billing is prepared once at construction; each paid
 * purchase is then delivered to the player's account through the IGG payment gateway. Only one
 * order is open at a time, from pay() until it is finished or failed.
 */
public class IGGPayment {
	private static final String TAG = "IGGPayment";

	/** Request code of the store's purchase screen. Its result reaches getIABHelper(). */
	public static final int PURCHASE_REQUEST_CODE = 10001;
	/** Gateway path that takes Google Play purchases. */
	private static final String GOOGLE_PLAY_GATEWAY = "google_play/submit.php";

	public interface IGGPurchaseListener {
		public void onIGGPurchasePreparingFinished(boolean isResult, String errorMsg);

		public void onIGGPurchaseStartingFinished(boolean isResult);

		public void onIGGPurchaseFinished(Purchase purchase, Boolean isSendComplete);

		public void onIGGPurchaseFailed(IGGPurchaseFailureType type, Purchase purchase);
	}

	public enum IGGPurchaseFailureType {
		/** The store did not charge the purchase. */
		IAB_PURCHASE,
		/** The player cancelled the purchase. */
		IAB_CANCELED,
		/** The purchase was paid, but the IGG payment gateway did not take it. */
		IGG_GATEWAY
	}

	private Activity activity;
	private String gameId;
	private String iggId;
	private IGGPurchaseListener listener;
	private IabHelper iabHelper;
	/**
	 * False until setup answers OK, and it stays false if setup fails, so every later pay is
	 * refused.
	 */
	private boolean available = false;
	/**
	 * Set by pay. Cleared on a store failure, or when the gateway answers, whether that answer is
	 * success or not.
	 */
	private boolean orderOpen = false;

	public IGGPayment(Activity activity, String gameId, String iggId, IGGPurchaseListener listener) {
		this.activity = activity;
		this.gameId = gameId;
		this.iggId = iggId;
		this.listener = listener;
		iabHelper = new IabHelper(activity);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(int response) {
				// Any response other than OK leaves billing unavailable. For example, a response
				// of 3 gives available false and the message "In-app billing set-up failed with
				// response 3".
				available = response == IabHelper.BILLING_RESPONSE_RESULT_OK;
				IGGPayment.this.listener.onIGGPurchasePreparingFinished(available,
						available ? "" : "In-app billing set-up failed with response " + response);
			}
		});
	}

	/**
	 * Applies to submits made after this call; an order already sent to the gateway keeps the id
	 * it was sent with.
	 */
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public boolean isAvailable() {
		return available;
	}

	public IabHelper getIABHelper() {
		return iabHelper;
	}

	/**
	 * Opens the store's purchase screen for the product. Reports false at once when billing is
	 * not prepared or an order is still open.
	 */
	public void pay(String sku) {
		if (!available || orderOpen) {
			listener.onIGGPurchaseStartingFinished(false);
			return;
		}
		// Marked open before the flow launches, so a second pay that arrives while the store
		// screen is showing is refused.
		orderOpen = true;
		iabHelper.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(int response, Purchase purchase) {
				if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
					// A paid purchase keeps the order open until the gateway answers, so no second
					// purchase can start in between.
					submit(purchase);
				} else {
					orderOpen = false;
					// Only USER_CANCELED maps to IAB_CANCELED; every other non-OK code becomes
					// IAB_PURCHASE.
					listener.onIGGPurchaseFailed(response == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED
							? IGGPurchaseFailureType.IAB_CANCELED : IGGPurchaseFailureType.IAB_PURCHASE, purchase);
				}
			}
		});
		// Reported right after the launch, before the player has chosen anything; true only means
		// the flow started.
		listener.onIGGPurchaseStartingFinished(true);
	}

	/** Hands a paid purchase to the gateway, which delivers it to the player on the game server. */
	private void submit(final Purchase purchase) {
		// The game id and IGG id come from construction or setGameId; the sku, order id and token
		// come from the store's purchase.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("g_id", gameId);
		params.put("m_id", iggId);
		params.put("sku", purchase.getSku());
		params.put("order_id", purchase.getOrderId());
		params.put("token", purchase.getToken());
		IGGGameDelegate gameDelegate = IGGSDK.sharedInstance().getGameDelegate();
		// With no game delegate, the server_id key is left out entirely.
		if (gameDelegate != null) {
			params.put("server_id", gameDelegate.getServerInfo().getServerId());
		}
		String URL = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_APP_IGG, GOOGLE_PLAY_GATEWAY);
		new IGGPaymentService().CGIRequest(URL, params, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject JSON, String responseString) {
				// Cleared before any listener runs, so a listener may call pay again at once for
				// the next purchase.
				orderOpen = false;
				// result["0"].return is "1" when the gateway has taken the order.
				if (error.isNone() && "1".equals(JSON.optString("return"))) {
					listener.onIGGPurchaseFinished(purchase, true);
				} else {
					// Reached on a transport error and also on any answer whose return is not "1".
					// A missing key gives "" from optString, so it fails too. The && short-circuit
					// means JSON is only read when no error occurred.
					Log.e(TAG, "Gateway did not take order " + purchase.getOrderId() + ": " + responseString);
					listener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY, purchase);
				}
			}
		});
	}
}
