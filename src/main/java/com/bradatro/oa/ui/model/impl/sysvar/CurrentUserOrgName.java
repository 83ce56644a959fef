/*
 * Supplies the logged-in user's department as a string-typed variable. It gets the user's own IM
 * number from the roster service and then looks up that user's contact record on each read.
 */
package com.bradatro.oa.ui.model.impl.sysvar;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.Variable;

import java.io.Serializable;

/**
 * Department where current user is belonged to.
 */
public class CurrentUserOrgName implements Variable, Serializable {
    @Override
    public DataType getDataType() {
        return DataType.String;
    }

    @Override
    public Object getValue(Context context) {
        RosterService service = RosterService.newInstance(context);
        String myImNumber = service.getMyImNumber();
        ImUnifyContact contact = service.getImUnifyContact(myImNumber);
        // Returns null instead of failing when no contact record exists for the user's own number.
        return contact == null ? null : contact.getDepartment();
    }
}
