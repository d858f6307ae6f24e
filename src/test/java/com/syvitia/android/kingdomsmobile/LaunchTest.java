package com.syvitia.android.kingdomsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.MainLooper;
import com.syvitia.sdk.IGGSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** A1: the system starts the manifest's launcher activity and the IGG SDK settles a device id. */
	@Test
	public void launcherStartsTheGameAndInitialisesTheSdk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof GlobalApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

		Activity game = Robolectric.buildActivity(type, launch).setup().get();

		assertSame(game, col.s_Instance);
		assertEquals("YOUR_IGG_GAME_ID", IGGSDK.sharedInstance().getGameId());
		// The advertising id part arrives from a worker thread through the main looper.
		MainLooper.runUntil(() -> IGGSDK.sharedInstance().getDeviceRegisterId() != null);
		String registerId = IGGSDK.sharedInstance().getDeviceRegisterId();
		assertTrue(registerId, registerId.matches("(uuid|gaid|mac|aid)=.+"));
		assertTrue(GlobalApplication.getInstance().getmWeixinAPI() != null);
	}
}
