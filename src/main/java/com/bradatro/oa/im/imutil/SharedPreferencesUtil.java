/*
 * Wraps one named private SharedPreferences file. Reads go straight to the preferences, and the
 * init methods write through a single editor created in the constructor, committing synchronously
 * on each call.
 */
package com.bradatro.oa.im.imutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称打开的 SharedPreferences 读写
 */
public class SharedPreferencesUtil {

	private SharedPreferences preferences;

	private SharedPreferences.Editor mEditor;

	public SharedPreferencesUtil(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		mEditor = preferences.edit();
	}

	public SharedPreferences.Editor getmEditor() {
		return mEditor;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void initBoolean(String key, boolean value) {
		// commit blocks until the write is done, and its boolean result is dropped. Because the
		// editor is shared, any uncommitted changes made through getmEditor are committed along
		// with this one.
		mEditor.putBoolean(key, value).commit();
	}

	public void initInt(String key, int value) {
		mEditor.putInt(key, value).commit();
	}

	public void initString(String key, String value) {
		mEditor.putString(key, value).commit();
	}
}
