/*
 * Checks how the IGG SDK builds the device register id while col sets it up. The id is
 * comma-joined key=value parts from the advertising id (gaid), the Wi-Fi MAC (mac) and the Android
 * id (aid), or a single uuid read from the SD card or generated on an emulator. IGGDeviceStorage
 * keeps it as the device UID. Tests seed device state through Robolectric shadows and launch col.
 * Where the advertising id comes from a worker thread, they wait for it through the main looper.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.android.kingdomsmobile.col;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device register id rules of IGGSDK that the launch rests on, as col sets the SDK up. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

	/**
	 * Written as the Android id by several tests, so expected ids can be built from it.
	 */
	private static final String AID = "9774d56d682e549c";

	private final Application app = RuntimeEnvironment.getApplication();

	/** First launch: the advertising id goes in front of the MAC and the Android id, and is stored. */
	@Test
	public void firstLaunchJoinsAdvertisingIdMacAndAndroidId() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, AID);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// Without an explicit MAC the default one is dropped from the id, as the next test
		// expects.
		shadowOf(wifi).setMacAddress("00:1a:2b:3c:4d:5e");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		Robolectric.buildActivity(col.class).setup();

		// With advertising id X this is "gaid=X,mac=00:1a:2b:3c:4d:5e,aid=" plus AID: the parts in
		// that order, joined by commas.
		String expected = "gaid=" + AdvertisingIdClient.getAdvertisingIdInfo(app).getId() + ",mac=00:1a:2b:3c:4d:5e,aid=" + AID;
		// The gaid part is posted from a worker, so the test waits until the whole string is
		// there.
		MainLooper.runUntil(() -> expected.equals(IGGSDK.sharedInstance().getDeviceRegisterId()));
		assertEquals(expected, new IGGDeviceStorage(app).currentDeviceUID());
	}

	/** Without Google Play services the id stays "aid=A"; the fake MAC every app sees is left out. */
	@Test
	public void withoutAdvertisingIdTheAndroidIdStays() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, AID);
		AdvertisingIdClient.setAvailable(false);
		try {
			Robolectric.buildActivity(col.class).setup();
			// Waits for the worker that asks for the advertising id, then runs what it posted.
			for (Thread worker : Thread.getAllStackTraces().keySet()) {
				if (worker.getName().equals("advertising id")) {
					worker.join();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// The switch is static and would carry into later tests, so it is turned back on even
			// on failure.
			AdvertisingIdClient.setAvailable(true);
		}
		assertEquals("aid=" + AID, IGGSDK.sharedInstance().getDeviceRegisterId());
		assertEquals("aid=" + AID, new IGGDeviceStorage(app).currentDeviceUID());
	}

	/** On an emulator (BlueStacks installed) the id is a generated "uuid=", and no device UID is stored. */
	@Test
	public void onAnEmulatorTheIdIsAGeneratedUuid() {
		PackageInfo bluestacks = new PackageInfo();
		bluestacks.packageName = "com.bluestacks";
		// Only the package name is set; its presence alone is expected to switch the SDK to a
		// generated id.
		shadowOf(app.getPackageManager()).installPackage(bluestacks);

		Robolectric.buildActivity(col.class).setup();

		String id = IGGSDK.sharedInstance().getDeviceRegisterId();
		// 36 characters: 32 hex digits and 4 hyphens.
		assertTrue(id, id.matches("uuid=[0-9a-f-]{36}"));
		assertEquals("", new IGGDeviceStorage(app).currentDeviceUID());
	}

	/** A UUID on the SD card wins over the hardware ids and is stored. */
	@Test
	public void anSdCardUuidWins() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, AID);
		// External storage is marked mounted before the file is written and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), "syvitia/.device_uuid");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "0f8fad5b-d9cb-469f-a165-70867728950e".getBytes(StandardCharsets.UTF_8));

		Robolectric.buildActivity(col.class).setup();

		// Read without waiting, so the SD-card id is expected in place once setup() returns.
		assertEquals("uuid=0f8fad5b-d9cb-469f-a165-70867728950e", IGGSDK.sharedInstance().getDeviceRegisterId());
		assertEquals("uuid=0f8fad5b-d9cb-469f-a165-70867728950e", new IGGDeviceStorage(app).currentDeviceUID());
	}

	/** A stored id is rebuilt in the order gaid, mac, aid, and the init listener is told. */
	@Test
	public void aStoredIdIsReorderedAndInitFinishes() {
		Robolectric.buildActivity(col.class).setup();
		// Stored as aid first; initialize is expected to turn "aid=A,gaid=G" into "gaid=G,aid=A".
		new IGGDeviceStorage(app).setDeviceUID("aid=" + AID + ",gaid=38400000-8cf0-11bd-b23e-10b96e40000d");
		final boolean[] finished = { false };

		IGGSDK.sharedInstance().initialize(() -> finished[0] = true);

		// Checked right after the call, so init with a stored id finishes before initialize
		// returns.
		assertTrue(finished[0]);
		assertEquals("gaid=38400000-8cf0-11bd-b23e-10b96e40000d,aid=" + AID, IGGSDK.sharedInstance().getDeviceRegisterId());
	}

	/** An SD-card UUID that can't be read counts as none: the Android id is used and init finishes. */
	@Test
	public void anUnreadableSdCardUuidFallsBackToTheAndroidId() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, AID);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A folder in the file's place can't be read.
		new File(Environment.getExternalStorageDirectory(), "syvitia/.device_uuid").mkdirs();
		AdvertisingIdClient.setAvailable(false);
		final boolean[] finished = { false };
		try {
			Robolectric.buildActivity(col.class).setup();
			// Runs init again after the launch, now with the folder in place and no advertising
			// id, so the listener sees this run.
			IGGSDK.sharedInstance().initialize(() -> finished[0] = true);
		} finally {
			AdvertisingIdClient.setAvailable(true);
		}

		assertTrue(finished[0]);
		assertEquals("aid=" + AID, new IGGDeviceStorage(app).currentDeviceUID());
	}

	/** A stored one-part id, as a first launch without an advertising id writes it, is used as it is. */
	@Test
	public void aStoredOnePartIdIsUsed() {
		Robolectric.buildActivity(col.class).setup();
		new IGGDeviceStorage(app).setDeviceUID("aid=" + AID);
		// The id from the launch is cleared, so initialize has to take it from storage.
		IGGSDK.sharedInstance().setDeviceRegisterId(null);

		IGGSDK.sharedInstance().initialize(() -> { });

		assertEquals("aid=" + AID, IGGSDK.sharedInstance().getDeviceRegisterId());
	}

	/** A first launch with no Android id nor valid MAC finishes once the advertising id is the id. */
	@Test
	public void aFirstLaunchFinishesWithTheAdvertisingId() throws Exception {
		Robolectric.buildActivity(col.class).setup();
		new IGGDeviceStorage(app).setDeviceUID("");
		// With nothing stored and no id set, initialize behaves as on a first launch.
		IGGSDK.sharedInstance().setDeviceRegisterId(null);
		final boolean[] finished = { false };
		final String[] idAtFinish = { null };

		IGGSDK.sharedInstance().initialize(() -> {
			// The id is captured inside the listener, so the check is on its value when init
			// finishes, not on any later change.
			idAtFinish[0] = IGGSDK.sharedInstance().getDeviceRegisterId();
			finished[0] = true;
		});

		MainLooper.runUntil(() -> finished[0]);
		assertEquals("gaid=" + AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), idAtFinish[0]);
	}

	/** Without meta-data in the manifest, initMaps keeps the default hosts of the CRM address. */
	@Test
	public void initMapsWithoutMetaDataKeepsTheDefaultHosts() {
		// The IDC setting lives on the singleton; it is saved here and restored in finally so
		// other tests keep it.
		IGGSDKConstant.IGGIDC idc = IGGSDK.sharedInstance().getIDC();
		IGGSDK.sharedInstance().setIDC(IGGSDKConstant.IGGIDC.TW);
		try {
			IGGURLHelper.initMaps(app);
			// With no meta-data in the test manifest, the TW default host is expected.
			assertEquals("http://crm-tw.gamehub.example", IGGURLHelper.getCRMApiURL());
		} finally {
			IGGSDK.sharedInstance().setIDC(idc);
		}
	}
}
