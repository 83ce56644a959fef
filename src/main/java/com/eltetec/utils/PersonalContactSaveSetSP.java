/*
 * Stores one per-user on/off setting, defaulting to on, in the preference store
 * PersonalContactSaveSetSP.
 */
package com.eltetec.utils;

import android.content.Context;

import com.eltetec.utils.sputil.AbstractSPUtil;

public class PersonalContactSaveSetSP extends AbstractSPUtil {
    private String key_open;

    public PersonalContactSaveSetSP(Context context) {
        super(context, "PersonalContactSaveSetSP");
    }

    private String getPersonalContactSaveKey() {
        // The key is built from the user id once and cached, so later calls keep the first user's
        // key for this instance.
        if (key_open == null) {
            StringBuffer key = new StringBuffer();
            key.append(application.getUserPreference().getUserId()).append("PersonalContactSave");
            key_open = key.toString();
        }
        return key_open;
    }

    public boolean personalContactSaveOpen() {
        return getBoolean(getPersonalContactSaveKey(), true);
    }

    public void update(boolean b) {
        setBoolean(getPersonalContactSaveKey(), b);
    }
}
