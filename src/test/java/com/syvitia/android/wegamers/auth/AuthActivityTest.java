/*
 * Plays the calling app's side of the sign-in handshake. logIn() signs the device guest in through
 * the game so that an IGG session exists. start() opens AuthActivity with the texts a caller
 * passes and waits for the session reply. answer() reads the result intent the screen starts back,
 * and decrypt() opens its values with the shared DES key. The tests cover a valid code, no
 * session, a tap before the reply, and cancel and back.
 */
package com.syvitia.android.wegamers.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.TextView;

import com.AccountHelper;
import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.sdk.account.IGGAccountSession;

import org.cocos2dx.lib.GameLibrary;
import org.junit.BeforeClass;
import com.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import standin.AccountServer;
import standin.Servers;

/** The WeGamers app starts AuthActivity; the game's AuthRequestReceiver answers it. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	/** The game logs the device guest in, then the engine calls onGameLogin, which keeps the ids. */
	private static String logIn() throws Exception {
		Robolectric.buildActivity(col.class).setup();
		AccountHelper.autoLogin();
		// Each poll empties the engine log; a LoginGame( call marks the end of auto-login.
		MainLooper.runUntil(() -> GameLibrary.take().toString().contains("LoginGame("));
		// onGameLogin works once per process: let it run here and leave the flag as it was.
		Field once = AccountHelper.class.getDeclaredField("bInitAF");
		once.setAccessible(true);
		boolean used = once.getBoolean(null);
		once.setBoolean(null, false);
		AccountHelper.onGameLogin();
		once.setBoolean(null, used);
		Application app = RuntimeEnvironment.getApplication();
		// The started-activity queue is shared, so whatever the login started is drained here;
		// otherwise answer() could pick it up in place of the screen's reply.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// The session is static, so the id of this login is read straight from it.
		return IGGAccountSession.currentSession.getIGGId();
	}

	/** Starts the screen as the WeGamers app does and waits for the answer to its request. */
	private static AuthActivity start(String iggId) throws Exception {
		// RES_IGG_ID is the prefix shown before the id, which is why start() waits for "ID: " plus
		// the id.
		Intent intent = new Intent().putExtra(WeGamersConstant.RES_IGG_ID, "ID: ")
				.putExtra(WeGamersConstant.RES_AUTH_LABEL, "WeGamers").putExtra(WeGamersConstant.RES_AUTH_CONTENT, "Sign in?")
				.putExtra(WeGamersConstant.RES_AUTH_BUTTON, "Auth").putExtra(WeGamersConstant.RES_AUTH_WAITTING, "Wait")
				.putExtra(WeGamersConstant.RES_AUTH_CANCEL, "Cancel");
		AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
		TextView id = activity.findViewById(R.id.tv_igg_id);
		// The session reply comes from another thread; the wait ends when the screen shows the id
		// or when it has finished, as it does with no session.
		MainLooper.runUntil(() -> activity.isFinishing() || id.getText().toString().equals("ID: " + iggId));
		return activity;
	}

	/** The answer sent back to the calling app, with its result code checked. */
	private static Intent answer(AuthActivity activity, int code) {
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse(WeGamersConstant.AUTH_RESPONES_SCHEME), answer.getData());
		// The default 99 makes a missing ERR_CODE fail the check.
		assertEquals(code, answer.getIntExtra(WeGamersConstant.ERR_CODE, 99));
		assertTrue(activity.isFinishing());
		return answer;
	}

	/** Reads a value of the answer as the calling app does. */
	private static String decrypt(String value) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key and throws if there are fewer.
		DESKeySpec key = new DESKeySpec(WeGamersConstant.AUTH_DES_KEY.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(key));
		// Values are Base64 without line breaks over DES/ECB/PKCS5 ciphertext; this undoes both
		// steps.
		return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	@Test
	public void loggedInSendsTheAuthCodeOnAuth() throws Exception {
		String iggId = logIn();
		AuthActivity activity = start(iggId);
		activity.findViewById(R.id.btn_auth).performClick();
		Intent answer = answer(activity, WeGamersConstant.AUTH_OK);
		assertEquals(iggId, decrypt(answer.getStringExtra(WeGamersConstant.AUTH_USERIGGID)));
		// The token is checked only for its length: 32 characters once decrypted.
		assertEquals(32, decrypt(answer.getStringExtra(WeGamersConstant.AUTH_TOKEN)).length());
	}

	@Test
	public void notLoggedInAnswersOneAndCloses() throws Exception {
		// With no session the id text never matches, so the wait is expected to end when the
		// screen finishes.
		answer(start(null), WeGamersConstant.ERR_UNLOGIN);
	}

	@Test
	public void authTappedBeforeTheReplyAnswersFailed() throws Exception {
		String iggId = logIn();
		AuthActivity activity;
		// The login server stand-in answers only after the tap: its key lookup waits for this lock.
		synchronized (AccountServer.class) {
			// Only the id prefix is passed; the other texts are left out.
			activity = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra(WeGamersConstant.RES_IGG_ID, "ID: ")).setup().get();
			activity.mDlgWait.cancel();
			activity.findViewById(R.id.btn_auth).performClick();
		}
		answer(activity, WeGamersConstant.ERR_AUTH_FAILED);
		// The late reply still lands on the closed screen; it is let in before the next test.
		TextView id = activity.findViewById(R.id.tv_igg_id);
		MainLooper.runUntil(() -> id.getText().toString().equals("ID: " + iggId));
	}

	@Test
	public void cancelAndBackAnswerMinusOne() throws Exception {
		String iggId = logIn();
		AuthActivity activity = start(iggId);
		activity.findViewById(R.id.btn_cancel).performClick();
		answer(activity, WeGamersConstant.ERR_AUTH_CANCEL);
		// The first screen has finished, so a new one is started for the back key.
		activity = start(iggId);
		// A back key-down gives the same cancel code as the Cancel button.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(activity, WeGamersConstant.ERR_AUTH_CANCEL);
	}
}
