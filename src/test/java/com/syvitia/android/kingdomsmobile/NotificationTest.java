/*
 * Checks local notifications. On pause, col reads "seconds&text" lines from a notify file in its
 * files dir and sets one alarm per future line; on resume the alarms are gone. AlarmReceiver shows
 * a text when its alarm fires. ColService posts due lines and stops itself.
 * CommonUtility.putNotification2 builds notifications whose tap reaches col. Posted texts are read
 * back through the NotificationManager shadow.
 */
package com.syvitia.android.kingdomsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evnoMex.AlarmReceiver;
import com.evnoMex.localPush;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void writeNotifyFile(Context context, String... lines) throws Exception {
		// The name must match the file the game reads; lines are joined with the platform
		// separator and have no trailing newline.
		FileWriter out = new FileWriter(new File(context.getFilesDir(), "kingdomsmobile_notify_file.txt"));
		out.write(String.join(System.getProperty("line.separator"), lines));
		out.close();
	}

	private List<String> notificationTexts() {
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// String.valueOf turns a missing text into "null" instead of throwing.
			texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	@Test
	public void pauseSchedulesFutureLinesAndTheAlarmsShowTheirTexts() throws Exception {
		// Robolectric keeps the very Intent a PendingIntent was first made with, where the system
		// keeps a copy per request code. clearPush makes codes 0-9 from one Intent, so each code gets
		// its own Intent here first, as on a device.
		for (int i = 0; i < 10; i++) {
			PendingIntent.getBroadcast(app, i, new Intent(app, AlarmReceiver.class), 0);
		}
		ActivityController<col> game = Robolectric.buildActivity(col.class).setup();
		// The file holds epoch seconds, not milliseconds.
		long now = System.currentTimeMillis() / 1000;
		// One line is ten minutes in the past, so only the other two are expected to get alarms.
		writeNotifyFile(game.get(), (now + 600) + "&Castle ready", (now - 600) + "&Too late", (now + 1200) + "&Troops trained");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE));

		game.pause();
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Resume leaves no alarm; the second pause sets them again, and those are the alarms fired
		// below.
		game.resume();
		assertEquals(0, alarms.getScheduledAlarms().size());
		game.pause();
		// Local pushes share one notification slot, so each alarm shows its text in turn.
		List<String> shown = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(alarm);
			// The broadcast reaches AlarmReceiver only when the main looper runs.
			shadowOf(Looper.getMainLooper()).idle();
			shown.addAll(notificationTexts());
		}
		assertEquals("[Castle ready, Troops trained]", shown.toString());
	}

	@Test
	public void withoutNotifyFilePauseSetsNoAlarm() {
		// A fresh app has no notify file, so pause finds nothing to schedule.
		ActivityController<col> game = Robolectric.buildActivity(col.class).setup().pause();
		assertEquals(0, shadowOf((AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void alarmWithEmptyTextPostsNothing() {
		// localPush.m_sTid is the extra key that carries the text.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra(localPush.m_sTid, ""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notificationTexts().size());
	}

	@Test
	public void startedColServicePostsTheDueLineThenStops() throws Exception {
		// The service wakes every two minutes and posts nothing at 10 o'clock: both are set aside
		// here so the test need not wait or depend on the hour.
		Field sleep = ColService.class.getDeclaredField("m_sleepTime");
		sleep.setAccessible(true);
		TimeZone zone = TimeZone.getDefault();
		try {
			// A sleep of 1 in place of 120 lets the service loop without the test waiting minutes.
			sleep.set(null, 1);
			int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// Picks the zone where it is now 12 local time: at 03 UTC the offset is 12 - 3 = 9,
			// giving "GMT+09:00"; at 20 UTC it is -8, giving "GMT-08:00". %+03d always writes a
			// sign and two digits.
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
			// Due two seconds from now, so it falls due while the service is running.
			writeNotifyFile(app, (System.currentTimeMillis() / 1000 + 2) + "&Harvest done");

			// Flags 0 and start id 1.
			ServiceController<ColService> service = Robolectric.buildService(ColService.class, new Intent(app, ColService.class)).create().startCommand(0, 1);
			long end = System.currentTimeMillis() + 15000;
			// Polls every 100 ms, for up to 15 s, until the service has stopped itself.
			while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertTrue(shadowOf(service.get()).isStoppedBySelf());
			assertEquals("[Harvest done]", notificationTexts().toString());
		} finally {
			// Both are static and would leak into later tests, so they are restored even when an
			// assertion fails.
			sleep.set(null, 120);
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void tapOnPutNotification2BringsTheGameToTheFront() throws Exception {
		// Notification id 2 is the key it is read back by below.
		CommonUtility.putNotification2(app, 2, "Rally", "7", "3");
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		// Sending the content intent stands for the tap; the started activity is recorded once the
		// looper runs.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(col.class.getName(), started.getComponent().getClassName());
		// An activity started from outside an activity context needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void tapOnAnOlderPutNotification2SendsItsOwnExtras() throws Exception {
		CommonUtility.putNotification2(app, 2, "Rally", "7", "3");
		// If both notifications shared one PendingIntent, a tap on id 2 would carry this later
		// one's extras.
		CommonUtility.putNotification2(app, 3, "March", "8", "4");
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest broadcast must carry "3", notification 2's value, not "4" from notification
		// 3.
		assertEquals("3", sent.get(sent.size() - 1).getStringExtra("m_line"));
	}
}
