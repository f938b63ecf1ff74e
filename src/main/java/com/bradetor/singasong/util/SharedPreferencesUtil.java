/*
 * Wraps one private preferences file named "singasong" behind a lazily created singleton. Every
 * getter and setter opens that file afresh through preferences(). The named flag methods are
 * shorthands for getBoolean and putBoolean with fixed keys.
 */
package com.bradetor.singasong.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradetor.singasong.MyApplication;

/**
 * The game's stored values. A missing string reads as "none", a missing number as 0 and a missing
 * flag as false.
 */
public class SharedPreferencesUtil {
	private static final String NAME = "singasong";
	private static SharedPreferencesUtil instance = null;

	private SharedPreferencesUtil() {
	}

	/**
	 * Synchronized so that first callers on different threads get the same instance; the instance
	 * holds no state of its own.
	 */
	public synchronized static SharedPreferencesUtil getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesUtil();
		}
		return instance;
	}

	// Looked up on each call, so the values always belong to the current application context.
	private SharedPreferences preferences() {
		return MyApplication.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		// Callers test for "none" to spot a missing value, as CommonUtil.getDeviceId does; a
		// stored "none" reads the same as no value.
		return preferences().getString(key, "none");
	}

	public void putString(String key, String value) {
		// commit writes synchronously and returns only after the write, so the calling thread
		// waits for it.
		preferences().edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return preferences().getInt(key, 0);
	}

	public void putInt(String key, int value) {
		preferences().edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return preferences().getLong(key, 0);
	}

	public void putLong(String key, long value) {
		preferences().edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return preferences().getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}

	/**
	 * A flag never set reads false, so AD_FREE and the other flags start off.
	 */
	public boolean isAD_FREE() {
		return getBoolean("AD_FREE");
	}

	public void setAD_FREE(boolean value) {
		putBoolean("AD_FREE", value);
	}

	public boolean isHAS_BUY() {
		return getBoolean("HAS_BUY");
	}

	public void setHAS_BUY(boolean value) {
		putBoolean("HAS_BUY", value);
	}

	public boolean isHAS_GUESS() {
		return getBoolean("HAS_GUESS");
	}

	public void setHAS_GUESS(boolean value) {
		putBoolean("HAS_GUESS", value);
	}

	public boolean isHAS_RATE() {
		return getBoolean("HAS_RATE");
	}

	public void setHAS_RATE(boolean value) {
		putBoolean("HAS_RATE", value);
	}

	public boolean isNOTIFICATION_ON() {
		return getBoolean("NOTIFICATION_ON");
	}

	public void setNOTIFICATION_ON(boolean value) {
		putBoolean("NOTIFICATION_ON", value);
	}
}
