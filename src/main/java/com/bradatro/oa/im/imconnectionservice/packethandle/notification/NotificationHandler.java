package com.bradatro.oa.im.imconnectionservice.packethandle.notification;

import android.content.Context;

import com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles.UpdContactPhotoNotificationHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles.UpdGroupMembRemarkNotificationHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles.UpdGroupNotificationHandler;
import com.bradatro.oa.im.imconnectionservice.packethandle.notification.handles.WaitAcceptNotificationHandler;
import com.syrenia.im.protocol.packet.Notification;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知处理，按通知类型分派；没有处理者的类型忽略
 */
public abstract class NotificationHandler {

	private static final Map<Integer, NotificationHandler> handles = new HashMap<Integer, NotificationHandler>();
	static {
		handles.put(Notification.TYPE_WAIT_ACCEPT_CONTACT, new WaitAcceptNotificationHandler());
		handles.put(Notification.TYPE_UPDATE_GROUP_MEMBER_REMARK, new UpdGroupMembRemarkNotificationHandler());
		handles.put(Notification.TYPE_UPDATE_GROUP_INFO, new UpdGroupNotificationHandler());
		handles.put(Notification.TYPE_UPDATE_CONTACT_PHOTO, new UpdContactPhotoNotificationHandler());
	}

	public abstract void handle(Context context, Notification notification) throws Exception;

	public static void handleNotification(Context context, Notification notification) throws Exception {
		NotificationHandler handler = handles.get(notification.getType());
		if (handler != null) {
			handler.handle(context, notification);
		}
	}
}
