/*
 * Stateless static helpers that read device, network and package facts for other SDK code. Most
 * run synchronously on the caller's thread with the context passed in. getAdvertisingId alone is
 * asynchronous: it takes its context from the SDK singleton and answers through a listener. The
 * two identifier getters pass raw platform values through filter classes before returning them.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.IGGSDK;

/**
 * Facts about the device and the app for the SDK.
 */
public class DeviceUtil {

	private static final String TAG = "DeviceUtil";

	/**
	 * The callback always runs on the main thread, even when the lookup failed.
	 */
	public interface getAdvertisingIdListener {
		/** AdId is null when no advertising id could be read. */
		void onRequestFinished(String AdId);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is not connected, for example one still connecting, counts as
		// offline.
		return info != null && info.isConnected();
	}

	/** The Android id, "" when it is black-listed, null when the device has none. */
	public static String getFilterAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return FilterAndroidId.filterIsInvalidAndroidId(androidId);
	}

	/** The Wi-Fi MAC address, "" when it is black-listed, null when there is none. */
	public static String getFilterLocalMacAddress(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service or missing connection info both give null before filtering, and
		// the MAC filter returns null unchanged.
		WifiInfo info = manager == null ? null : manager.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return FilterMacAddress.filterIsInvalidMacAdress(mac);
	}

	/**
	 * Reads the Google advertising id on a worker thread, as Google Play services requires, and
	 * hands it to the listener on the main thread.
	 */
	public static void getAdvertisingId(final getAdvertisingIdListener listener) {
		final Context context = IGGSDK.sharedInstance().getApplication();
		// Created on the calling thread but bound to the main looper, so the result is posted to
		// the main thread wherever this was called from.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String adId = null;
				try {
					adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				} catch (Exception e) {
					Log.w(TAG, "advertising id unavailable: " + e);
				}
				// An effectively final copy is needed so the posted Runnable can use the value.
				final String result = adId;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRequestFinished(result);
					}
				});
			}
		}, "advertising id").start();
	}

	/** The app's versionName, "" when the package info cannot be read. */
	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionName itself can be null when the package declares none.
		return info == null ? "" : info.versionName;
	}

	/** The app's versionCode, 0 when the package info cannot be read. */
	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** The screen size in pixels, e.g. "1080x1920". */
	public static String getDeviceDisplay(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Values follow the current orientation, so the same screen gives "1920x1080" in
		// landscape.
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	/** The type of the active network, e.g. "WIFI" or "MOBILE"; "NONE" without one. */
	public static String getNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Uses the same connected test as isNetworkConnected, so both agree on when there is no
		// network.
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getTypeName();
	}

	/**
	 * Looks up this app's own package with no flags. A missing package gives null, which both
	 * version getters turn into their defaults.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
