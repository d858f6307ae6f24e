/*
 * A single mutable field. IGGPayment puts this id into the gateway parameters when it submits a
 * purchase, so an id never set goes in as null.
 */
package com.syvitia.sdk.bean;

/**
 * The game server the game reports through IGGGameDelegate.
 */
public class IGGServerInfo {

	private String serverId;

	/** Null until setServerId is called. */
	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
