/*
 * Applies a contact nickname change from string attributes 1 (user id) and 2 (new name) to both
 * the contact record and that user's group memberships.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.db.PersistException;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

public class ContactNickNameUpdateHnadler implements NotificationHandler {
	public boolean accept(Context context,Notification notification) {
		return Notification.TYPE_UPDATE_CONTACT_NICK_NAME == notification.getType();
	}

	@Override
	public void handle(Context context,Notification notification) {
		String userId = notification.getStringAttribute(1);
		String nickname = notification.getStringAttribute(2);
		EltetecApplication application=(EltetecApplication)context.getApplicationContext();
		try {
			// The contact is updated before the group members; if this update throws, the group
			// update is skipped and only the error is logged.
			application.getContactService().updateNickName(userId, nickname);
			application.getGroupService().updateMemberNickName(userId, nickname);
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

}
