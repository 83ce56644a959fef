/*
 * Routes each server Notification to a handler chosen by its type. A static map, filled once when
 * the class loads, holds four named handler classes and a set of anonymous ones. The anonymous
 * handlers decode the notification's attributes and pass them to RosterService or GroupService.
 * handleNotification looks the type up and runs the match, and any exception passes out to its
 * caller.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.notification;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles.UpdContactPhotoNotificationHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles.UpdGroupMembRemarkNotificationHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles.UpdGroupNotificationHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles.WaitAcceptNotificationHandler;
import com.eltetec.utils.ZipUtil;
import com.syrenia.im.protocol.packet.ContactInfo;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.packet.Notification;
import com.syrenia.im.protocol.packet.PacketBuffer;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知处理，按通知类型分派；没有处理者的类型忽略
 */
public abstract class NotificationHandler {

	/**
	 * Keyed by notification type, so each type has at most one handler; a second put for the same
	 * type would replace the first.
	 */
	private static final Map<Integer, NotificationHandler> handles = new HashMap<Integer, NotificationHandler>();
	static {
		handles.put(Notification.TYPE_WAIT_ACCEPT_CONTACT, new WaitAcceptNotificationHandler());
		handles.put(Notification.TYPE_UPDATE_GROUP_MEMBER_REMARK, new UpdGroupMembRemarkNotificationHandler());
		handles.put(Notification.TYPE_UPDATE_GROUP_INFO, new UpdGroupNotificationHandler());
		handles.put(Notification.TYPE_UPDATE_CONTACT_PHOTO, new UpdContactPhotoNotificationHandler());
		// 联系人与群组的初始化与增删改：交给 RosterService / GroupService 已有的方法
		handles.put(Notification.TYPE_ADD_CONTACT, new NotificationHandler() {
			public void handle(Context context, Notification n) throws Exception {
				// Attribute 1 holds the encoded contact list, wrapped in a PacketBuffer for
				// ContactInfo to decode.
				RosterService.newInstance(context).addContacts(ContactInfo.decodeContacts(new PacketBuffer(n.getByteArrayAttribute(1))));
			}
		});
		handles.put(Notification.TYPE_REMOVE_CONTACT, new NotificationHandler() {
			public void handle(Context context, Notification n) throws Exception {
				RosterService.newInstance(context).removeContact(n.getStringAttribute(1));
			}
		});
		handles.put(Notification.TYPE_UPDATE_CONTACT_NICK_NAME, new NotificationHandler() {
			public void handle(Context context, Notification n) throws Exception {
				// The same two attributes go to both services, so one notification updates both
				// the roster and the group member records.
				RosterService.newInstance(context).updateNickName(n.getStringAttribute(1), n.getStringAttribute(2));
				GroupService.newGroupService(context).updateMemberNickName(n.getStringAttribute(1), n.getStringAttribute(2));
			}
		});
		handles.put(Notification.TYPE_INIT_CONTACT, new NotificationHandler() {
			public void handle(Context context, Notification n) throws Exception {
				// Unlike TYPE_ADD_CONTACT, these bytes pass through ZipUtil.zip2Byte before
				// decoding.
				RosterService.newInstance(context).initContacts(ContactInfo.decodeContacts(new PacketBuffer(ZipUtil.zip2Byte(n.getByteArrayAttribute(1)))));
			}
		});
		handles.put(Notification.TYPE_INIT_GROUP, new NotificationHandler() {
			public void handle(Context context, Notification n) throws Exception {
				// Group lists are decoded by GroupInfo straight from the attribute bytes, with no
				// PacketBuffer in between.
				GroupService.newGroupService(context).initGroups(GroupInfo.decodeGroups(n.getByteArrayAttribute(1)));
			}
		});
		handles.put(Notification.TYPE_ADD_GROUP, new NotificationHandler() {
			public void handle(Context context, Notification n) throws Exception {
				GroupService.newGroupService(context).addGroups(GroupInfo.decodeGroups(n.getByteArrayAttribute(1)));
			}
		});
		handles.put(Notification.TYPE_ADD_GROUP_MEMBER, new NotificationHandler() {
			public void handle(Context context, Notification n) throws Exception {
				GroupMember member = new GroupMember();
				// The member is decoded from the bytes of attribute 1. Attribute 2 supplies the
				// string passed with it to addGroupMember.
				member.decode(new PacketBuffer(n.getByteArrayAttribute(1)));
				GroupService.newGroupService(context).addGroupMember(n.getStringAttribute(2), member);
			}
		});
		handles.put(Notification.TYPE_REMOVE_GROUP, new NotificationHandler() {
			public void handle(Context context, Notification n) throws Exception {
				GroupService.newGroupService(context).removeGroup(n.getStringAttribute(1));
			}
		});
		handles.put(Notification.TYPE_REMOVE_GROUP_MEMBER, new NotificationHandler() {
			public void handle(Context context, Notification n) throws Exception {
				GroupService.newGroupService(context).removeGroupMember(n.getStringAttribute(1), n.getStringAttribute(2));
			}
		});
	}

	public abstract void handle(Context context, Notification notification) throws Exception;

	public static void handleNotification(Context context, Notification notification) throws Exception {
		// A type with no entry gets null here and is dropped without a log or an error.
		NotificationHandler handler = handles.get(notification.getType());
		if (handler != null) {
			handler.handle(context, notification);
		}
	}
}
