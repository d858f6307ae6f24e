/*
 * Bridges the game's native purchase requests to the IGG payment SDK and reports each outcome back
 * through jniCallback.onBuyProduct as an integer code. init stores the calling col instance and
 * creates the shared helper. requestProducts then runs Initialize on the UI thread, which builds
 * the payment manager, registers its listener and loads the product price list. requestBuyProduct
 * records one pending product id in a static field and posts buyProduct to the UI thread. The
 * listener callbacks report the result and reset that field to 0, and each successful purchase is
 * also reported as an AdWords conversion with its loaded price.
 */
package com;

import android.content.Intent;
import android.util.Log;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.payment.Purchase;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.sdk.service.IGGService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductHelper {
	protected IGGPayment paymentManager = null;
	/**
	 * Set only by the preparing callback on success; until then buyProduct rejects every purchase
	 * with code 4.
	 */
	private boolean paymentReady = false;
	public static final String TAG = "ProductDemoActivity";
	
	private static col GameInstance = null;
	static ProductHelper s_Instance = null;
	/**
	 * Pending product id shared by the request path and the listener callbacks; 0 means no
	 * purchase is outstanding.
	 */
	static long s_nProductID = 0;
	static String s_strServer;
	
	/**
	 * Calling again replaces the col instance but keeps the first helper, so the payment manager
	 * and ready flag survive.
	 */
	public static ProductHelper init(col callingGame)
	{
		GameInstance = callingGame;
		if(s_Instance == null)
		{
			s_Instance = new ProductHelper();	
		}
		return s_Instance;
		
	}
	static void requestBuyProduct(long _nProductID, String _strServer)
	{
		try
		{
			// A new request while one is pending reports the old id with code 3 before replacing
			// it, so the game hears back about every id it asked for.
			if (s_nProductID != 0) {
				jniCallback jniCall = GameInstance.getJniCall();
				jniCall.onBuyProduct(3, s_nProductID);
				s_nProductID = 0;
			}

			s_nProductID = _nProductID;
			s_strServer = _strServer;
			// The runnable reads the static fields when it runs, not when posted, so it buys
			// whatever id is pending at that moment.
			GameInstance.runOnUiThread(new Runnable() {
				public void run() {
					s_Instance.buyProduct(s_nProductID, s_strServer);
				}
			});
		}
		catch(Exception e)
		{
			Log.e(TAG,e.getMessage());
		}
	}
	static void requestProducts()
	{
		GameInstance.runOnUiThread(new Runnable() {
            public void run() {
                s_Instance.Initialize();
            }
        });
	}

	void buyProduct(long _nProductID, String _strServer)
	{
		try
		{
			// Code 4 when preparation has not succeeded; the pending id is cleared so the next
			// request is not reported as superseded.
			if(!paymentReady)
			{
				jniCallback jniCall = GameInstance.getJniCall();
				jniCall.onBuyProduct(4, s_nProductID);
				s_nProductID = 0;
			}
			else
			{
				col.GameDelegate gameDelegate = GameInstance.getGameDelegate();
				if (gameDelegate != null){
					// The server id is handed to the delegate before pay, so it is already set
					// when the purchase starts.
					gameDelegate.setServerId(_strServer);
				}
				paymentManager.pay(Long.toString(_nProductID));
			}
			
			
		}
		catch(Exception e)
		{
			Log.e(TAG,e.getMessage());
		}
	}
	
	
	void Initialize() {
		// Later calls only refresh the game id; the listener and the product list are set up once,
		// on the first call.
		if(paymentManager!=null){
			paymentManager.setGameId(IGGSDK.sharedInstance().getGameId());
		}else{
		paymentManager = new IGGPayment(
				GameInstance,
				IGGSDK.sharedInstance().getGameId(),
				IGGAccountSession.currentSession.getIGGId(),
				new IGGPayment.IGGPurchaseListener() {
					@Override
					public void onIGGPurchasePreparingFinished(boolean isResult, String errorMsg) {
						// Result of preparing IGGPayment
						Log.d(TAG, "onIGGPurchasePreparingFinished with " + Boolean.toString(isResult));
						if (!isResult) {
							Log.d(TAG, "onIGGPurchasePreparingFinished error: " + errorMsg);
						}
						else{
							paymentReady = true;
						}
					}

					@Override
					public void onIGGPurchaseStartingFinished(boolean isResult) {
						// Result of starting a purchase with pay()
						if (!isResult){
							try
							{
								Log.d(TAG, "Last order in progress, please try again later");
								jniCallback jniCall = GameInstance.getJniCall();
								jniCall.onBuyProduct(1, s_nProductID);
								s_nProductID = 0;	
							}
							catch(Exception e)
							{
								Log.e(TAG,e.getMessage());
							}						
						}	
					}

					@Override
					public void onIGGPurchaseFinished(Purchase purchase,
							Boolean isSendComplete) {
						// A purchase started with pay() finished successfully
						try { 
							Log.d(TAG, "Payment succeeded");
							jniCallback jniCall = GameInstance.getJniCall();
							onBuySuc(purchase.getSku());
							// Success reports the id parsed from the SKU rather than s_nProductID,
							// so the SKU has to be a decimal number for the code-0 callback to be
							// sent.
							jniCall.onBuyProduct(0, Long.parseLong(purchase.getSku()));
							s_nProductID = 0;
						} catch (Exception e) {
							Log.e(TAG,e.getMessage());
						}
					}

					@Override
					public void onIGGPurchaseFailed(
							IGGPayment.IGGPurchaseFailureType type, Purchase purchase) {
						// A purchase started with pay() failed
						try { 
						// Codes: 2 for a gateway failure after the store purchase, 5 for a store
						// purchase failure, 6 for a user cancel; any other type reports nothing
						// and leaves the id pending.
						if (type == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
							Log.d(TAG,"Succeeded to make a purchase, but failed on the communication with IGG Payment Gateway");
							jniCallback jniCall = GameInstance.getJniCall();
							jniCall.onBuyProduct(2, s_nProductID);
							s_nProductID = 0;
						} else if (type == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
							Log.d(TAG,"Failed to make a purchase");
							jniCallback jniCall = GameInstance.getJniCall();
							jniCall.onBuyProduct(5, s_nProductID);
							s_nProductID = 0;
						} else if (type == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
							Log.d(TAG,"User cancels the purchase");
							jniCallback jniCall = GameInstance.getJniCall();
							jniCall.onBuyProduct(6, s_nProductID);
							s_nProductID = 0;
						}
						} catch (Exception e) {
							Log.e(TAG,e.getMessage());
						}
					}
				});
		
		loadProducts();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try { 
			Log.d("PayActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data.getExtras());
			// Results reach the in-app billing helper only when the payment manager reports itself
			// available; a false return is only logged.
			if (paymentManager.isAvailable()) {
				if (!paymentManager.getIABHelper().handleActivityResult(requestCode, resultCode, data)) {
					Log.d(TAG,"the failed verification ");
				}
			}
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
		}
	}

	
	/**
	 * One product's id and display price, as read by loadProducts.
	 */
	public class ItemProduct
	{
		public String id;
		public String strPrice;
	}
	 ArrayList<ItemProduct> products;
	
	public void loadProducts(){
		String URL = IGGURLHelper.getProductAPI()+"?g_id="+"YOUR_GAME_ID"+"&p_name="+"android"+"&simplify=2";
        new IGGPaymentService().getRequest(URL, null, new IGGService.GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode, String result) {
	            if (!error.isOccurred()) {
	            	// The list is replaced only when the request succeeds; on error the previous
	            	// list is kept.
	            	products = new ArrayList<ItemProduct>();
	            
	            	JSONObject JSON;
					try {
						JSON = new JSONObject(result);
						Iterator iter = JSON.keys();
						 while (iter.hasNext()) {
							 	ItemProduct item = new ItemProduct();
						        item.id = (String) iter.next();
						        // Each key is a product id and its value is split on ":" with the
						        // second piece kept as the price, e.g. "x:4.99" gives "4.99".
						        item.strPrice = JSON.getString(item.id).split(":")[1];
						        products.add(item);
						    }
					} catch (JSONException e) {
						e.printStackTrace();
					}
	                                                
	             }
	        }
        });
	}
	
	/**
	 * Linear search of the loaded list for the SKU; a conversion is reported only when a matching
	 * price was found.
	 */
	public void onBuySuc(String productId) {
		try {
			String strPrice = null;
			for (int i = 0; i < products.size(); i++) {
				ItemProduct item = products.get(i);
				if (item.id.equals(productId)) {
					strPrice = item.strPrice;
					break;
				}
			}
			if (strPrice != null) {
                AdWordsConversionReporter.reportWithConversionId(GameInstance.getApplicationContext(),
                        "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", strPrice, true);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

}
