/*
 * Robolectric tests for the launch-time check of the expansion file: the game activity looks for
 * the main obb of the installed version code and either treats the download as finished or starts
 * ObbDownloaderService. DownloadState's static flags are reset at the start of each test because
 * they outlive any one activity. The second test wires the created service's binder into
 * bindService, so the activity can connect on resume and have the service's state change reach
 * DownloadState.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evnoMex.ObbDownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.syvitia.android.kingdomsmobile.col;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void presentObbCountsAsFinishedAndIsTheEnginesPath() throws Exception {
		// The device's shared storage, where the obb folder lives.
		File storage = ShadowEnvironment.addExternalDir("storage");
		// The obb folder sits under this shared storage, so it is set before getObbDir() is asked.
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// The name is built from the installed version code, so only a file for this exact version
		// counts as present.
		File obb = new File(app.getObbDir(), "main." + version + ".com.syvitia.android.kingdomsmobile.obb");
		obb.createNewFile();
		DownloadState.setDownloadFinished(false);
		// Cleared so getMainObbPath has to resolve the path from the file found at launch.
		InvokeHelper.m_strObbPath = "";

		Robolectric.buildActivity(col.class).setup();

		assertTrue(DownloadState.getDownloadFinished());
		// A present file must start no downloader service.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(obb.getPath(), InvokeHelper.getMainObbPath());
	}

	@Test
	public void absentObbStartsTheDownloaderWhoseRefusedLicenceReachesDownloadState() {
		DownloadState.setDownloadFinished(false);
		DownloadState.setStateChange(false);
		// The system's part: the service that the game binds to on resume.
		ServiceController<ObbDownloaderService> service = Robolectric.buildService(ObbDownloaderService.class).create();
		// Makes the app's bindService for this component receive the created service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObbDownloaderService.class), service.get().onBind(null));

		Robolectric.buildActivity(col.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
		// Runs the start command the activity sent; idling the main looper then delivers the
		// resulting state change to DownloadState.
		service.withIntent(started).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(DownloadState.peekStateChanged());
		// The change must be recorded as STATE_FAILED_UNLICENSED while the download stays
		// unfinished.
		assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, DownloadState.getState());
		assertFalse(DownloadState.getDownloadFinished());
	}
}
