/*
 * encode uses NO_WRAP, so its output carries no line breaks or trailing newline. decode uses the
 * DEFAULT flags with the standard alphabet.
 */
package com.syvitia.util;

/**
 * Base64 without line breaks, on byte arrays.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	/** Throws IllegalArgumentException for text that is not Base64. */
	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
