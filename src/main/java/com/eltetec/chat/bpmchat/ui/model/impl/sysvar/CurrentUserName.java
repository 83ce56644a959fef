/*
 * Variable that yields, as a String, the name the application's contact service reports for the
 * current user, read again on every evaluation.
 */
package com.eltetec.chat.bpmchat.ui.model.impl.sysvar;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Variable;
import com.eltetec.services.connectservice.EltetecApplication;

import java.io.Serializable;

public class CurrentUserName implements Variable, Serializable {

    @Override
    public DataType getDataType() {
        return DataType.String;
    }

    @Override
    public Object getValue(Context context) {
        // The application context is cast, not the passed context, so any Context of this app
        // works.
        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        return application.getContactService().getMyName();
    }
}
