/*
 * Variable that yields the department name of the Contact stored under the user id from the user
 * preferences, looked up on every evaluation.
 */
package com.eltetec.chat.bpmchat.ui.model.impl.sysvar;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Variable;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.services.connectservice.EltetecApplication;

import java.io.Serializable;

public class CurrentUserOrgName implements Variable, Serializable {

    @Override
    public DataType getDataType() {
        return DataType.String;
    }

    @Override
    public Object getValue(Context context) {
        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        try {
            Contact contact = application.getEntityManager().get(Contact.class,
                    application.getUserPreference().getUserId());
            // No stored contact yields null, while a PersistException below yields an empty string
            // instead.
            return (contact == null) ? null : contact.getDepartmentName();
        } catch (PersistException e) {
            return "";
        }
    }
}
