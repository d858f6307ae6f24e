/*
 * Starts the game as the launcher would and checks what the application, col and the IGG SDK hold
 * after one create-to-resume cycle. The activity class comes from the package manager's launch
 * intent, so the manifest decides which one is tested. A second test feeds a denied permission
 * answer back into col to show that the SDK's waiting step still runs.
 */
package com.syvitia.android.kingdomsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.MainLooper;
import com.syvitia.sdk.IGGSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** The system starts the manifest's launcher activity and the IGG SDK settles a device id. */
	@Test
	public void launcherStartsTheGameAndInitialisesTheSdk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof GlobalApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Resolving the class from the launch intent, not naming col, is what makes this test
		// catch a changed launcher entry in the manifest.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

		Activity game = Robolectric.buildActivity(type, launch).setup().get();

		// assertSame checks that col's static instance is this very activity, not just one of its
		// type.
		assertSame(game, col.s_Instance);
		assertEquals("YOUR_IGG_GAME_ID", IGGSDK.sharedInstance().getGameId());
		// The advertising id part arrives from a worker thread through the main looper.
		MainLooper.runUntil(() -> IGGSDK.sharedInstance().getDeviceRegisterId() != null);
		String registerId = IGGSDK.sharedInstance().getDeviceRegisterId();
		// Only the key of the first part is pinned down, since which source leads depends on the
		// device; the message shows the actual id on failure.
		assertTrue(registerId, registerId.matches("(uuid|gaid|mac|aid)=.+"));
		assertTrue(GlobalApplication.getInstance().getmWeixinAPI() != null);
	}

	/** The SDK's step that waits on the device-id permissions goes on once the system answers. */
	@Test
	public void devicePermissionsAnswerRunsTheSdkStep() {
		col game = Robolectric.buildActivity(col.class).setup().get();
		boolean[] ran = new boolean[1];
		IGGSDK.sharedInstance().getDevicePermissionsDelegate().requestDeviceIdPermissions(() -> ran[0] = true);
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		// Even a denied result lets the step go on, so a refusal does not leave the SDK waiting.
		game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(ran[0]);
	}
}
