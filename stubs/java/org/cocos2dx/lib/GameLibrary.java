package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the engine side of the native library "game": stubs/native/game.c hands every
 * native call of com.jniCallback and com.InvokeHelper here. Each call is printed and kept, in
 * the form name(arg, arg, ...), so that the start and the tests can read what the engine got.
 */
public final class GameLibrary {

	private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private GameLibrary() {
	}

	static void received(String name, Object[] args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				call.append(", ");
			}
			call.append(args[i] instanceof Object[] ? java.util.Arrays.toString((Object[]) args[i])
					: String.valueOf(args[i]));
		}
		String text = call.append(')').toString();
		calls.add(text);
		System.out.println("engine <- " + text);
	}

	/** Returns the calls received since the last take, and forgets them. */
	public static List<String> take() {
		synchronized (calls) {
			List<String> taken = new ArrayList<String>(calls);
			calls.clear();
			return taken;
		}
	}
}
