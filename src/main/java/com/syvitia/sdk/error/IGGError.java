/*
 * Callers first branch on isNone or isOccurred, then on getType when a local failure must be told
 * apart from a server one. The cause, description and server data are passed along unchanged.
 */
package com.syvitia.sdk.error;

/**
 * Result of an SDK operation: NONE for success, SYSTEM for a local failure (network, parsing),
 * REMOTE for a bad answer from the server and BUSINESS for an error code the server returned.
 */
public class IGGError {

	/**
	 * NONE is the only success value.
	 */
	public enum Type {
		NONE, SYSTEM, REMOTE, BUSINESS
	}

	private Type type;

	private Exception original;

	/** The description given to the factory, if any. */
	public String addtionalDescription;

	/** The server's JSON for business errors. */
	public Object userData;

	/**
	 * Private, so every instance comes from a factory. NoneError and the one-argument factories
	 * leave the description and userData null.
	 */
	private IGGError(Type type, Exception original, String description, Object userData) {
		this.type = type;
		this.original = original;
		this.addtionalDescription = description;
		this.userData = userData;
	}

	public static IGGError NoneError() {
		return new IGGError(Type.NONE, null, null, null);
	}

	public static IGGError systemError(Exception e) {
		return new IGGError(Type.SYSTEM, e, null, null);
	}

	public static IGGError remoteError(Exception e) {
		return new IGGError(Type.REMOTE, e, null, null);
	}

	public static IGGError remoteError(Exception e, String description) {
		return new IGGError(Type.REMOTE, e, description, null);
	}

	public static IGGError businessError(Exception e) {
		return new IGGError(Type.BUSINESS, e, null, null);
	}

	public static IGGError businessError(Exception e, String description) {
		return new IGGError(Type.BUSINESS, e, description, null);
	}

	/**
	 * The only factory that fills userData; every other factory leaves it null.
	 */
	public static IGGError businessError(Exception e, String description, Object json) {
		return new IGGError(Type.BUSINESS, e, description, json);
	}

	public boolean isNone() {
		return type == Type.NONE;
	}

	/**
	 * Exactly !isNone, so SYSTEM, REMOTE and BUSINESS each count as occurred.
	 */
	public boolean isOccurred() {
		return !isNone();
	}

	public Type getType() {
		return type;
	}

	/** The exception behind the error, or null. */
	public Exception getOriginal() {
		return original;
	}
}
