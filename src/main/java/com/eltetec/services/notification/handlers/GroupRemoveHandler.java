/*
 * Removes a group: marks it unavailable, drops its recent chat entry, then refreshes the group id
 * list. No exceptions are caught here.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;

public class GroupRemoveHandler implements NotificationHandler {

	public boolean accept(Context context,Notification notification) {
		return Notification.TYPE_REMOVE_GROUP == notification.getType();
	}

	public void handle(Context context,Notification notification) {
		
		EltetecApplication application=(EltetecApplication)context.getApplicationContext();
		// String attribute 1 is the group id used by all three steps.
		String groupId = notification.getStringAttribute(1);
		
		application.getGroupService().setGroupUnvailable(groupId);
		application.getRecentChatService().removeRecentGroupChat(groupId);
		// Runs last, after the group is marked unavailable and its recent chat removed.
		application.getGroupService().updateGroupIds();
	}
}
