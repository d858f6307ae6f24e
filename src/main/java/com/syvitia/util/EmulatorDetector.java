/*
 * Works as a builder: with makes a fresh detector, addPackageName and setDebug configure it in any
 * order, and detect runs the checks and calls the listener exactly once. The checks stop at the
 * first hit, so the file probes and package lookups are skipped once an earlier check finds an
 * emulator. Nothing is cached, and each detect repeats every check.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the app runs on an Android emulator, from three kinds of signs: the build values
 * emulator images carry, the QEMU files they ship, and installed packages of emulator products
 * added by the caller. detect reports on the calling thread.
 */
public class EmulatorDetector {

	private static final String TAG = "EmulatorDetector";

	public interface OnEmulatorDetectorListener {
		void onResult(boolean isEmulator);
	}

	private static final String[] QEMU_FILES = {
			"/dev/socket/qemud",
			"/dev/qemu_pipe",
			"/system/lib/libc_malloc_debug_qemu.so",
			"/sys/qemu_trace",
			"/system/bin/qemu-props" };

	private Context context;

	/**
	 * Checked in the order added. A duplicate only repeats a lookup that already failed.
	 */
	private List<String> packageNames = new ArrayList<String>();

	/**
	 * False by default, so nothing is logged unless setDebug(true) is called.
	 */
	private boolean debug;

	private EmulatorDetector(Context context) {
		this.context = context;
	}

	public static EmulatorDetector with(Context context) {
		return new EmulatorDetector(context);
	}

	/** An installed package of this name counts as a sign of an emulator. */
	public EmulatorDetector addPackageName(String packageName) {
		packageNames.add(packageName);
		return this;
	}

	/** Logs each check's result. */
	public EmulatorDetector setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public void detect(OnEmulatorDetectorListener listener) {
		// The || short-circuits: a build whose HARDWARE is "goldfish" returns true without
		// touching the file system or the package manager.
		boolean isEmulator = checkBuild() || checkFiles() || checkPackages();
		log("emulator: " + isEmulator);
		listener.onResult(isEmulator);
	}

	private boolean checkBuild() {
		// Any single match is enough, except BRAND and DEVICE, which must both start with
		// "generic" to count.
		boolean result = Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| Build.PRODUCT.equals("sdk")
				|| Build.PRODUCT.equals("google_sdk")
				|| Build.PRODUCT.startsWith("sdk_")
				|| Build.PRODUCT.equals("vbox86p")
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu")
				|| Build.HARDWARE.equals("vbox86");
		// Logs the tested values so a wrong answer can be traced to the device's build fields.
		log("build (" + Build.FINGERPRINT + ", " + Build.MODEL + ", " + Build.HARDWARE + "): " + result);
		return result;
	}

	private boolean checkFiles() {
		for (String path : QEMU_FILES) {
			// exists() also gives false when the path cannot be checked, so an unreachable file
			// counts as absent.
			if (new File(path).exists()) {
				log("file " + path + ": true");
				return true;
			}
		}
		log("files: false");
		return false;
	}

	private boolean checkPackages() {
		PackageManager packageManager = context.getPackageManager();
		for (String packageName : packageNames) {
			try {
				// Flags of 0 make this a pure existence test; the returned info is ignored.
				packageManager.getPackageInfo(packageName, 0);
				log("package " + packageName + ": true");
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// Not installed.
			}
		}
		log("packages: false");
		return false;
	}

	/**
	 * Every check logs through here, so with debug off nothing at all is logged.
	 */
	private void log(String message) {
		if (debug) {
			Log.d(TAG, message);
		}
	}
}
