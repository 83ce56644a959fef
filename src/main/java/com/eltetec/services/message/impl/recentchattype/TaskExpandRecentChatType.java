/*
 * Creates per-task conversation rows, grouped under TaskTopRecentChatType, for type-1 messages
 * whose component id starts with "task.". It handles both received and sent messages, but only
 * when no lastRecentChatid is given. Incoming content is the sender's name from TaskService, a
 * colon and the body. Outgoing content goes through ImUtils.getOutogoingMsgBody. getSubject
 * prefers message attribute 10 and otherwise falls back to the saved RecentChatEntity with the
 * same id. startActivity passes both the chat id and the subject to TaskChatActivity.
 */
package com.eltetec.services.message.impl.recentchattype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.taskchat.TaskChatActivity;
import com.eltetec.chat.taskchat.TaskService;
import com.eltetec.db.PersistException;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;

/**
 * 工作消息类型 - 部门、项目、客户展开列表
 */
public class TaskExpandRecentChatType implements RecentChatType {

	public static final String TYPE_ID = "TASK_EXP";

	/**
	 * 处理收到的消息
	 */
	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message msg, String lastRecentChatid) {
		RecentChat recentChat = null;

		// Any component id with the "task." prefix qualifies; a null lastRecentChatid is needed,
		// which is the opposite of TaskTopRecentChatType.
		if (null == lastRecentChatid && 1 == msg.getMessageType()
				&& msg.getFrom().getComponentId().startsWith("task.")) {

			RecentChatEntity entity = new RecentChatEntity();

			// Example: sender name "A" and body "done" give "A:done"; a null body gives "A:".
			entity.setContent(new StringBuffer()
					.append(TaskService.getInstance(context).getTaskMemberShowName(msg.getSender()))
					.append(":")
					.append(msg.getMessageBody() == null ? "" : msg.getMessageBody()).toString());
			entity.setId(new RecentChatId(TYPE_ID, msg.getFrom()
					.getComponentId(), msg.getFrom().getId()));
			// The id must be set before the subject, because getSubject uses it to find the saved
			// row.
			entity.setSubject(getSubject(context, msg, entity.getId()));
			entity.setPriority(99999);
			entity.setLastMessageId(msg.getId().toString());
			entity.setTopRecentChat(false);
			// Links the row to the task group as a child rather than a top row.
			entity.setParentType(TaskTopRecentChatType.TYPE_ID);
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

		// Sent messages match on the recipient's component and key the row by the recipient.
		if (null == lastRecentChatid && 1 == msg.getMessageType()
				&& msg.getTo().getComponentId().startsWith("task.")) {

			RecentChatEntity entity = new RecentChatEntity();

			// No unread count is set for sent messages.
			entity.setContent(ImUtils.getOutogoingMsgBody(msg
					.getMessageBody()));
			entity.setId(new RecentChatId(TYPE_ID, msg.getTo()
					.getComponentId(), msg.getTo().getId()));
			entity.setSubject(getSubject(context, msg, entity.getId()));
			entity.setPriority(99999);
			entity.setLastMessageId(msg.getId().toString());
			entity.setTopRecentChat(false);
			entity.setParentType(TaskTopRecentChatType.TYPE_ID);

			recentChat = new RecentChat(entity, this);
		}

		return recentChat;
	}

	/**
	 * 获取工作会话标题：优先取消息属性，否则取已保存会话的标题
	 */
	private String getSubject(Context context, Message msg, RecentChatId recentChatId) {

		// Attribute 10 wins whenever it is not null or empty.
		String subject = msg.getStringAttribute(10);

		if (TextUtils.isEmpty(subject)) {
			subject = "";
			try {
				// Falls back to the subject of the saved row. A missing row or a PersistException
				// leaves an empty subject.
				RecentChatEntity entity = ((EltetecApplication) context).getEntityManager().get(RecentChatEntity.class, recentChatId);
				subject = entity == null ? "" : entity.getSubject();
			} catch (PersistException e1) {
			}
		}

		return subject;
	}
	
	@Override
	public void startActivity(Activity activity, RecentChat recentChat) {
		Intent intent = new Intent(activity, TaskChatActivity.class);
		intent.putExtra("msgOwn", recentChat.getId().getChatId());
		// The subject is sent under "taskSubject" next to the chat id.
		intent.putExtra("taskSubject", recentChat.getSubject());
		activity.startActivity(intent);
	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat) {
		// 图标
		Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crm_task_manager);
		BitmapDrawable icon = new BitmapDrawable(iconBitmap);
		return icon;
	}

}
