/*
 * Hashes the string's UTF-8 bytes and writes each of the 16 digest bytes as two upper-case hex
 * digits, giving 32 characters.
 */
package com.syvitia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string, as upper-case hex.
 */
public class MD5 {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public String getMD5ofStr(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5.
			throw new IllegalStateException(e);
		}
		byte[] bytes = digest.digest(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The masks undo sign extension: byte 0xAB is -85, and (-85 >> 4) & 0x0f is 10, giving
			// 'A'; -85 & 0x0f is 11, giving 'B'.
			hex.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return hex.toString();
	}
}
