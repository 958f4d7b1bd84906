package com.zentedex.emailnotifier;

/**
 * The project's logging, handed on to android.util.Log.
 */
public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
