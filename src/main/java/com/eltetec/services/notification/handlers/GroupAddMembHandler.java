/*
 * Adds one member to a group: byte attribute 1 holds one encoded member and string attribute 2 the
 * group id. Once the member is stored, that member's avatar download is queued.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.db.PersistException;
import com.eltetec.icon.DownloadIconJobExecutor;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

public class GroupAddMembHandler implements NotificationHandler {
	public boolean accept(Context context,Notification notification) {
		return Notification.TYPE_ADD_GROUP_MEMBER == notification.getType();
	}

	@Override
	public void handle(Context context,Notification notification) {
		byte[] dataAddMember = notification.getByteArrayAttribute(1);
		String groupIdAddMembers = notification.getStringAttribute(2);

		PacketBuffer bufferAddMember = new PacketBuffer(dataAddMember);
		// One GroupMember is decoded in place from the buffer; decodeGroups is not used for this
		// attribute.
		GroupMember member = new GroupMember();
		try {
			member.decode(bufferAddMember);
			EltetecApplication application=(EltetecApplication)context.getApplicationContext();
			// A ProtocolException from decoding or a PersistException here skips the avatar
			// download; both are logged.
			application.getGroupService().groupAddMember(groupIdAddMembers, member);
			// Looks up the icon executor by the same job name as the other handlers and queues a
			// single id.
			DownloadIconJobExecutor downloadJobExecutor = (DownloadIconJobExecutor)(application).getJobManager().getJobExecutor("DOWNLOAD_ICON_JOB");
			downloadJobExecutor.downLoadIcon(member.getId());
		} catch (ProtocolException e) {
			Logger.e(e.getMessage(), e);
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}
}
