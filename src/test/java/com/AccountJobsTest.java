/*
 * Robolectric tests that drive the account entry points the engine calls on AccountHelper against
 * the account server that Servers starts, and check the engine callbacks that GameLibrary records.
 * Each test launches the game activity, triggers a login or bind, brings up the activity the game
 * started through open(), and reads the callbacks through engine(). Both helpers rely on settle(),
 * which waits until the main looper and the AsyncTask pool have gone quiet, so a callback posted
 * from background work is seen before the assertion. Session facts are read from
 * IGGAccountSession.currentSession after each completed login.
 */
package com;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.syvitia.android.kingdomsmobile.PreferencesUtils;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.LocalStorage;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.cocos2dx.lib.GameLibrary;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import standin.AccountServer;
import standin.Servers;

/** Account jobs as the engine calls them, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private col game;

	@BeforeClass
	public static void servers() throws Exception {
		// Started once for the whole class, since every test talks to the same servers.
		Servers.start();
	}

	@Before
	public void launch() throws Exception {
		// Runs the game activity through create, start and resume; the engine() call after it
		// waits for the launch work and discards whatever it sent, so each test sees only its own
		// callbacks.
		game = Robolectric.buildActivity(col.class).setup().get();
		engine();
	}

	@Test
	public void b1AutoLoginLogsTheDeviceGuestInThenRevalidatesTheSavedSession() throws Exception {
		AccountHelper.autoLogin();
		String first = engine().get(0);
		// The expected call carries a numeric id, a 32-character key, a boolean, the route number
		// 1 (the tests expect 2 for Gmail and 4 for Facebook) and an empty email.
		assertTrue(first, first.matches("LoginGame\\(\\d+, \\w{32}, (true|false), 1, \\)"));
		// The second call must revalidate the saved session and send exactly the same call, key
		// included, rather than log in a new guest.
		AccountHelper.autoLogin();
		assertEquals(asList(first), engine());
	}

	@Test
	public void guestLoginWritesNeitherItsSignatureNorTheAccessKeyToTheLog() throws Exception {
		AccountHelper.autoLogin();
		engine();
		// Read after the login has settled, so the key checked against every log line is the one
		// this login produced.
		String accessKey = IGGAccountSession.currentSession.getAccesskey();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			String msg = String.valueOf(item.msg);
			assertTrue(msg, !msg.contains(accessKey) && !msg.contains("m_data="));
		}
	}

	@Test
	public void b2LoginByDeviceInfoLogsTheDeviceGuestIn() throws Exception {
		AccountHelper.loginByDeviceInfo();
		Activity login = open();
		// Code 0 comes with a completed switch, and the login activity must close itself; the
		// autoLogin that follows then starts with the id of the new current session.
		assertEquals(asList("onSwitchLoginError(0)"), engine());
		assertTrue(login.isFinishing());
		AccountHelper.autoLogin();
		assertTrue(engine().get(0).startsWith("LoginGame(" + IGGAccountSession.currentSession.getIGGId() + ", "));
	}

	@Test
	public void b3LoginByGmailAsksConsentThenLogsIn() throws Exception {
		String email = googleAccount("b3@example.com", false);
		AccountHelper.loginByGmail(email);
		Activity login = open();
		engine();
		// The login activity asks for consent through a result request with code 1001; declining
		// it must give only GoogleBindError(2).
		IntentForResult consent = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1001, consent.requestCode);
		shadowOf(login).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
		assertEquals(asList("GoogleBindError(2)"), engine());

		AccountHelper.loginByGmail(email);
		login = open();
		engine();
		// Consent is granted before the OK result is delivered, so the retried login goes through
		// and the later LoginGame carries route 2 and the email.
		GoogleAuthUtil.setConsent(email, true);
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(asList("onSwitchLoginError(0)"), engine());
		AccountHelper.autoLogin();
		String loginGame = engine().get(0);
		assertTrue(loginGame, loginGame.matches("LoginGame\\(\\d+, \\w{32}, true, 2, b3@example.com\\)"));
	}

	@Test
	public void b4LoginByFaceBookThenAutoLoginThroughTheCachedToken() throws Exception {
		// The Facebook answer gives a user id and a name; the later autoLogin has to reuse the
		// cached token and reach the same igg id with route 4.
		LoginManager.setAnswer("fb-b4", "Ann");
		AccountHelper.loginByFaceBook();
		open();
		assertEquals(asList("onSwitchFaceBookError(0)"), engine());
		String iggId = IGGAccountSession.currentSession.getIGGId();
		AccountHelper.autoLogin();
		String loginGame = engine().get(0);
		assertTrue(loginGame, loginGame.matches("LoginGame\\(" + iggId + ", \\w{32}, true, 4, \\)"));
	}

	@Test
	public void facebookLoginCancelledReportsNothing() throws Exception {
		// A cancelled Facebook login sends no callback at all but must still close the login
		// activity.
		LoginManager.setCancel();
		AccountHelper.loginByFaceBook();
		Activity login = open();
		assertEquals(asList(), engine());
		assertTrue(login.isFinishing());
	}

	@Test
	public void facebookLoginErrorReportsAndCloses() throws Exception {
		// A null answer after logOut makes both the bind and the login fail with code 5; the bind
		// is reported first because its activity was brought up first.
		LoginManager.setAnswer(null, null);
		LoginManager.getInstance().logOut();
		AccountHelper.bindFaceBook();
		Activity bind = open();
		AccountHelper.loginByFaceBook();
		Activity login = open();
		assertEquals(asList("onFaceBookBindError(5)", "onSwitchFaceBookError(5)"), engine());
		assertTrue(bind.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void b5BindToGooglePlay() throws Exception {
		AccountHelper.autoLogin();
		engine();
		AccountHelper.bindToGooglePlay(googleAccount("b5@example.com", true));
		open();
		assertEquals(asList("GoogleBindError(0)"), engine());
		// Code 0 must come with the session now marked as bound.
		assertTrue(IGGAccountSession.currentSession.isHasBind());
	}

	@Test
	public void b6BindFaceBookThenItsLoginReachesTheBoundAccount() throws Exception {
		AccountHelper.autoLogin();
		engine();
		String iggId = IGGAccountSession.currentSession.getIGGId();
		LoginManager.setAnswer("fb-b6", "Bob");
		AccountHelper.bindFaceBook();
		open();
		assertEquals(asList("onFaceBookBindError(0)"), engine());
		AccountHelper.loginByFaceBook();
		open();
		assertEquals(asList("onSwitchFaceBookError(0)"), engine());
		// The Facebook login after binding must land on the guest's own igg id, not on a new
		// account.
		assertEquals(iggId, IGGAccountSession.currentSession.getIGGId());
	}

	@Test
	public void b7GetGoogleEmailsListsTheDevicesGoogleAccounts() throws Exception {
		googleAccount("a@example.com", false);
		googleAccount("b@example.com", false);
		// An account of another type must be left out of the list.
		shadowOf(AccountManager.get(game)).addAccount(new Account("c@example.com", "com.example"));
		AccountHelper.getGoogleEmails();
		// Read without settle(), so the list has to be reported before getGoogleEmails returns.
		assertEquals(asList("GoogleEmailInfo([a@example.com, b@example.com])"), GameLibrary.take());
	}

	@Test
	public void b11OnGameLoginReportsTheSignUpAndKeepsThePushIds() throws Exception {
		AccountHelper.autoLogin();
		engine();
		AccountHelper.onGameLogin();
		LocalStorage events = new LocalStorage(game, "appsflyer_event_file");
		// Polls up to 100 times 50 ms, about 5 seconds, because the flag may still be unwritten
		// when onGameLogin returns.
		for (int i = 0; i < 100 && !events.readBoolean("signUpFlag"); i++) {
			Thread.sleep(50);
		}
		engine();
		assertTrue(events.readBoolean("signUpFlag"));
		assertTrue(AppEventsLogger.take().toString().contains("app_launch"));
		// The current id and access key must be kept in preferences under these two keys.
		assertEquals(IGGAccountSession.currentSession.getIGGId(), PreferencesUtils.getString(game, "IGGID_IGG_ID"));
		assertEquals(IGGAccountSession.currentSession.getAccesskey(), PreferencesUtils.getString(game, "IGGID_IGG_SIGN_ID"));
	}

	@Test
	public void noNetworkReportsErrorsWithoutStartingTheLogin() throws Exception {
		// With no active network both calls must fail at once, with AutoLoginError(0) and
		// onSwitchLoginError(1), and no login activity may start.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AccountHelper.autoLogin();
		AccountHelper.loginByDeviceInfo();
		assertEquals(asList("AutoLoginError(0)", "onSwitchLoginError(1)"), engine());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void expiredSavedSessionReportsAutoLoginError2() throws Exception {
		AccountHelper.autoLogin();
		engine();
		// Once the server no longer accepts the saved key, revalidation must report
		// AutoLoginError(2).
		AccountServer.expireKeys();
		AccountHelper.autoLogin();
		assertEquals(asList("AutoLoginError(2)"), engine());
	}

	@Test
	public void accountsBoundToAnotherIggIdAreRefused() throws Exception {
		// The Facebook user, the Gmail account and the device guest are each logged into their own
		// account, ending on the device guest; binding the other two to it must then fail with
		// code 1.
		LoginManager.setAnswer("fb-taken", "Cy");
		AccountHelper.loginByFaceBook();
		open();
		String email = googleAccount("taken@example.com", true);
		AccountHelper.loginByGmail(email);
		open();
		AccountHelper.loginByDeviceInfo();
		open();
		assertEquals(asList("onSwitchFaceBookError(0)", "onSwitchLoginError(0)", "onSwitchLoginError(0)"), engine());
		AccountHelper.bindFaceBook();
		open();
		assertEquals(asList("onFaceBookBindError(1)"), engine());
		AccountHelper.bindToGooglePlay(email);
		open();
		assertEquals(asList("GoogleBindError(1)"), engine());
	}

	/**
	 * Adds an account of type com.google to the shadow account manager and presets its consent
	 * answer; returns the email so calls can be chained.
	 */
	private String googleAccount(String email, boolean consent) {
		shadowOf(AccountManager.get(game)).addAccount(new Account(email, "com.google"));
		GoogleAuthUtil.setConsent(email, consent);
		return email;
	}

	/** Brings up, as the system does, the activity the game started last, once its work is done. */
	private Activity open() throws Exception {
		// Builds the activity by class name with the very intent the game sent; if the game
		// started nothing, the null intent makes this throw a NullPointerException.
		Intent intent = shadowOf(game).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		settle();
		return activity;
	}

	/** What the engine received once the main looper and the AsyncTasks are idle. */
	private static List<String> engine() throws Exception {
		// Settles first so callbacks posted by background work are included; the tests also call
		// it just to clear earlier callbacks before the step under test.
		settle();
		return GameLibrary.take();
	}

	private static void settle() throws Exception {
		// Each round idles the main looper and counts as quiet only when no AsyncTask thread is
		// active and the looper has nothing left; 5 quiet rounds in a row end the wait, at least
		// about 100 ms at 20 ms each. A busy round resets the count, since finished work may post
		// more. The 1000-round cap ends it after about 20 seconds without failing, leaving the
		// test's own assertions to catch a missing callback.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0, i = 0; quiet < 5 && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}
}
