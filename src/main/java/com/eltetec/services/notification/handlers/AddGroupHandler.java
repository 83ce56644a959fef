/*
 * Handles the add-group notification: decodes the groups in byte attribute 1, stores them and
 * refreshes the group id list, then queues avatar downloads for every member of the new groups.
 * Protocol errors are logged and stop the handler.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.icon.DownloadIconJobExecutor;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddGroupHandler implements NotificationHandler {
	
	@Override
	public boolean accept(Context context,Notification notification) {
		return notification.getType() == Notification.TYPE_ADD_GROUP;
	}

	@Override
	public void handle(Context context,Notification notification) {
		byte[] dataAddGroup = notification.getByteArrayAttribute(1);
		GroupInfo[] groups;
		try {
			// Unlike the contact handlers, the raw bytes go to decodeGroups without a PacketBuffer
			// wrapper.
			groups = GroupInfo.decodeGroups(dataAddGroup);
			EltetecApplication application=(EltetecApplication)context.getApplicationContext();
			application.getGroupService().addGroupsFromGroupInfos(groups);
			// Refreshed after the add so the list includes the groups just stored.
			application.getGroupService().updateGroupIds();
			
			// Member ids are gathered across all groups without repeats; for example, a member in
			// two new groups is queued once. Null members and null ids are skipped.
			List<String> userIds = new ArrayList<String>();
			for(GroupInfo groupInfo : groups){
				for(GroupMember groupMember : groupInfo.getMembers()){
					if(groupMember != null && groupMember.getId() != null) {
						if(!userIds.contains(groupMember.getId())) {
							userIds.add(groupMember.getId()); 
						}
					}
				}
			}
			// Same executor lookup by job name as the contact handler; downloads start only after
			// the groups are stored.
			DownloadIconJobExecutor downloadJobExecutor = (DownloadIconJobExecutor)(application).getJobManager().getJobExecutor("DOWNLOAD_ICON_JOB");
			downloadJobExecutor.downLoadIcons(userIds);
		} catch (ProtocolException e) {
			Logger.e(e.getMessage(), e);
		}
	}
	
}
