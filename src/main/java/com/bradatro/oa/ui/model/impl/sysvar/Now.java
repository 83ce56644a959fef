/*
 * A Date-typed system variable for the current moment. getValue reaches OaApplication through the
 * context's application context, so the cast fails unless that object is this app's OaApplication.
 * It falls back to new Date() when getServerTime returns null.
 */
package com.bradatro.oa.ui.model.impl.sysvar;

import android.content.Context;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Variable;

import java.io.Serializable;
import java.util.Date;

public class Now implements Variable, Serializable {

    @Override
    public DataType getDataType() {
        return DataType.Date;
    }

    @Override
    public Object getValue(Context context) {
        OaApplication application = (OaApplication) context.getApplicationContext();
        // Server time is preferred so form dates agree with the server; the device clock is used
        // only when it is unavailable.
        Date now = application.getServerTime();
        return (now != null) ? now : new Date();
    }
}
