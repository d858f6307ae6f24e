/*
 * One static call opens a connection, checks the status, reads the whole body into memory and
 * always disconnects.
 */
package com.syvitia.android.kingdomsmobile;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP helper. Call it off the UI thread.
 */
public class NetTool {
	/**
	 * In milliseconds, so 15 s, applied to connecting and separately to each read wait.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * GETs the full url (query included) and returns the body as UTF-8 text. Returns null when the
	 * request fails or the status is not 2xx.
	 */
	public static String executeHttpGet(String strUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.e("NetTool", "GET " + strUrl + " status " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded once, at the end, so a character split across two 4096-byte
			// reads still decodes whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e("NetTool", "GET " + strUrl + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
