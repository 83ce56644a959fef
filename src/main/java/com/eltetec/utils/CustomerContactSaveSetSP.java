/*
 * Stores a per-user boolean preference in the "CustomerContactSaveSetSP" preference file, keyed by
 * the current user's id followed by "CustomerContactSave". When nothing is stored, it reads as
 * true.
 */
package com.eltetec.utils;

import android.content.Context;

import com.eltetec.utils.sputil.AbstractSPUtil;

public class CustomerContactSaveSetSP extends AbstractSPUtil {
    private String key_open;

    public CustomerContactSaveSetSP(Context context) {
        super(context, "CustomerContactSaveSetSP");
    }

    private String getCustomerContactSaveKey() {
        // The key is built on first use from the inherited application's user id and then reused.
        // A user change after that doesn't alter the key for this instance.
        if (key_open == null) {
            key_open = new StringBuffer()
                    .append(application.getUserPreference().getUserId())
                    .append("CustomerContactSave").toString();
        }
        return key_open;
    }
    /**
     * 获取设置客户通讯录保存的状态
     */
    public boolean customerContactSaveOpen() {
        return getBoolean(getCustomerContactSaveKey(), true);
    }

    public void update(boolean open) {
        setBoolean(getCustomerContactSaveKey(), open);
    }
}
