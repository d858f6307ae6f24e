/*
 * Registers the device with the GeTui push service for the signed-in account, keeping the IGG id
 * and registration id in IGGGeTuiPushStorageService. A single shared instance observes SDK value
 * changes. On any change it tears down: the device is unregistered on the server, storage is
 * cleared and the GeTui service is stopped. It then initializes again with the current session's
 * IGG id and a blank registration id. The isInitialized flag makes initialize and uninitialize
 * each act only once per cycle, so they must alternate to take effect.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.igexin.sdk.PushManager;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKObservior;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGMobileDeviceService;

/**
 * Push notification registration through GeTui, keeping the IGG id and registration id in local storage.
 */
public class IGGGeTuiPushNotification implements IIGGPushNotification,IGGSDKObservior {
	protected static final String TAG = "IGGGeTuiPushNotification";
	/**
	 * Created on the first sharedInstance call, so the observer registration in the constructor
	 * happens exactly once per process.
	 */
	private static IGGGeTuiPushNotification instance;
	private boolean isInitialized = false;
	private boolean isSupported =true;
	private boolean isReRegistration = false;
	
	//Singleton
	private IGGGeTuiPushNotification() {
		// Hooks this object into SDK value changes; from then on any key change triggers a full
		// re-registration.
		IGGSDK.sharedInstance().addValueObservor(this);
	}
	
	public static IGGGeTuiPushNotification sharedInstance() {
		if (instance == null) {
			instance = new IGGGeTuiPushNotification();
		} 
		
		return instance;
	}

	
	@Override
	public void SDKValueChanged(String key, String value) {
		Log.e(TAG, key+"=>"+value);
		// Set before tearing down so the following initialize blanks the stored registration id
		// even when uninitialize found nothing initialized.
		isReRegistration = true;
		uninitialize();
		isInitialized = false;
		// Uses the current session's IGG id, so a session must exist whenever an SDK value
		// changes.
		sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId());
	}
	//Whether to support pushing
	@Override
	public boolean isSupported() {
		return isSupported;
	}
	//Set iggID, clear registration id on re-registration and register to GeTui
	@Override
	public IIGGPushNotification initialize(String IGGID) {
		if (!this.isInitialized) {
			this.isInitialized = true;
			IGGGeTuiPushStorageService storageService = new IGGGeTuiPushStorageService(IGGSDK.sharedInstance().getApplication());
			String currentSaveIGGId = storageService.currentIGGId();
			// Writes only when the id differs from the stored one, which avoids a storage write on
			// repeated registrations of the same account.
			if(!IGGID.equals(currentSaveIGGId)){
				storageService.setIGGId(IGGID);
			}
			// The flag is consumed here, so only the first initialize after a value change clears
			// the registration id.
			if(isReRegistration){
				isReRegistration = false;
				storageService.setRegId("");
			}
			
			//Register to GeTui push notification server
			PushManager.getInstance().initialize(IGGSDK.sharedInstance().getApplication());
			Log.i(TAG, "GeTui server has registered");
		}
		
		return this;
	}
	//Unregister the device and stop the GeTui service
	@Override
	public void uninitialize() {
		if (this.isInitialized) {
			final IGGGeTuiPushStorageService storageService = new IGGGeTuiPushStorageService(IGGSDK.sharedInstance().getApplication());
			// Read before the storage is cleared below, so the server unregistration still
			// receives the old id.
			String registrationId = storageService.currentRegId();
			IGGMobileDeviceService iGGMobileDeviceService = new IGGMobileDeviceService();
			// Runs asynchronously; storage clearing and stopping the service below do not wait for
			// it, and its outcome is only logged.
			iGGMobileDeviceService.unregisterDevice(registrationId, new IGGMobileDeviceService.DeviceRegistrationListener(){
				@Override
				public void onDeviceRegistrationFinished(IGGError error) {
					if(error.isNone()){
						Log.i(TAG, "GeTui uninitialize notification server successfully");
					}else{
						Log.e(TAG, "GeTui uninitialize notification server  failed");
					}
				}
				
			});
			
			storageService.setIGGId("");
			storageService.setRegId("");
			PushManager.getInstance().stopService(IGGSDK.sharedInstance().getApplication());
			this.isInitialized = false;
		}
	}

	@Override
	public void onDestroy() {
		
	}
	
}
