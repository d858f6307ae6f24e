/*
 * Dispatches push messages that arrive as an app-scoped broadcast to listeners keyed by business
 * type. init must run first: it creates the listener map and registers the receiver, and listeners
 * added before init are silently dropped. Each broadcast becomes a PushCommonMessageInfo built
 * from the "msg", "m_qid" and "m_display" extras. The "m_crm" payload goes only to the CRM
 * listener, and only when that payload is non-empty.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.PushCommonMessageInfo;

import java.util.HashMap;
import java.util.Map;

public class IGGNotificationMessageCenter {

	private static final String TAG = "IGGNotificationCenter";

	/**
	 * Kept from init and used for the single receiver registration.
	 */
	private Context context;

	private static IGGNotificationMessageCenter instance;
	
	//Message listeners by business type
	private Map<IGGSDKConstant.PushMessageBusinessType,IGGPushMesageListener> listeners;

	//custom broadcast action
	public static final String ACTION_CODE_RECEIVER = "action.IGGNotification_message_rceiver";

	//permission a sender needs (after the package name); the app's manifest declares it signature-level
	public static final String PERMISSION_CODE_RECEIVER = ".permission.IGG_NOTIFICATION_MESSAGE";

	/**
	 * One receiver per center; the ifReg flag keeps it from being registered twice.
	 */
	BroadcastCodeReceiver receiver = new BroadcastCodeReceiver();

	private boolean ifReg;

	public static IGGNotificationMessageCenter sharedInstance() {
		if (instance == null) {
			instance = new IGGNotificationMessageCenter();
		}
		return instance;
	}
	
	//Initialize the listener container and register the broadcast receiver
	public void init(Context context){
		// A fresh map on every init call, so calling init again discards all listeners added
		// earlier.
		listeners = new HashMap<IGGSDKConstant.PushMessageBusinessType, IGGNotificationMessageCenter.IGGPushMesageListener>();
		this.context = context;
		registerReceiver();
	}
	
	//Add message listeners (such as CRM type) to the message container
	public void addPushMessageLister(IGGSDKConstant.PushMessageBusinessType type,IGGPushMesageListener listener){
		// Ignored until init has created the map; a second listener for the same type replaces the
		// first.
		if(listeners!=null){
			listeners.put(type, listener);
		}
	}
	
	public boolean isReg(){
		return ifReg;
	}
	
	//register broadcast to receive push messages
	private void registerReceiver(){
		// The guard keeps a repeated init from registering the same receiver again with a new
		// context.
		if (!ifReg) {
			Log.i(TAG, "registerReceiver");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_CODE_RECEIVER);
			// Delivery requires the sender to hold the package name plus the suffix, so package p
			// needs p.permission.IGG_NOTIFICATION_MESSAGE; the null handler runs onReceive on the
			// main thread.
			context.registerReceiver(receiver, filter, context.getPackageName() + PERMISSION_CODE_RECEIVER, null);
			ifReg = true;
		}

	}

	// message listener interface,notify to application layer changes.
	public interface IGGPushMesageListener {			
		/**
		 * Called with the parsed info and the raw CRM payload string.
		 */
		void handleMessage(PushCommonMessageInfo messageInfo, String message);
	}
	
	

	// Broadcast receiver to get push messages
	public class BroadcastCodeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "BroadcastCodeReceiver");
			Bundle bundle = intent.getExtras();
			PushCommonMessageInfo info = new PushCommonMessageInfo();
			info.setMessage(intent.getExtras().getString("msg"));
			info.setMqId(intent.getExtras().getString("m_qid"));
			info.setDisplay(intent.getExtras().getString("m_display"));
			// Only this extra decides dispatch; the info fields may be null if their extras are
			// absent.
			String message = bundle.getString("m_crm");
			// The map holds at most one listener per type, so the CRM listener is called at most
			// once per broadcast. Other registered types are never called.
			for(IGGSDKConstant.PushMessageBusinessType type : listeners.keySet()){
				if(type == IGGSDKConstant.PushMessageBusinessType.CRM){
					if(message!=null&&!message.equals(""))
						listeners.get(IGGSDKConstant.PushMessageBusinessType.CRM).handleMessage(info, message);
				}
			}
		}

	}

}
