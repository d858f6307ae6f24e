/*
 * Two groups of calls. The instance methods read package data, resources and the launcher through
 * the activity stored by init, so init must come first. The static getters take any Context and
 * need no setup. Every failed read is logged under the tag "AppHelp" and then swallowed, so no
 * getter throws.
 */
package com.syvitia.android.kingdomsmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Device and app facts for the game: the device information text, the Android id, the Wi-Fi MAC
 * and the IMEI, and the home-screen shortcut. The static getters return "" when a value cannot be
 * read, so native code always gets a string.
 */
public class AppHelp {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * Null until init; createShortCut and getCollectDeviceInfo dereference it and throw
	 * NullPointerException before then.
	 */
	private Activity m_activity = null;

	public void init(Activity activity) {
		m_activity = activity;
	}

	/**
	 * Asks the launcher for a shortcut to this activity, named after the app, with the launcher
	 * icon. "duplicate" false lets the launcher skip it when one exists already.
	 */
	public void createShortCut() {
		// Same component, action and category as the launcher's own entry, so tapping the shortcut
		// opens this activity just as a normal launch would.
		Intent launch = new Intent(m_activity, m_activity.getClass());
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, m_activity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(m_activity, R.drawable.ic_launcher));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra("duplicate", false);
		// Only a broadcast: whether a shortcut appears is up to the launcher, and nothing reports
		// back.
		m_activity.sendBroadcast(shortcut);
	}

	/**
	 * One "name=value" line each for the app version and the device: package, version name and
	 * code, brand, model, device, Android release and API level.
	 */
	public String getCollectDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		String packageName = m_activity.getPackageName();
		sb.append("package=").append(packageName).append('\n');
		// When the package info cannot be read, the two version lines are left out and the device
		// lines still follow.
		try {
			PackageInfo pi = m_activity.getPackageManager().getPackageInfo(packageName, 0);
			sb.append("versionName=").append(pi.versionName).append('\n');
			sb.append("versionCode=").append(pi.versionCode).append('\n');
		} catch (Exception e) {
			Log.e("AppHelp", "no package info: " + e);
		}
		sb.append("brand=").append(Build.BRAND).append('\n');
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("device=").append(Build.DEVICE).append('\n');
		sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
		// The last line has no trailing newline, unlike every line before it.
		sb.append("sdk=").append(Build.VERSION.SDK_INT);
		return sb.toString();
	}

	public static String getAid(Context context) {
		String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Settings.Secure.getString returns null when the setting is absent; that is mapped to ""
		// as well.
		return aid == null ? "" : aid;
	}

	public static String getLocalMacAddress(Context context) {
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// A missing Wi-Fi service or missing connection info throws here and lands in the
			// catch, which leaves mac null.
			mac = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			Log.e("AppHelp", "no Wi-Fi MAC: " + e);
		}
		return mac == null ? "" : mac;
	}

	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// This also throws when the telephony service is absent or the permission is missing;
			// either way imei stays null.
			imei = tm.getDeviceId();
		} catch (Exception e) {
			// Newer Android versions refuse it to apps.
			Log.e("AppHelp", "no IMEI: " + e);
		}
		return imei == null ? "" : imei;
	}
}
