/*
 * Robolectric tests that start the local servers, set a fixed ANDROID_ID, launch the game activity
 * and log the guest in before exercising AccountHelper's config and push calls. Results are
 * observed the way the engine sees them: engineCall drains the calls recorded by GameLibrary until
 * one with the wanted name appears, while MainLooper.runUntil drives the main looper until a
 * condition holds. ConfigServer both serves the config and records push registrations, so push
 * effects are checked on the server's side.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.syvitia.android.kingdomsmobile.col;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGAppConfigService;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.GameLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ConfigServer;
import standin.Servers;

/** Game config and push through AccountHelper on a launched game. */
@RunWith(RobolectricTestRunner.class)
public class AccountConfigTest {

	private static final String GAME_ID = "YOUR_IGG_GAME_ID";

	/** Waits for the engine's next call of that name and returns it. */
	private static String engineCall(String name) throws InterruptedException {
		// Gathers every batch that take() returns, so a match drained in an earlier pass is still
		// found after the loop ends.
		List<String> calls = new ArrayList<String>();
		MainLooper.runUntil(() -> {
			calls.addAll(GameLibrary.take());
			// The name is matched with its "(" so that a call whose name merely starts with it
			// does not count.
			return calls.stream().anyMatch(call -> call.startsWith(name + "("));
		});
		// Returns the first matching call; the other calls drained along the way are dropped,
		// including later calls of the same name.
		return calls.stream().filter(call -> call.startsWith(name + "(")).findFirst().get();
	}

	/** Launches the game and logs the device guest in, as the engine does; returns the IGG id. */
	private static String launchAndLogIn() throws Exception {
		Servers.start();
		// Set before launch so the device id read during startup is the same in every run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Robolectric.buildActivity(col.class).setup();
		// Discards the engine calls made during launch, so engineCall only sees calls made after
		// this point.
		GameLibrary.take();
		AccountHelper.autoLogin();
		// Login counts as done once the engine receives LoginGame; its arguments are not checked.
		engineCall("LoginGame");
		return IGGAccountSession.currentSession.getIGGId();
	}

	/** The config text and the server's time reach the engine, then push is registered. */
	@Test
	public void requestGameConfigReportsConfigAndRegistersPush() throws Exception {
		String iggId = launchAndLogIn();

		AccountHelper.requestGameConfig();

		String call = engineCall("onGameConfig");
		// The config JSON is compared as exact text, so any change in key order or spacing fails
		// the test. What follows the prefix is the server time and the closing ")".
		String prefix = "onGameConfig({\"game_id\":\"" + GAME_ID + "\",\"maintenance\":false}, ";
		assertTrue(call, call.startsWith(prefix));
		// Example: a call ending ", 1234)" leaves the substring "1234" between the prefix and ")",
		// which parses to 1234.
		long serverTime = Long.parseLong(call.substring(prefix.length(), call.length() - 1));
		// The server time is in seconds, so the test clock's milliseconds are divided by 1000; a
		// gap under 60 seconds passes.
		assertTrue(call, Math.abs(serverTime - System.currentTimeMillis() / 1000) < 60);
		// Push registration happens asynchronously after the config is delivered, so the test
		// waits until the server records the IGG id for the game.
		MainLooper.runUntil(() -> ConfigServer.pushRegistration(GAME_ID, iggId) != null);
	}

	/** The config servers down: nothing cached gives ("", 0); after a good load, the cached copy. */
	@Test
	public void configServersDownGiveTheCachedCopyOrNothing() throws Exception {
		launchAndLogIn();
		try {
			ConfigServer.setDown(true);
			AccountHelper.requestGameConfig();
			assertEquals("onGameConfig(, 0)", engineCall("onGameConfig"));

			ConfigServer.setDown(false);
			AccountHelper.requestGameConfig();
			// A successful load fills the cache; its exact call text is kept for the comparison
			// below.
			String loaded = engineCall("onGameConfig");

			ConfigServer.setDown(true);
			AccountHelper.requestGameConfig();
			// The cached copy must repeat the earlier call exactly, server time included.
			assertEquals(loaded, engineCall("onGameConfig"));
		} finally {
			// In finally so the server is back up even when an assertion or wait fails.
			ConfigServer.setDown(false);
		}
	}

	/** The config servers down and nothing cached: the load ends in an error, not an empty success. */
	@Test
	public void configLoadWithNothingToGiveIsAnError() throws Exception {
		launchAndLogIn();
		// A one-element array lets the lambda store the result; it stays null until the callback
		// runs.
		IGGError[] result = new IGGError[1];
		try {
			ConfigServer.setDown(true);
			// Calls the config service directly, not through AccountHelper, so the test sees its
			// IGGError instead of an engine call.
			new IGGAppConfigService().load("server_config", IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT,
					(error, appConfig) -> result[0] = error);
			MainLooper.runUntil(() -> result[0] != null);
		} finally {
			ConfigServer.setDown(false);
		}
		// Runs after the finally block, so the servers are already up again when this is checked.
		assertTrue(result[0].isOccurred());
	}

	/** Game id, key and IDC (0 SND, 1 TW, 2 SG, 3 EU, else SND); clearAcesskey blanks the key. */
	@Test
	public void setGameConfigAndClearAccessKey() throws Exception {
		launchAndLogIn();

		AccountHelper.setGameConfig("1051", "secret", 2);
		assertEquals("1051", IGGSDK.sharedInstance().getGameId());
		assertEquals("secret", IGGSDK.sharedInstance().getSecretKey());
		assertEquals(IGGSDKConstant.IGGIDC.SG, IGGSDK.sharedInstance().getIDC());
		// A second call replaces the earlier IDC, so the SG set above does not carry over.
		AccountHelper.setGameConfig("1051", "secret", 7);
		assertEquals(IGGSDKConstant.IGGIDC.SND, IGGSDK.sharedInstance().getIDC());

		AccountHelper.clearAcesskey();
		assertEquals("", IGGAccountSession.currentSession.getAccesskey());
		assertTrue(!IGGAccountSession.currentSession.isValid());
	}

	/** switchLanguage takes the IGG id off the push server again. */
	@Test
	public void switchLanguageUnregistersPush() throws Exception {
		String iggId = launchAndLogIn();
		// Registers push the same way as the config test and waits until the server has the IGG id
		// before switching.
		AccountHelper.requestGameConfig();
		engineCall("onGameConfig");
		MainLooper.runUntil(() -> ConfigServer.pushRegistration(GAME_ID, iggId) != null);

		AccountHelper.switchLanguage();

		// Unregistration is asynchronous too, so the test waits for the server's record to
		// disappear instead of asserting at once.
		MainLooper.runUntil(() -> ConfigServer.pushRegistration(GAME_ID, iggId) == null);
	}
}
