/*
 * Keeps a per-account flag in the RecentChatTopTypeInit file, keyed by user id concatenated with
 * login site (user "7" on site "web" gives key "7web"). The getter answers false on any exception,
 * and the setter stores true and logs failures.
 */
package com.eltetec.utils.sputil;

import android.content.Context;

import com.eltetec.utils.Logger;

public class RecentChatTopTypeInitSpUtil extends AbstractSPUtil {

    public RecentChatTopTypeInitSpUtil(Context context) {
        super(context, "RecentChatTopTypeInit");
    }

    public boolean initTopTypes() {
        boolean type = false;
        try {
            type = getBoolean(this.application.getUserPreference().getUserId()
                    + this.application.getUserPreference().getLoginSite(), false);
        } catch (Exception e) {
            //doNothing
        }
        return type;
    }

    public void alreadyInitTopTypes() {
        try {
            this.setBoolean(
                    this.application.getUserPreference().getUserId() + this.application.getUserPreference().getLoginSite(), true);
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }
}
