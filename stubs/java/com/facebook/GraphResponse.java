package com.facebook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Facebook SDK's GraphResponse (not rebuilt): the error, if any, and the
 * connection, whose response code is the Graph answer's HTTP status.
 */
public final class GraphResponse {

	private final FacebookRequestError error;
	private final HttpURLConnection connection;

	GraphResponse(FacebookRequestError error, final int statusCode) {
		this.error = error;
		try {
			// This connection is never opened and only reports the given status, while the real
			// response holds the connection the request actually used.
			this.connection = new HttpURLConnection(new URL("https://graph.facebook.com/me")) {
				@Override
				public int getResponseCode() {
					return statusCode;
				}

				@Override
				public void connect() throws IOException {
				}

				@Override
				public void disconnect() {
				}

				@Override
				public boolean usingProxy() {
					return false;
				}
			};
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public FacebookRequestError getError() {
		return error;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}
}
