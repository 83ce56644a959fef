/*
 * Handles notification type 103: reads a group id, a notice-send permission byte and a second id,
 * and stores the permission for that group. Any exception is caught and logged.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

public class GroupNoticeSendUpdate implements NotificationHandler{

	@Override
	public boolean accept(Context context, Notification notification) {
		return 103 == notification.getType();
	}

	@Override
	public void handle(Context context, Notification notification) {
		try{
			String groupId = notification.getStringAttribute(1);
			// The permission byte is widened to int and passed on without a range check.
			int noticeSendPermit = notification.getByteAttribute(2);
			String internaleId = notification.getStringAttribute(3);
			// Both string ids must be present; if either is null the notification is ignored.
			if(null != groupId && null != internaleId){
				EltetecApplication application=(EltetecApplication)context.getApplicationContext();
				application.getGroupService().updateNoticeSendPermit(groupId, noticeSendPermit, internaleId);
			}
		}catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		
	}

}
