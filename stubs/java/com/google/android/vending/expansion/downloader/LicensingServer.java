package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Google Play licensing server (not rebuilt, not reachable here), which the
 * downloader asks before it may fetch an expansion file. It refuses every request: no key,
 * setting or date makes it answer LICENSED.
 */
public class LicensingServer {
	public static final int LICENSED = 0x0;
	public static final int NOT_LICENSED = 0x1;

	public static int checkLicense(String packageName) {
		return NOT_LICENSED;
	}
}
