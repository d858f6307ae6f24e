/*
 * A single callback that takes the changed key's name and its new value as text.
 */
package com.syvitia.sdk;

/**
 * Told by IGGSDK when one of its values changes, e.g. ("gameId", newGameId).
 */
public interface IGGSDKObservior {
	void SDKValueChanged(String keyPath, String newValue);
}
