/*
 * Write-only holder: three string fields with setters and no getters, each null until set. display
 * is kept as text, not as a boolean.
 */
package com.syvitia.sdk.bean;

/**
 * A push message as broadcast to IGGNotificationMessageCenter: text, message id and display flag.
 */
public class PushCommonMessageInfo {

	private String message;

	private String mqId;

	private String display;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMqId(String mqId) {
		this.mqId = mqId;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
}
