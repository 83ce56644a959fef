/*
 * Holds a user's name, token and display name and persists them in the private "user" preferences
 * file. getUser loads all three into this instance and returns it; saveUser writes all three back
 * under the same keys.
 */
package com.bradatro.oa.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 利用SharePreferences存储用户信息
 *
 */
public class User {

    public final static String PREFS_NAME = "user";

    /**
     * Fields start as empty strings, so getters on a fresh object return "" rather than null
     * unless a setter or the two-argument constructor passes null.
     */
    private String name ="";

    private String token ="";
    
	public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

	private String displayName ="";

    public User(){}

    /**
     * Leaves displayName empty; set it separately before saveUser if it should be stored.
     */
    public User(String mName, String mToken) {
        name = mName;
        token = mToken;
    }

    /**
     * 从SharePrefences中获得用户信息
     *
     * @param context
     * @return
     */
    public User getUser(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // Missing keys read as empty strings, matching the field defaults.
        name = settings.getString("user_name", "");
        token = settings.getString("token", "");
        displayName = settings.getString("displayName", "");

        return this;
    }

    /**
     * 保存
     *
     * @param context
     */
    public void saveUser(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_name", name);
        editor.putString("token", token);
        editor.putString("displayName", displayName);
        editor.commit();
    }

    public String getName() {
        return name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
