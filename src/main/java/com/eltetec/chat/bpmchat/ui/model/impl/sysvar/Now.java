/*
 * Variable that yields the current date, preferring the application's server time and falling back
 * to the device clock.
 */
package com.eltetec.chat.bpmchat.ui.model.impl.sysvar;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Variable;
import com.eltetec.services.connectservice.EltetecApplication;

import java.io.Serializable;
import java.util.Date;

public class Now implements Variable, Serializable {

    @Override
    public DataType getDataType() {
        return DataType.Date;
    }

    @Override
    public Object getValue(Context context) {
        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        Date now = application.getServerTime();
        // new Date() reads the local clock and is used only when no server time is available.
        return (now != null) ? now : new Date();
    }
}
