/*
 * Handles the remove-group-member notification by marking the matching membership row as not
 * available in the local database. accept picks the notification by its type. handle reads the
 * group id and member id from string attributes 1 and 2 and runs one update keyed on both. It
 * tells the group service about a change only when that update touched at least one row.
 */
package com.eltetec.services.notification.handlers;

import android.content.ContentValues;
import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.db.PersistException;
import com.eltetec.entity.GroupMemb;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

public class GroupRemoveMemberHandler implements NotificationHandler {
    
    @Override
    public boolean accept(Context context, Notification notification) {
        return Notification.TYPE_REMOVE_GROUP_MEMBER == notification.getType();
    }
    
    @Override
    public void handle(Context context, Notification notification) {
        String groupId = notification.getStringAttribute(1);
        String memberId = notification.getStringAttribute(2);
        
        ContentValues values = new ContentValues();
        values.put("AVAILABLE", false);
        EltetecApplication app = ((EltetecApplication)context.getApplicationContext());
        try {
            long result  = app.getEntityManager().update(GroupMemb.class, values, 
                    QueryWhereUtil.toWhereClause("GROUP_ID", "MEMBER_ID"), 
                    new Object[] { groupId, memberId });
            // A result of zero means no row matched both ids, so no group-change event is fired; a
            // PersistException also skips the event and is only logged.
            if (result > 0L) {
                app.getGroupService().fireGroupChange();
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
    }
}
