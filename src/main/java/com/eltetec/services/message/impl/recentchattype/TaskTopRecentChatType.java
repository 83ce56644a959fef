/*
 * Builds the single summary row that stands for all task messages. A row is built only when the
 * caller passes lastRecentChatid equal to "TASK_TOP", the message type is 1 and the component id
 * starts with "task.". Both directions use the fixed id, a string-resource subject and the
 * message's arrival time. Only incoming messages set an unread count. Content follows the same
 * format as TaskExpandRecentChatType, so the summary shows the latest message text.
 */
package com.eltetec.services.message.impl.recentchattype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.taskchat.TaskRecentChatListActivity;
import com.eltetec.chat.taskchat.TaskService;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;

import java.util.Date;

/**
 * 工作消息 - 概要信息列表
 */
public class TaskTopRecentChatType implements RecentChatType {

	public static final String TYPE_ID = "TASK_TOP";

	/**
	 * 处理收到的消息
	 */
	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message msg, String lastRecentChatid) {

		RecentChat recentChat = null;

		// A null lastRecentChatid returns null, which is the opposite of
		// TaskExpandRecentChatType's rule.
		if (null != lastRecentChatid && lastRecentChatid.equals(TYPE_ID)
				&& 1 == msg.getMessageType()
				&& msg.getFrom().getComponentId().startsWith("task.")) {

			RecentChatEntity entity = new RecentChatEntity();
			
			entity.setSubject(context.getResources().getString(R.string.task_msg_title));
			// Example: sender name "A" and body "ok" give "A:ok".
			entity.setContent(new StringBuffer()
					.append(TaskService.getInstance(context).getTaskMemberShowName(msg.getSender()))
					.append(":")
					.append(msg.getMessageBody() == null ? "" : msg.getMessageBody()).toString());
			// Empty component and chat ids give every task message the same id.
			entity.setId(new RecentChatId(TYPE_ID, "", ""));
			entity.setTopRecentChat(true);
			entity.setParentType(null);// 重置
			entity.setLastMessageId(msg.getId().toString());
			entity.setLastTime(new Date(msg.getArrivedTime()));
			entity.setPriority(99999);
			entity.setUnreadMessageCount(1);

			recentChat = new RecentChat(entity, this);
		}

		return recentChat;
	}

	/**
	 * 处理发出的消息
	 */
	@Override
	public RecentChat getRecentChatFromOutgoingMessage(Context context,
			Message msg, String lastRecentChatid) {
		RecentChat recentChat = null;

		// Sent messages match on the recipient's component and take their text from ImUtils.
		if (null != lastRecentChatid && lastRecentChatid.equals(TYPE_ID)
				&& 1 == msg.getMessageType()
				&& msg.getTo().getComponentId().startsWith("task.")) {

			RecentChatEntity entity = new RecentChatEntity();

			entity.setSubject(context.getResources().getString(R.string.task_msg_title));
			entity.setContent(ImUtils.getOutogoingMsgBody(msg.getMessageBody()));
			entity.setId(new RecentChatId(TYPE_ID, "", ""));
			entity.setTopRecentChat(true);
			entity.setParentType(null);// 重置
			entity.setLastMessageId(msg.getId().toString());
			// Sent messages also take their last time from getArrivedTime.
			entity.setLastTime(new Date(msg.getArrivedTime()));
			entity.setPriority(99999);
			// No unread count is set for a message the user sent.
			recentChat = new RecentChat(entity, this);
		}

		return recentChat;
	}

	@Override
	public void startActivity(Activity activity, RecentChat recentChat) {
		// No extras are passed, because this row does not stand for a single task.
		Intent intent = new Intent(activity, TaskRecentChatListActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat) {

		// 图标
		Bitmap iconBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.crm_task_manager);
		BitmapDrawable icon = new BitmapDrawable(iconBitmap);
		return icon;
	}

}
