/*
 * Static logging helpers that, while enableLog is set, write to the Android log under one tag,
 * prefixing each message with the class and line from the first element of the given stack trace.
 */
package com.bradetor.singasong.util;

import android.util.Log;

public class MyLog {
	private static final String TAG = "MyLog";
	private static boolean enableLog = true;

	public static void debug(String msg, StackTraceElement[] stes) {
		if (enableLog) {
			Log.d(TAG, stackInfo(stes) + msg);
		}
	}

	public static void debug(int msg, StackTraceElement[] stes) {
		if (enableLog) {
			Log.d(TAG, stackInfo(stes) + "int: " + msg);
		}
	}

	public static void error(String msg, StackTraceElement[] stes) {
		if (enableLog) {
			Log.e(TAG, stackInfo(stes) + msg);
		}
	}

	private static String stackInfo(StackTraceElement[] stes) {
		return "Class: " + stes[0].getClassName() + ", Line: "
				+ stes[0].getLineNumber() + "\n";
	}

}
