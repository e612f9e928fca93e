/*
 * Wraps a private SharedPreferences file for reading and writing strings, ints and booleans.
 * getInstance lazily creates one shared instance on the file named zm_game_sdk, while the public
 * constructor opens any other named file.
 */
package com.zallarix.zmgamesdk.core.friend.bar.emotion;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

	SharedPreferences prefs;
	private static volatile PrefsManager instance;

	/**
	 * Uses double-checked locking on the volatile field. The Context matters only on the first
	 * call; later calls return the existing instance.
	 */
	public static PrefsManager getInstance(Context con) {
		if (instance == null) {
			synchronized (PrefsManager.class) {
				if (instance == null) {
					instance = new PrefsManager(con);
				}
			}
		}
		return instance;
	}

	private PrefsManager(Context con) {
		this(con, "zm_game_sdk");
	}

	public PrefsManager(Context con, String prefsName) {
		this.prefs = con.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit() writes synchronously on the calling thread, and its result is ignored.
		editor.commit();
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

}
