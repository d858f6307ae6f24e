/*
 * Drains the Robolectric main looper, then checks a condition, every 20 ms for up to 10 s, so work
 * posted from other threads runs first; the test fails on timeout.
 */
package com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper until a condition holds, while other threads post back to it. */
public final class MainLooper {

	private MainLooper() {
	}

	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}
}
