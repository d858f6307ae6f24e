/*
 * Robolectric tests for the device, system and analytics calls the game makes, mostly through
 * static methods on col, InvokeHelper and CommonUtility, plus the activity's resume, pause and key
 * handling. Most tests start from launch(), which builds the game activity and drains the call
 * records of GameLibrary, AppEventsLogger and AppsFlyerLib, so each assertion sees only what the
 * test itself caused. Calls that post work to the main thread are followed by idle() before their
 * result is checked. Tests that reach a server start Servers themselves.
 */
package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.android.kingdomsmobile.CommonUtility;
import com.syvitia.android.kingdomsmobile.UncaughtExceptionHandler;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.android.kingdomsmobile.gem_webview;
import com.syvitia.android.kingdomsmobile.identifier;
import com.syvitia.android.kingdomsmobile.url;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GameLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Servers;

/** Device, system and analytics jobs, and the app's resume/pause and keys. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	/**
	 * Builds the game activity through its lifecycle, then takes the three records so that
	 * launch-time calls do not leak into a test's assertions.
	 */
	private static col launch() {
		col game = Robolectric.buildActivity(col.class).setup().get();
		GameLibrary.take();
		AppEventsLogger.take();
		AppsFlyerLib.take();
		return game;
	}

	private static void idle() {
		// Runs every task already posted to the main looper; needed after calls that hand their
		// work to the UI thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device facts the engine asks for. */
	@Test
	public void deviceFacts() throws Exception {
		col game = launch();
		// The android id, MAC and device id are preset so each reported value can be matched
		// exactly.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("00:11:22:33:44:55");
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

		// getDiviceInfo reports the three ids to the engine in the order android id, MAC, device
		// id; getDeviceInfo instead returns bytes, decoded here as UTF-8.
		col.getDiviceInfo();
		assertEquals(Arrays.asList("getDeviceInfo(a1b2c3d4, 00:11:22:33:44:55, 356938035643809)"), GameLibrary.take());
		String info = new String(col.getDeviceInfo(), StandardCharsets.UTF_8);
		assertTrue(info, info.contains("versionName=1.0.1") && info.contains("model=" + Build.MODEL));

		assertEquals("356938035643809", InvokeHelper.getDeviceID());
		assertEquals("00:11:22:33:44:55", InvokeHelper.getMacAddress());
		assertEquals(Build.VERSION.RELEASE, InvokeHelper.getMobileVersion());
		assertEquals(Build.MODEL, InvokeHelper.MobileInfo());
		// The kernel version comes from /proc/version of the machine running the JVM; dividing
		// MobileKernelVersion() by 1000000 must give the major number, so for a 5.15 kernel the
		// value lies between 5000000 and 5999999.
		String kernel = new String(Files.readAllBytes(new File("/proc/version").toPath()));
		assertEquals(kernel.replaceAll("(?s)^Linux version (\\d+)\\..*", "$1"), "" + InvokeHelper.MobileKernelVersion() / 1000000);
		assertEquals("1.0.1", InvokeHelper.GetGameVersion());
		assertEquals("1.0.1", new String(CommonUtility.getVersion(), StandardCharsets.UTF_8));
		// With Robolectric's default active network the state reads mobile.
		assertEquals("mobile", new String(CommonUtility.getConnectState(), StandardCharsets.UTF_8));

		// The device id is kept in a file and stays the same on the next launch.
		String deviceId = identifier.getDeviceID();
		// getIMSI returns the same id as UTF-8 bytes; after the second launch the id must be read
		// back from the device_id file rather than made anew.
		assertEquals(deviceId, new String(identifier.getIMSI(), StandardCharsets.UTF_8));
		launch();
		assertEquals(deviceId, identifier.getDeviceID());
		assertEquals(deviceId, CommonUtility.getFileText(new File(col.s_Instance.getFilesDir(), "device_id")));

		// The launch asked the home screen for a shortcut to the game.
		assertTrue(shadowOf(game.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())
						&& col.class.getName().equals(((Intent) i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName())));
	}

	/** A device without a cellular radio, its wifi off. */
	@Test
	public void connectStateWithoutCellularRadio() throws Exception {
		col game = launch();
		// Removing the mobile network info makes getConnectState report not connect.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("not connect", new String(CommonUtility.getConnectState(), StandardCharsets.UTF_8));
	}

	/** Error path: without the game activity the ids are empty. */
	@Test
	public void deviceIdsWithoutActivityAreEmpty() {
		col game = launch();
		// GameInstance is static, so it is restored in finally even when an assertion fails,
		// leaving later code with the live activity.
		InvokeHelper.GameInstance = null;
		try {
			assertEquals("", InvokeHelper.getDeviceID());
			assertEquals("", InvokeHelper.getMacAddress());
		} finally {
			InvokeHelper.GameInstance = game;
		}
	}

	@Test
	public void setClipboardPutsTheText() {
		col game = launch();
		// The text goes in as UTF-8 bytes, and the non-ASCII letters check that it is decoded as
		// UTF-8; the clipboard is set on the main thread, hence the idle().
		col.setClipboard("Gem code: ÄÖ-42".getBytes(StandardCharsets.UTF_8));
		idle();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Gem code: ÄÖ-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** With the empty-name path that reports nothing. */
	@Test
	public void checkApkExistReportsInstalledOrNot() {
		col game = launch();
		// The game's own package must report 1 and an unknown one 0; the empty name sends nothing,
		// so only two calls are recorded.
		col.checkApkExist(game.getPackageName());
		col.checkApkExist("com.example.none");
		col.checkApkExist("");
		assertEquals(Arrays.asList("checkApkExist(1)", "checkApkExist(0)"), GameLibrary.take());
	}

	@Test
	public void sendMailForIggSendsTheFormattedText() {
		col game = launch();
		// The format's eight %s are filled in order with the time, model and OS version and, going
		// by the expected text, empty strings for the remaining five; the filled time starts with
		// a space, which is why the pattern reads time: with a space.
		col.sendMailForIgg("help@igg.example", "Bug report", "time:%s model:%s os:%s%s%s%s%s%s");
		Intent mail = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] { "help@igg.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// \Q and \E quote the build values so any regex characters in them match literally.
		assertTrue(text, text.matches("time: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d model:\\Q" + Build.MODEL
				+ "\\E os:\\Q" + Build.VERSION.RELEASE + "\\E"));
	}

	/** Market, mail and web links, also through InvokeHelper's browser entries. */
	@Test
	public void openUrlStartsTheMatchingIntent() {
		col game = launch();
		// Market links must open with ACTION_VIEW and FLAG_ACTIVITY_NEW_TASK, mailto links with
		// ACTION_SENDTO, and plain web links through browserToJump with ACTION_VIEW.
		url.openUrl("market://details?id=com.example.game");
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.game", market.getDataString());
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		url.openUrl("mailto:help@igg.example");
		Intent mail = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@igg.example", mail.getDataString());

		InvokeHelper.browserToJump("http://www.example.com/news");
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/news", web.getDataString());
	}

	/** Error path: an empty url opens nothing. */
	@Test
	public void emptyUrlOpensNothing() {
		col game = launch();
		// Both the blank and the empty url must start nothing, so no intent is recorded at all.
		InvokeHelper.openBrowserSkip(" ");
		InvokeHelper.browserToGoogleMarket("");
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void webViewShowsThePageOverTheGame() {
		col game = launch();
		// The four numbers become the left and top margins and the width and height of the web
		// view's layout params, checked below as 10, 20, 300, 200.
		gem_webview.setWebView(10, 20, 300, 200);
		gem_webview.updateURL("http://www.example.com/event");
		// Creating the view and loading the page run on the main thread.
		idle();
		assertNotNull(gem_webview.m_webView);
		assertEquals("http://www.example.com/event", shadowOf(gem_webview.m_webView).getLastLoadedUrl());
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) gem_webview.m_webView.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(p.leftMargin, p.topMargin, p.width, p.height));
		// The web view's layout must be added straight into the activity's content view.
		assertSame(game.findViewById(android.R.id.content), gem_webview.m_webLayout.getParent());

		android.webkit.WebView shown = gem_webview.m_webView;
		// Removal must clear the static field and detach the view that was shown.
		gem_webview.removeWebView();
		idle();
		assertNull(gem_webview.m_webView);
		assertNull(shown.getParent());
	}

	@Test
	public void inputBoxSendsTextThenButton() {
		launch();
		// The button labels are passed in order; only the neutral button is exercised below.
		InvokeHelper.ShowInputBox("Name", "Your name?", "hero", new String[] { "OK", "Later" });
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Name", shadowOf(dialog).getTitle().toString());
		EditText editor = (EditText) shadowOf(dialog).getView();
		assertEquals("hero", editor.getText().toString());
		editor.setText("knight");
		// Clicking the neutral button must send the edited text first and then button 1, not the
		// preset text.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(Arrays.asList("onMessageBoxText(knight)", "onMessageBoxOK(1)"), GameLibrary.take());
	}

	/** Leaving the game schedules the notify file's future lines; closing again re-reads it. */
	@Test
	public void exitGameSchedulesLocalPushes() throws Exception {
		col game = launch();
		File notify = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "kingdomsmobile_notify_file.txt");
		// Each line is seconds since the epoch, an ampersand, then the message; both times lie in
		// the future, 600 and 3600 seconds ahead, so ExitGame schedules one alarm each.
		long now = System.currentTimeMillis() / 1000;
		FileWriter out = new FileWriter(notify);
		out.write((now + 600) + "&Troops are ready" + System.getProperty("line.separator") + (now + 3600) + "&Gold is full");
		out.close();
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);

		InvokeHelper.ExitGame();
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

		// With the file gone, closeGameActive must leave no alarm, so the two earlier ones are
		// cleared before the file would be read again.
		assertTrue(notify.delete());
		col.closeGameActive();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	/** File helpers, and a form POST to a server. */
	@Test
	public void fileAndHttpHelpers() throws Exception {
		col game = launch();
		String dir = new File(game.getFilesDir(), "logs/today").getPath();
		// mkDir creates the nested path and returns true again when the directory already exists.
		assertTrue(CommonUtility.mkDir(dir));
		assertTrue(new File(dir).isDirectory());
		assertTrue(CommonUtility.mkDir(dir));

		String path = dir + "/notes.txt";
		FileWriter out = new FileWriter(path);
		out.write("1&a\n2&b\n");
		out.close();
		// getFileText joins the lines with the platform separator and drops the final newline:
		// 1&a\n2&b\n reads as 1&a, separator, 2&b.
		assertEquals("1&a" + System.getProperty("line.separator") + "2&b", CommonUtility.getFileText(path));
		assertArrayEquals(new String[] { "1&a", "2&b" }, CommonUtility.getFileBySplit(path, System.getProperty("line.separator")));
		assertTrue(CommonUtility.delFile(path));
		assertFalse(new File(path).exists());

		Servers.start();
		// The server answers an unknown access key with HTTP 200 and errCode 403 inside the JSON
		// body, so the status line alone does not reveal a refusal.
		HttpResponse response = CommonUtility.httpPostDo("http://login.m.game.example/permission/request",
				new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("igg_id", "1"),
						new BasicNameValuePair("access_key", "unknown"))));
		assertEquals(200, response.getStatusLine().getStatusCode());
		assertTrue(EntityUtils.toString(response.getEntity()).contains("\"errCode\":\"403\""));
	}

	/** Error path: a missing file reads as null. */
	@Test
	public void missingFileReadsAsNull() {
		col game = launch();
		String path = new File(game.getFilesDir(), "none.txt").getPath();
		// Both readers return null, not an empty value, for a missing file.
		assertNull(CommonUtility.getFileText(path));
		assertNull(CommonUtility.getFileBySplit(path, "\n"));
	}

	/** The first-login flag is set once. */
	@Test
	public void adxFirstLoginSetsTheFlagOnce() {
		col game = launch();
		SharedPreferences settings = game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE);
		assertFalse(settings.getBoolean("firstlogin", false));
		// Called twice, the flag must end up set and the success line be logged exactly once under
		// the sendEventToAdx tag.
		col.adxFirstLogin();
		col.adxFirstLogin();
		idle();
		assertTrue(settings.getBoolean("firstlogin", false));
		int done = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sendEventToAdx")) {
			done += "adxFirstLogin success".equals(item.msg) ? 1 : 0;
		}
		assertEquals(1, done);
	}

	/** autoSendLog installs the crash handler once; a crash is kept in a file, then handed on. */
	@Test
	public void crashHandlerKeepsTheReportAndHandsOn() throws Exception {
		col game = launch();
		final List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<Throwable>());
		final RuntimeException crash = new RuntimeException("castle exploded");
		// This handler records what the game's handler passes on, standing in as the handler
		// installed before it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			// Called twice, the game's handler must still come before the recorder only once: the
			// recorder receives the crash exactly once below.
			Tool.autoSendLog();
			Tool.autoSendLog();
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionHandler);
			Thread worker = new Thread(() -> {
				throw crash;
			});
			worker.start();
			// join waits for the worker to die, so the handlers have run before the checks.
			worker.join();
		} finally {
			// Back to the process's state: the game's handler with no handler before it.
			Thread.setDefaultUncaughtExceptionHandler(null);
			Tool.autoSendLog();
		}

		// The crash must reach the earlier handler once and leave one crash- file in filesDir
		// holding its message.
		assertEquals(Arrays.asList(crash), handedOn);
		File[] reports = game.getFilesDir().listFiles((d, name) -> name.startsWith("crash-"));
		assertEquals(1, reports.length);
		assertTrue(CommonUtility.getFileText(reports[0]).contains("castle exploded"));
	}

	/** App events reach the Facebook and AppsFlyer stand-ins. */
	@Test
	public void analyticsEventsAreLogged() throws Exception {
		launch();
		Servers.start();
		AccountHelper.autoLogin();
		// Polls up to 250 rounds of 20 ms, about 5 seconds, for LoginGame, so that a current
		// session exists whose igg id the events carry.
		for (int i = 0; i < 250 && !GameLibrary.take().toString().contains("LoginGame("); i++) {
			idle();
			Thread.sleep(20);
		}
		String iggId = IGGAccountSession.currentSession.getIGGId();

		// SpentCredit takes the town hall level and the gems, 5 and 120 here; the gems become the
		// event value 120.0 and both, with the igg id, its parameters. Purchase carries the item
		// as fb_content_id and the price as the value.
		FBAppEvent.SpentCredit("5", "120");
		FBAppEvent.Purchase("gem_pack_1", "4.99");
		assertEquals(Arrays.asList("fb_mobile_spent_credits 120.0 {consume_gem=120, igg_id=" + iggId + ", town_hall_lv=5}",
				"fb_mobile_purchase 4.99 {fb_content_id=gem_pack_1, igg_id=" + iggId + "}"), AppEventsLogger.take());
		// AppsFlyer events must carry the g_id parameter and the current igg id as userid.
		AfAppEvent.doEvent("level_10");
		assertEquals(Arrays.asList("trackEvent(level_10, {g_id=YOUR_IGG_GAME_ID, userid=" + iggId + "})"), AppsFlyerLib.take());
	}

	/** The wake lock follows resume/pause, and AdWords hears of a versionCode once. */
	@Test
	public void resumeAndPauseHoldTheWakeLockInPairs() {
		// launch() is not used here, so the records are drained by hand before building the
		// activity.
		AppEventsLogger.take();
		AdWordsConversionReporter.take();
		ActivityController<col> controller = Robolectric.buildActivity(col.class).setup();
		col game = controller.get();
		// The wake lock must be held after each resume and released after each pause.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(lock.isHeld());

		// The conversion must be reported once with version code 1, which is also saved as
		// last_recorded_app_version; the extra resume must not report it again.
		assertEquals(Arrays.asList("YOUR_CONVERSION_ID, YOUR_CONVERSION_LABEL, 1, true"), AdWordsConversionReporter.take());
		assertEquals(1, game.getSharedPreferences(game.getPackageName(), 0).getInt("last_recorded_app_version", -1));
		// Each resume and pause must also reach AppEventsLogger, in order.
		assertEquals(Arrays.asList("activateApp", "deactivateApp", "activateApp"), AppEventsLogger.take());
	}

	/** Volume keys move the music stream one step; every key, Back included, is consumed. */
	@Test
	public void volumeKeysMoveTheMusicStream() {
		col game = launch();
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5, one volume-up gives 6 and two volume-downs give 4, one step per key
		// press.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Back is consumed on both down and up, so the activity must not finish.
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(game.isFinishing());
	}
}
