/*
 * Wraps one SharedPreferences file for string and long values and commits each write
 * synchronously. getInstance shares one store over the apm_sdk file, while the public constructor
 * opens any named file as a separate store.
 */
package com.zallarix.monitor.log;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private static volatile PreferenceStore instance;
	SharedPreferences prefs;

	public static PreferenceStore getInstance(Context context) {
		if (instance == null) {
			synchronized (PreferenceStore.class) {
				// Only the first caller's context is used; later contexts are ignored once the
				// instance exists.
				if (instance == null) {
					instance = new PreferenceStore(context);
				}
			}
		}
		return instance;
	}

	private PreferenceStore(Context context) {
		this(context, "apm_sdk");
	}

	public PreferenceStore(Context context, String file) {
		prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public void putString(String name, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();
	}

	public String getString(String name) {
		return prefs.getString(name, null);
	}

	/**
	 * A missing key reads as 0 here and as null in getString, so a stored 0 cannot be told apart
	 * from an absent key.
	 */
	public long getLong(String name) {
		return prefs.getLong(name, 0);
	}

	public void putLong(String name, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(name, value);
		editor.commit();
	}
}
