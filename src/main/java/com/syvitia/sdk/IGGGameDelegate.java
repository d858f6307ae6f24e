/*
 * Two getters with no arguments; the game returns its current character and server each time they
 * are called.
 */
package com.syvitia.sdk;

import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

/**
 * Set by the game: tells the SDK the current player character and game server.
 */
public interface IGGGameDelegate {
	IGGCharacter getCharacter();

	IGGServerInfo getServerInfo();
}
