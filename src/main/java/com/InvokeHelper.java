/*
 * Connects the game's native code to Android: it declares native callbacks and provides static
 * helpers that the native side calls for device details, URL opening, dialogs, the kernel version
 * and the expansion (OBB) file path. Dialog buttons report back through the native
 * onMessageBoxText and onMessageBoxOK, sending the typed text first and then the button index.
 * init must run before getDeviceID, getMacAddress and GetGameVersion, which read GameInstance. The
 * dialogs instead use col.s_Instance, and the OBB helpers use col.getContext(). getMainObbPath
 * builds the path once and caches it in a static field.
 */
package com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.vending.expansion.downloader.Constants;
import com.syvitia.android.kingdomsmobile.PreferencesUtils;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.android.kingdomsmobile.url;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InvokeHelper {

	/**
	 * Stays empty until getMainObbPath builds the path, and then holds the full file path.
	 */
	static String m_strObbPath = "";
	/**
	 * A single instance is reused by every dialog, so each call to Init overwrites the previous
	 * title, text and buttons.
	 */
	static DialogMessage mDialogMessage = new DialogMessage();
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, and
	 * runnables posted to it run on that thread.
	 */
	static Handler msgHandler = new Handler();

	static class DialogMessage {
		public String Title;
		public String Text;
		public String[] Buttons;
		/**
		 * Only ShowInputBox sets this. While it is set, onButtonClick sends the editor's text
		 * before the button index.
		 */
		public EditText TextEditor = null;

		public DialogMessage() {
		}

		public void Init(String title, String text, String[] buttons) {
			Title = title;
			Text = text;
			Buttons = buttons;
		}

		void onButtonClick(final int index) {

			if (TextEditor != null) {
				onMessageBoxText(TextEditor.getText().toString());
			}
			onMessageBoxOK(index);

		}

		/**
		 * The button index maps to the dialog slot: 0 is positive, 1 is neutral and 2 is negative.
		 * Entries past the third are ignored. Because setCancelable(false) is set, the back key
		 * does not dismiss the dialog.
		 */
		public android.app.AlertDialog.Builder CreateBuilder() {

			android.app.AlertDialog.Builder b = new AlertDialog.Builder(col.s_Instance)
					.setTitle(Title).setMessage(Text).setCancelable(false);

			if (Buttons.length >= 1) {

				b = b.setPositiveButton(Buttons[0],
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialogInterface, int i) {

								onButtonClick(0);

							}

						});

			}

			if (Buttons.length >= 2) {

				b = b.setNeutralButton(Buttons[1],
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialogInterface, int i) {

								onButtonClick(1);

							}

						});

			}

			if (Buttons.length >= 3) {

				b = b.setNegativeButton(Buttons[2],
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialogInterface, int i) {

								onButtonClick(2);

							}

						});

			}

			return b;

		}

		public void ShowMessageBox() {

			CreateBuilder().create().show();

		}

		/**
		 * The editor is prefilled with the given text and the soft keyboard is requested only
		 * after the dialog is shown and the editor has focus.
		 */
		public void ShowInputBox(String text) {

			android.app.AlertDialog.Builder b = CreateBuilder();

			TextEditor = new EditText(col.s_Instance);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			TextEditor.setLayoutParams(lp);

			TextEditor.setText(text);

			b.setView(TextEditor);

			AlertDialog ad = b.create();

			ad.show();

			TextEditor.requestFocus();

			InputMethodManager imm = (InputMethodManager) col.s_Instance
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.showSoftInput(TextEditor, 0);

		}

	}

	/**
	 * The current time in milliseconds as a decimal string, fixed when the class initializes. It
	 * changes with each process start, and both getKey and getGuest return values derived from it.
	 */
	public static String Key = String.valueOf(System.currentTimeMillis());



	public static col GameInstance;

	public static void init(col activity) {

		GameInstance = activity;

	}

	/**
	 * Returns "" before init is called. It returns null when there is no telephony service or when
	 * getDeviceId throws.
	 */
	public static String getDeviceID() {

		if (GameInstance == null) {
			return "";
		}

		String deviceId = null;

		TelephonyManager telephonyManager = (TelephonyManager) GameInstance
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {

			try {

				deviceId = telephonyManager.getDeviceId();

			} catch (Exception e) {

				e.printStackTrace();

			}

		}

		return deviceId;

	}

	/**
	 * Returns "" before init is called. It returns null when there is no Wi-Fi service or when the
	 * lookup throws, including a null connection info, which is caught inside the try.
	 */
	public static String getMacAddress() {

		if (GameInstance == null) {
			return "";
		}

		String mac = null;

		WifiManager wifi = (WifiManager) GameInstance
				.getSystemService(Context.WIFI_SERVICE);

		if (wifi != null) {

			try {

				WifiInfo info = wifi.getConnectionInfo();

				mac = info.getMacAddress();

			} catch (Exception e) {

				e.printStackTrace();

			}

		}

		System.out.println("****mac:***********");

		System.out.println(mac);

		return mac;

	}

	/**
	 * The MAC string may be null or empty here. The result also depends on Key, so it differs
	 * between process runs.
	 */
	public static String getGuest() {

		String mac = getMacAddress();

		String guest = Tool.getEncryptionKey(mac, Key);

		System.out.println("guest:");

		System.out.println(guest);

		return guest;

	}

	public static String getKey() {

		return Key;

	}

	public static String getMobileVersion() {

		String version = "";

		try {

			version = android.os.Build.VERSION.RELEASE;

		} catch (Exception e) {

		}

		return version;

	}

	/**
	 * Blank or whitespace-only URLs are ignored. A null URL is not allowed, because trim is called
	 * on it.
	 */
	public static void openBrowserSkip(String downloadurl) {
		if ("".equals(downloadurl.trim())) {
			return;
		}
		url.openUrl(downloadurl);
	}

	public static void browserToJump(String downloadurl) {
		System.out.println("------");
		System.out.println(downloadurl);
		if ("".equals(downloadurl.trim())) {
			return;
		}
		url.openUrl(downloadurl);
	}

	public static void createShortcut() {

	}

	public static void buyItem(String pname, String point) {

		System.out.println("************");
		System.out.println(pname);
		System.out.println(point);

	}

	public static String MobileInfo() {

		return android.os.Build.MODEL;

	}

	/**
	 * Packs the first three numeric parts of the kernel version from /proc/version into one int.
	 * For example, "Linux version 4.14.117-perf" gives the prefix "4.14.117", and that becomes
	 * 4000000 + 140000 + 117 = 4140117.
	 */
	public static int MobileKernelVersion() {

		int ret = 0;

		Process process = null;

		try {

			// Returns 0 when the command cannot be started.
			process = Runtime.getRuntime().exec("cat /proc/version");

		} catch (IOException e) {

			return ret;

		}

		InputStream outs = process.getInputStream();

		InputStreamReader isrout = new InputStreamReader(outs);

		BufferedReader brout = new BufferedReader(isrout, 8 * 1024);

		String result = "";

		String line;

		try {

			while ((line = brout.readLine()) != null) {

				result += line;

			}

		} catch (IOException e) {

			return ret;

		} finally {

			process.destroy();

		}

		String keyWord_1 = "version ";

		int index_1 = result.indexOf(keyWord_1);

		result = result.substring(index_1 + keyWord_1.length(),
				result.length());

		int dotCount = 0;

		String kernelVersion = "";

		int i = 0;

		// Collects digits and at most two dots, and stops at the third dot or the first other
		// character, so "4.14.117-perf" yields "4.14.117".
		for (i = 0; i < result.length(); i++) {

			if (result.charAt(i) == '.') {

				dotCount++;

				if (dotCount >= 3) {

					break;

				}

				kernelVersion += result.charAt(i);

			} else if (Character.isDigit(result.charAt(i))) {

				kernelVersion += result.charAt(i);

			} else {

				break;

			}

		}

		int len = kernelVersion.length();

		String part = "";

		// Counts the parts still to read: 3 means major, 2 means minor and 1 means patch.
		int count = 3;

		for (i = 0; i < len; i++) {

			// On the last character, that character is appended first, so the final part is parsed
			// even without a trailing dot.
			if (kernelVersion.charAt(i) == '.' || i == len - 1) {

				if (i == len - 1) {

					part += kernelVersion.charAt(i);

				}

				int tmp = Integer.valueOf(part);

				if (count == 3) {

					ret += tmp * 1000000;

				} else if (count == 2) {

					if (tmp < 10) {

						tmp *= 100000;

					} else if (tmp < 100) {

						tmp *= 10000;

					} else {

						tmp *= 1000;

					}

					ret += tmp;

				} else if (count == 1) {

					if (tmp < 10) {

						tmp *= 100;

					} else if (tmp < 100) {

						tmp *= 10;

					}

					ret += tmp;

				}

				--count;

				if (count == 0) {

					break;

				}

				part = "";

			} else {

				part += kernelVersion.charAt(i);

			}

		}

		// Fewer than three parts, such as "4.14", leave count above zero, and the method returns
		// 0.
		if (count != 0) {

			ret = 0;

		}

		return ret;

	}

	

	public static void browserToGoogleMarket(String downloadurl) {
		System.out.println("------");
		System.out.println(downloadurl);
		if ("".equals(downloadurl.trim())) {
			return;
		}
		url.openUrl(downloadurl);
	}

	public static void tapjoyLink(String IGGID) {

	}

	/**
	 * Needs init to have run. It returns "" when the package is not found.
	 */
	public static String GetGameVersion() {

		String versionName = "";

		try {

			PackageManager pm = GameInstance.getPackageManager();

			String name = GameInstance.getPackageName();

			PackageInfo info = pm.getPackageInfo(name, 0);

			versionName = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}

		return versionName;

	}

	public static String getGmail() {

		return "";

	}

	public static void getToken(String myGmail) {

	}

	public static void onInviteClicked(String title, String content) {

	}

	public static void initMsgHandler() {

	}

	/**
	 * Init and the dialog both run on msgHandler's thread, so each posted call shows its own
	 * title, text and buttons.
	 */
	public static void ShowInputBox(final String title, final String text,
									final String inputtext, final String[] buttons) {

		// The dialog is built and shown on msgHandler's thread. The caller returns at once, and
		// the result arrives later through the native callbacks.
		msgHandler.post(new Runnable() {

			@Override
			public void run() {

				mDialogMessage.Init(title, text, buttons);

				mDialogMessage.ShowInputBox(inputtext);

			}

		});

	}

	// native methods

	public native static void GMailTokenImpower();

	public native static void GMailToken(String token);

	/**
	 * Called from onButtonClick, before onMessageBoxOK, and only when an input editor exists.
	 */
	private native static void onMessageBoxText(String text);

	private native static void onMessageBoxOK(int index);

	public native static void AccountOpError(String msg);

	public native static void DoInit();

	public static void ExitGame() {
		Log.v("exit game", "exit, game");
		col.closeGameActive();
	}

	/**
	 * Builds "<dir>/main.<versionCode>.<package>.obb". For example, the directory
	 * "/sdcard/Android/obb/com.x" with version code 42 gives
	 * "/sdcard/Android/obb/com.x/main.42.com.x.obb". Without a context it returns the cached
	 * value, which may be empty.
	 */
	public static String getMainObbPath() {
		Context activity = col.getContext();

		if (activity == null) {
			return m_strObbPath;
		}

		if (!m_strObbPath.isEmpty()) {
			return m_strObbPath;
		}

		// Reuses a directory saved by an earlier run before looking it up from the system.
		if ("".equals(m_strObbPath) && TextUtils.isEmpty(m_strObbPath)) {
			m_strObbPath = PreferencesUtils.getString(activity, "obbPath");
		}

		if ("".equals(m_strObbPath) && TextUtils.isEmpty(m_strObbPath)) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				m_strObbPath = activity.getObbDir().getPath();
			} else {
				final File root = Environment.getExternalStorageDirectory();
				if (null != root) {
					m_strObbPath = root.toString() + Constants.EXP_PATH
							+ activity.getPackageName();

				}
			}
			// Only the directory is saved, before the file name is appended, so a later run can
			// rebuild the full path from it.
			PreferencesUtils.putString(activity, "obbPath", m_strObbPath);
		}

		// The suffix goes into the cached field, so later calls pass the non-empty check and
		// return the full path without appending again.
		m_strObbPath += "/main.";
		m_strObbPath += String.valueOf(getIntegerVersion());
		m_strObbPath += ".";
		m_strObbPath += activity.getPackageName();
		m_strObbPath += ".obb";

		Log.v("strObbPath", "strObbPath is final" + m_strObbPath);

		return m_strObbPath;
	}

	/**
	 * Returns the package versionCode, or 0 when there is no context or any lookup fails or
	 * throws.
	 */
	public static int getIntegerVersion() {
		int nVersion = 0;
		Context activity = col.getContext();
		if(activity == null) return nVersion;
		PackageManager manager;
		PackageInfo info;
		try {
			manager = activity.getPackageManager();
			if(manager == null) return nVersion;
			info = manager.getPackageInfo(activity.getPackageName(), 0);
			if(info == null) return nVersion;
			nVersion = info.versionCode;

		} catch (Exception e2) {}
		return nVersion;


	}

}
