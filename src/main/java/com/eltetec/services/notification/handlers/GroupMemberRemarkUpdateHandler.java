/*
 * Sets a member's remark name within one group, from string attributes 1 (group id), 2 (member)
 * and 3 (new name). Storage errors are logged.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.db.PersistException;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

public class GroupMemberRemarkUpdateHandler implements NotificationHandler {
	public boolean accept(Context context,Notification notification) {
		return Notification.TYPE_UPDATE_GROUP_MEMBER_REMARK == notification.getType();
	}

	public void handle(Context context,Notification notification) {
		String groupId = notification.getStringAttribute(1);
		String member = notification.getStringAttribute(2);
		String newName = notification.getStringAttribute(3);
		EltetecApplication application=(EltetecApplication)context.getApplicationContext();
		try {
			// Attributes are passed without null checks; the group service receives them as they
			// are.
			application.getGroupService().updateGroupMemberRemark(groupId, member, newName);
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}

	}
}
