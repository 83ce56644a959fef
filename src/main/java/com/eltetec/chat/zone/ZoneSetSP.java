/*
 * Stores and reads one string per user in the "ZoneSetSP" preference file, keyed by the user id
 * plus "save" and cached on first use; a missing value reads as "".
 */
package com.eltetec.chat.zone;

import android.content.Context;

import com.eltetec.utils.sputil.AbstractSPUtil;

public class ZoneSetSP  extends AbstractSPUtil {

    private String key_save;

    private String getZoneBgKey(){
        if(key_save==null){
            key_save=new StringBuffer().append(application.getUserPreference().getUserId()).append("save").toString();
        }
        return key_save;
    }

    public ZoneSetSP(Context context) {
        super(context, "ZoneSetSP");
    }

    /**
     * 得到背景
     */
    public String getZoneSetSP(){
        return getString(getZoneBgKey(),"");
    }

    public void saveZoneSetSP(String zoneBg){
        setString(getZoneBgKey(), zoneBg);
    }

}
