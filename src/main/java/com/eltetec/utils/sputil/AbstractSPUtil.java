/*
 * Wraps one private SharedPreferences file for subclasses. The constructor opens the file and a
 * single Editor. Typed setters write through that editor and commit at once, and getters read
 * straight from the preferences with a caller-supplied default.
 */
package com.eltetec.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltetec.services.connectservice.EltetecApplication;

public class AbstractSPUtil {
    public SharedPreferences sp;

    public SharedPreferences.Editor spEdit;

    protected Context context;

    protected EltetecApplication application;

    protected SharedPreferences.Editor getEditor() {
        return spEdit;
    }

    public AbstractSPUtil(Context context, String fileName) {
        this.context = context;
        // The context's application must be an EltetecApplication, or this cast throws
        // ClassCastException.
        this.application = (EltetecApplication) context.getApplicationContext();

        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // One editor serves every setter and getEditor, so edits left pending through getEditor
        // are also written by the next setter's commit.
        spEdit = sp.edit();

    }

    protected void setString(String key, String value) {
        spEdit.putString(key, value).commit();
    }

    protected String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    protected void setInt(String key, int value) {
        spEdit.putInt(key, value).commit();
    }

    protected int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    protected void setBoolean(String key, boolean value) {
        spEdit.putBoolean(key, value).commit();
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    protected void remove(String key) {
        spEdit.remove(key).commit();
    }

}
