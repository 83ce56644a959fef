/*
 * Supplies the logged-in user's name as a string-typed variable, read through the roster service
 * whenever a value is requested.
 */
package com.bradatro.oa.ui.model.impl.sysvar;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Variable;

import java.io.Serializable;

/**
 * Logged in user name.
 */
public class CurrentUserName implements Variable, Serializable {
    @Override
    public DataType getDataType() {
        return DataType.String;
    }

    @Override
    public Object getValue(Context context) {
        // Nothing is held in this object; each call asks the service again, so the value reflects
        // the current login.
        RosterService service = RosterService.newInstance(context);
        return service.getMyName();
    }
}
