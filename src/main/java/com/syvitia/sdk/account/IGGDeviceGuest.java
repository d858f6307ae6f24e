/*
 * The register id is read once, when the guest is constructed, so that object does not see a later
 * change.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDK;

/**
 * The device as a guest of the IGG account server, known by the SDK's device register id.
 */
public class IGGDeviceGuest {

	private String deviceId;

	public IGGDeviceGuest() {
		deviceId = IGGSDK.sharedInstance().getDeviceRegisterId();
	}

	public String getDeviceId() {
		return deviceId;
	}
}
