/*
 * Lazily created singleton that reads and writes typed values in one private SharedPreferences
 * file. The file is opened through the application context on each call, and every write uses
 * commit, so the value is stored before the call returns.
 */
package com.dalrator.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrator.app.BaseApp;

/**
 * Key-value settings in the application's private preferences file. String is the only reference
 * type taken as a default, so getValue(key, null) is a String lookup.
 */
public class SharePreferenceUtil {
	private static final String NAME = "dalrator_prefs";
	private static SharePreferenceUtil instance;

	private SharePreferenceUtil() {
	}

	/**
	 * synchronized stops two first callers from each creating an instance.
	 */
	public static synchronized SharePreferenceUtil getInstance() {
		if (instance == null) {
			instance = new SharePreferenceUtil();
		}
		return instance;
	}

	/**
	 * Looked up on every call rather than kept, so the application context is needed only when a
	 * value is read or written, not in getInstance.
	 */
	private SharedPreferences sp() {
		return BaseApp.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		// Reading a key that was stored with another type throws ClassCastException from
		// SharedPreferences.
		return sp().getString(key, defValue);
	}

	public int getValue(String key, int defValue) {
		return sp().getInt(key, defValue);
	}

	public boolean getValue(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public long getValue(String key, long defValue) {
		return sp().getLong(key, defValue);
	}

	public void setValue(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public void setValue(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public void setValue(String key, long value) {
		sp().edit().putLong(key, value).commit();
	}

	public void remove(String key) {
		sp().edit().remove(key).commit();
	}
}
