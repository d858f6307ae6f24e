/*
 * A single-method callback: the delegate receives a runnable and decides when to run it after its
 * permission request.
 */
package com.syvitia.sdk;

/**
 * Set by the game: obtains the permissions the SDK needs to read device ids, then runs the
 * runnable so the SDK can go on.
 */
public interface IGGDevicePermissionsDelegate {
	void requestDeviceIdPermissions(Runnable runnable);
}
