/*
 * A lazily created singleton with no fields.
 */
package com.syvitia.sdk;

/**
 * Profile of the application the SDK runs in. IGGSDK.initialize initialises it first, before the
 * message center and the device id detection.
 */
public class IGGAppProfile {

	private static IGGAppProfile instance;

	private IGGAppProfile() {
	}

	/**
	 * Synchronized, so that two threads calling it for the first time never create two instances.
	 */
	public synchronized static IGGAppProfile sharedInstance() {
		if (instance == null) {
			instance = new IGGAppProfile();
		}
		return instance;
	}

	public void initialize() {
		// Nothing in this program reads a profile value, so there is nothing to set up here.
	}
}
