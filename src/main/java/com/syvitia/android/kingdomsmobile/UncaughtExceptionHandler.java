/*
 * Once autoSendLog has run, every thread's uncaught exception passes through uncaughtException.
 * That method builds the report once, logs it, writes it to a file and always ends by forwarding
 * the crash. setContext may come before or after autoSendLog; a file is written only when a
 * context is set at crash time.
 */
package com.syvitia.android.kingdomsmobile;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash catcher of the game. autoSendLog makes it the default handler of the process; on an
 * uncaught exception it writes a report (time, thread, device, stack trace) to the log and to
 * "crash-<time>.log" in the files dir of the context given to setContext, then hands the crash on
 * to the handler that was the default before (on a plain JVM there is none; the trace is printed).
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UncaughtException";

	/**
	 * Null means reports go to the log only.
	 */
	private Context m_context = null;
	private Thread.UncaughtExceptionHandler m_defaultHandler = null;

	public void setContext(Context context) {
		m_context = context;
	}

	/**
	 * Installs this handler as the default one, unless it is already; the handler it replaces is
	 * kept to be called after the report.
	 */
	public void autoSendLog() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second call would store this handler as its own predecessor and
		// forward every crash to itself without end.
		if (current == this) {
			return;
		}
		m_defaultHandler = current;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Everything that can fail sits inside the try, so a failed write never stops the crash
		// from being forwarded below.
		try {
			String report = buildReport(thread, ex);
			Log.e(TAG, report);
			if (m_context != null) {
				// Millisecond stamps make the file names sort by time and keep two crashes in the
				// same second from overwriting each other.
				String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
				File file = new File(m_context.getFilesDir(), "crash-" + time + ".log");
				FileOutputStream out = new FileOutputStream(file);
				out.write(report.getBytes(Charset.forName("UTF-8")));
				out.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot keep the crash report: " + e);
		}
		if (m_defaultHandler != null) {
			m_defaultHandler.uncaughtException(thread, ex);
		} else {
			// No handler before this one (a plain JVM): print the crash as the JVM would.
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace(System.err);
		}
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time=" + new Date());
		pw.println("thread=" + thread.getName());
		pw.println("model=" + Build.MODEL);
		pw.println("release=" + Build.VERSION.RELEASE);
		ex.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
