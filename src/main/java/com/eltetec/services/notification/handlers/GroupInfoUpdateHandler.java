/*
 * Updates stored group details from groups decoded out of byte attribute 1. Decode and storage
 * errors are logged and stop the update.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.db.PersistException;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

public class GroupInfoUpdateHandler implements NotificationHandler {

	public boolean accept(Context context,Notification notification) {
		return Notification.TYPE_UPDATE_GROUP_INFO == notification.getType();
	}

	@Override
	public void handle(Context context,Notification notification) {
		

		byte[] byteArrayAttribute = notification.getByteArrayAttribute(1);
		try {
			// Raw bytes go straight to decodeGroups, as in the add-group handler.
			GroupInfo[] groups = GroupInfo.decodeGroups(byteArrayAttribute);
			EltetecApplication application=(EltetecApplication)context.getApplicationContext();
			// Receives every decoded group in one call; nothing is written if decoding fails.
			application.getGroupService().updateGroupInfos(groups);
		} catch (ProtocolException e) {
			Logger.e(e.getMessage(), e);
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}

	}

}
