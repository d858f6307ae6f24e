/*
 * Callers get the implementation only through getCurrent and subclasses supply the two abstract
 * methods. Because getCurrent returns the GCM singleton, every caller shares its registration
 * state.
 */
package com.syvitia.sdk.push;

/**
 * Registration of this device for the push service, for one IGG id.
 */
public abstract class IGGPushNotification {

	/**
	 * The push service of this build: Google Cloud Messaging. The object is the same for the
	 * whole process.
	 */
	public synchronized static IGGPushNotification getCurrent() {
		return IGGGCMPushNotification.sharedInstance();
	}

	/** Whether push can be used here. */
	public abstract boolean isSupported();

	/** Registers the device for push to the given IGG id, and returns this object. */
	public abstract IGGPushNotification initialize(String IGGID);
}
