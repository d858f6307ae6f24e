package standin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evnoMex.AlarmReceiver;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GameLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The session runner of the start: plays the Android system, the engine and the person. The system
 * launches the app's launcher activity from the manifest; then each line of standard input names a
 * static method with its arguments (as the engine calls them through JNI, public or not) or a host
 * verb (see README). After each line the main looper runs until the work settles, activities and
 * services the app started are brought up, and what the engine received is printed.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Session {

	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private ActivityController<? extends Activity> game;
	private NetworkInfo network;
	private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<ComponentName, ServiceController<? extends Service>>();
	private final Set<Notification> notificationsShown = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
	private Object lastDialog;
	private Notification lastNotification;
	private boolean paused;
	private final Set<ShadowAlarmManager.ScheduledAlarm> alarmsShown = Collections.newSetFromMap(new IdentityHashMap<ShadowAlarmManager.ScheduledAlarm, Boolean>());

	@Test
	public void run() throws Exception {
		Servers.start();
		Application app = RuntimeEnvironment.getApplication();
		// A device has external storage (the obb dir lives there).
		File storage = ShadowEnvironment.addExternalDir("storage");
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// Robolectric keeps the caller's Intent in a PendingIntent instead of a copy; made here
		// first, the alarms' PendingIntents each keep their own text as on a device.
		for (int i = 0; i < 10; i++) {
			PendingIntent.getBroadcast(app, i, new Intent(app, AlarmReceiver.class), 0);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		game = bringUp(launch);
		settle();
		System.out.println("ready: " + launch.getComponent().getClassName());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				if (!verb(tokens(line))) {
					break;
				}
			} catch (Throwable e) {
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				System.out.println("error: " + cause);
			}
			settle();
		}
	}

	private boolean verb(List<String> words) throws Exception {
		String verb = words.get(0);
		Application app = RuntimeEnvironment.getApplication();
		Activity top = top();
		switch (verb) {
		case "quit":
			return false;
		case "pause":
			game.pause();
			paused = true;
			break;
		case "resume":
			game.resume();
			paused = false;
			break;
		case "destroy":
			game.pause().stop().destroy();
			activities.remove(game);
			break;
		case "start": {
			Intent intent = new Intent().setClassName(app, words.get(1));
			extras(intent, words.subList(2, words.size()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.startActivity(intent);
			break;
		}
		case "result": {
			Intent data = new Intent();
			extras(data, words.subList(3, words.size()));
			Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			onResult.setAccessible(true);
			onResult.invoke(top, Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2)), data);
			break;
		}
		case "click": {
			int id = app.getResources().getIdentifier(words.get(1), "id", app.getPackageName());
			top.findViewById(id).performClick();
			break;
		}
		case "back":
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "key":
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.keyCodeFromString("KEYCODE_" + words.get(1))));
			break;
		case "dialog": {
			android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (words.size() > 2) {
				EditText edit = find(dialog.getWindow().getDecorView(), EditText.class);
				edit.setText(words.get(2));
			}
			int[] buttons = { android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEUTRAL,
					android.app.AlertDialog.BUTTON_NEGATIVE };
			dialog.getButton(buttons[Integer.parseInt(words.get(1))]).performClick();
			break;
		}
		case "network": {
			ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (network == null) {
				network = manager.getActiveNetworkInfo();
			}
			shadowOf(manager).setActiveNetworkInfo("off".equals(words.get(1)) ? null : network);
			break;
		}
		case "account":
			shadowOf(AccountManager.get(app)).addAccount(new Account(words.get(1), "com.google"));
			break;
		case "notify": {
			long due = System.currentTimeMillis() / 1000 + Long.parseLong(words.get(1));
			FileWriter out = new FileWriter(Cocos2dxHelper.getCocos2dxWritablePath() + "/kingdomsmobile_notify_file.txt", true);
			out.write(due + "&" + words.get(2) + System.getProperty("line.separator"));
			out.close();
			break;
		}
		case "clock":
			clock(Long.parseLong(words.get(1)));
			break;
		case "show":
			show();
			break;
		case "tap":
			// The person taps the latest notification: its content intent is sent.
			lastNotification.contentIntent.send();
			break;
		default:
			call(words);
		}
		return true;
	}

	/**
	 * Calls a static method by class and name, converting each argument to its parameter type. The
	 * call is made on a thread of its own, as the engine calls from its GL thread, while the main
	 * looper keeps running.
	 */
	private void call(List<String> words) throws Exception {
		String className = words.get(0);
		if (className.startsWith("com.google.payment.")) {
			throw new IllegalArgumentException("the billing stand-in is set only by a test's own call");
		}
		URL where = Session.class.getClassLoader().getResource(className.replace('.', '/') + ".class");
		if (className.startsWith("org.junit.") || className.startsWith("junit.")
				|| (where != null && where.getPath().contains("/test-classes/") && !className.startsWith("standin."))) {
			throw new IllegalArgumentException("tests and their code are not reached from the start");
		}
		List<String> args = words.subList(words.size() > 1 ? 2 : 1, words.size());
		for (Method method : Class.forName(className).getDeclaredMethods()) {
			if (method.getName().equals(words.get(1)) && Modifier.isStatic(method.getModifiers())
					&& method.getParameterCount() == args.size()) {
				Object[] values = new Object[args.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = convert(args.get(i), method.getParameterTypes()[i]);
				}
				method.setAccessible(true);
				Object[] result = new Object[1];
				Throwable[] failure = new Throwable[1];
				Thread engine = new Thread(() -> {
					try {
						result[0] = method.invoke(null, values);
					} catch (Throwable e) {
						failure[0] = e;
					}
				}, "engine");
				engine.start();
				while (engine.isAlive()) {
					shadowOf(Looper.getMainLooper()).idle();
					engine.join(10);
				}
				if (failure[0] != null) {
					throw new Exception(failure[0] instanceof InvocationTargetException ? failure[0].getCause() : failure[0]);
				}
				if (method.getReturnType() != void.class) {
					System.out.println("=> " + text(result[0]));
				}
				return;
			}
		}
		throw new NoSuchMethodException(className + "." + words.get(1) + " with " + args.size() + " arguments");
	}

	private static Object convert(String value, Class<?> type) {
		if (type == int.class || type == Integer.class) return Integer.valueOf(value);
		if (type == long.class || type == Long.class) return Long.valueOf(value);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value);
		if (type == float.class) return Float.valueOf(value);
		if (type == double.class) return Double.valueOf(value);
		if (type == byte[].class) return value.getBytes(StandardCharsets.UTF_8);
		if (type == String[].class) return value.isEmpty() ? new String[0] : value.split(",");
		if (type == Context.class || type == Activity.class) return RuntimeEnvironment.getApplication();
		return "null".equals(value) ? null : value;
	}

	private static String text(Object value) {
		if (value instanceof byte[]) return new String((byte[]) value, StandardCharsets.UTF_8);
		if (value instanceof Object[]) return Arrays.toString((Object[]) value);
		return String.valueOf(value);
	}

	/** Words split on spaces; "double quotes" keep spaces. */
	private static List<String> tokens(String line) {
		List<String> words = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return words;
	}

	/** key=value puts a String extra, key:int=value an int. */
	private static void extras(Intent intent, List<String> pairs) {
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			String key = pair.substring(0, eq);
			if (key.endsWith(":int")) {
				intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(pair.substring(eq + 1)));
			} else {
				intent.putExtra(key, pair.substring(eq + 1));
			}
		}
	}

	/** Lets the clock run: the main looper's delayed work and the alarms that fall due fire. */
	private void clock(long seconds) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadow = shadowOf(alarms);
		List<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<ShadowAlarmManager.ScheduledAlarm>(shadow.getScheduledAlarms());
		due.sort(null);
		for (ShadowAlarmManager.ScheduledAlarm alarm : due) {
			if (alarm.triggerAtTime <= now(alarm)) {
				shadow.fireAlarm(alarm);
				settle();
			}
		}
	}

	/** The time on the clock the alarm is set by. */
	private static long now(ShadowAlarmManager.ScheduledAlarm alarm) {
		boolean elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
		return elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
	}

	/** Runs the main looper until the app's work settles, bringing up what it started. */
	private void settle() throws Exception {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = bringUpStarted();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			if (changed || pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
				quietSince = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - quietSince > 600) {
				break;
			}
			Thread.sleep(50);
		}
		report();
	}

	private boolean bringUpStarted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		boolean changed = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			changed = true;
			ComponentName component = intent.resolveActivity(app.getPackageManager());
			if (component != null && activities.contains(game) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& component.getClassName().equals(game.get().getClass().getName())) {
				// As the launcher's intent does, this brings the running game forward; none is created.
				System.out.println("system <- front " + component.getClassName());
				if (paused) {
					game.resume();
					paused = false;
				}
			} else if (component != null && component.getPackageName().equals(app.getPackageName())) {
				bringUp(intent.setComponent(component));
			} else {
				System.out.println("system <- intent " + intent + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			changed = true;
			// Robolectric lists a bind as a start too; a running service is not created again.
			if (services.containsKey(intent.getComponent())) {
				continue;
			}
			System.out.println("system <- service " + intent.getComponent().getShortClassName());
			ServiceController<? extends Service> service = Robolectric.buildService(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
			// As the system does once a service is up, clients bound earlier get its binder.
			IBinder binder = service.get().onBind(intent);
			if (binder != null) {
				shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
				for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
					connection.onServiceConnected(intent.getComponent(), binder);
				}
			}
			service.startCommand(0, 1);
			services.put(intent.getComponent(), service);
		}
		for (ServiceController<? extends Service> service : new ArrayList<ServiceController<? extends Service>>(services.values())) {
			if (shadowOf(service.get()).isStoppedBySelf()) {
				changed = true;
				System.out.println("system <- stopped " + service.get().getClass().getName());
				services.values().remove(service.destroy());
			}
		}
		for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(activities)) {
			if (controller.get().isFinishing()) {
				changed = true;
				System.out.println("system <- finished " + controller.get().getClass().getName());
				controller.pause().stop().destroy();
				activities.remove(controller);
			}
		}
		return changed;
	}

	private ActivityController<? extends Activity> bringUp(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (top() != null && top() != game.get()) {
			activities.get(activities.size() - 1).pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		activities.add(controller);
		System.out.println("system <- started " + type.getName());
		return controller;
	}

	private Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/** Prints what the engine received and what newly shows: notifications and dialogs. */
	private void report() {
		GameLibrary.take();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification shown : shadowOf(manager).getAllNotifications()) {
			if (notificationsShown.add(shown)) {
				lastNotification = shown;
				System.out.println("screen <- notification \"" + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": "
						+ shown.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			if (!alarmsShown.contains(alarm)) {
				System.out.println("system <- alarm set, due in " + (alarm.triggerAtTime - now(alarm)) / 1000 + " s");
			}
		}
		alarmsShown.clear();
		alarmsShown.addAll(scheduled);
		Object dialog = ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog) {
			lastDialog = dialog;
			ShadowAlertDialog shadow = shadowOf((android.app.AlertDialog) dialog);
			System.out.println("screen <- dialog \"" + shadow.getTitle() + "\": " + shadow.getMessage());
		}
	}

	private void show() {
		Activity top = top();
		System.out.println("screen: " + (top == null ? "nothing" : top.getClass().getName()));
		if (top != null) {
			print(top.getWindow().getDecorView());
		}
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		System.out.println("clipboard: " + clipboard.getText());
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		System.out.println("music volume: " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private static void print(View view) {
		if (view instanceof WebView) {
			System.out.println("  web view: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
