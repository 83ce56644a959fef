/*
 * Builds the display rows of the recent-conversation list and keeps the RecentChat table up to
 * date. getCurrentRecentChats reads each stored row, classifies it with typeOf and looks up its
 * last message. It then fills the subject and entity from the roster, the group, the message blob
 * or string resources, depending on the type. The removal and new-message paths write through the
 * content resolver and then send RECENT_BROADCAST. The unread update broadcasts only when asked.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imnotices.NoticeChat;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.im.improvider.RecentChat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 最近会话（RecentChat 表）的读取与维护；每次改动后发 broadcast_recentchat 广播，会话列表据此刷新
 */
public class RecentChatService {

	public static final String RECENT_BROADCAST = "broadcast_recentchat";

	/** 系统消息的会话 */
	private static final String SYSTEM_OWN = "10000";

	/** 任务、通知消息中主题的属性键 */
	private static final int ATTR_SUBJECT = 10;

	public enum RecentChatType {
		SingleChat, GroupChat, TaskChat, NoticeChat, BpmChat, SystemChat, GxServiceCenter
	}

	/**
	 * 列表中一条会话的显示信息
	 */
	public static class RecentChatInfo {
		private RecentChat recentChat;
		private RecentChatType chatType;
		/**
		 * Holds an ImUnifyContact for single chats and a MyGroup for group chats; it stays null
		 * for every other type.
		 */
		private Object recentChatEntity;
		private String chatSubject;
		private String recentMessage;
		/**
		 * Null when there is no last message or when that message was received; otherwise it is
		 * the message's own send status.
		 */
		private String sendStatus;

		public RecentChat getRecentChat() {
			return recentChat;
		}

		public RecentChatType getChatType() {
			return chatType;
		}

		public Object getRecentChatEntity() {
			return recentChatEntity;
		}

		public String getChatSubject() {
			return chatSubject;
		}

		public String getRecentMessage() {
			return recentMessage;
		}

		public Date getRecentTime() {
			return recentChat.getLastTime();
		}

		public String getSendStatus() {
			return sendStatus;
		}

		public int getUnreadCount() {
			return recentChat.getMsgUnReadCount();
		}
	}

	private Context context;

	private RecentChatService(Context context) {
		// Keeps the application context, so the service holds on to no Activity and its queries
		// and broadcasts do not depend on any one screen.
		this.context = context.getApplicationContext();
	}

	public static RecentChatService newRecentChatService(Context context) {
		return new RecentChatService(context);
	}

	/**
	 * 会话类型由 msgOwn 与组件 id 的前缀决定
	 */
	static RecentChatType typeOf(String msgOwn, String componentId) {
		// The system owner is tested first, so a row owned by "10000" is a system chat whatever
		// its component id. Otherwise the prefix decides: "groupchat.abc" gives GroupChat and
		// "bpm.x" gives BpmChat. A null or unmatched id such as "person.1" falls through to
		// SingleChat.
		if (SYSTEM_OWN.equals(msgOwn)) {
			return RecentChatType.SystemChat;
		}
		String comp = componentId == null ? "" : componentId;
		if (comp.startsWith("groupchat.")) {
			return RecentChatType.GroupChat;
		} else if (comp.startsWith("task.")) {
			return RecentChatType.TaskChat;
		} else if (comp.startsWith("notice.")) {
			return RecentChatType.NoticeChat;
		} else if (comp.startsWith("bpm.")) {
			return RecentChatType.BpmChat;
		} else if (comp.startsWith("cus-svc")) {
			return RecentChatType.GxServiceCenter;
		}
		return RecentChatType.SingleChat;
	}

	/**
	 * 当前的最近会话，系统消息在首位；已不存在的群会话略过
	 */
	public List<RecentChatInfo> getCurrentRecentChats() {
		List<RecentChatInfo> list = new ArrayList<RecentChatInfo>();
		for (RecentChat chat : RecentChat.getRecentList(context)) {
			RecentChatInfo info = new RecentChatInfo();
			info.recentChat = chat;
			info.chatType = typeOf(chat.getMsgOwn(), chat.getComponentId());
			// A null or empty message id skips the lookup, which leaves the message text and send
			// status null.
			ImMessage msg = chat.getMsgId() == null || chat.getMsgId().length() == 0 ? null
					: ImMessage.getItemMsgFMsgId(context, chat.getMsgId());
			if (msg != null) {
				info.recentMessage = msg.getMsgBody();
				info.sendStatus = msg.isMsgReceive() ? null : msg.getMsgSendStatus();
			}
			switch (info.chatType) {
			case SingleChat:
				RosterService roster = RosterService.newInstance(context);
				ImUnifyContact contact = roster.getImUnifyContact(chat.getMsgOwn());
				// A contact missing from the roster still gets an entity that carries only its im
				// number. The subject falls back to that number when no show name is found.
				if (contact == null) {
					contact = new ImUnifyContact();
					contact.setImNumber(chat.getMsgOwn());
				}
				info.recentChatEntity = contact;
				String name = roster.getContactShowName(contact);
				info.chatSubject = name == null || name.length() == 0 ? chat.getMsgOwn() : name;
				break;
			case GroupChat:
				MyGroup group = GroupService.newGroupService(context).getGroup(chat.getMsgOwn());
				// A group that no longer exists drops the row, because continue skips list.add;
				// the list can therefore be shorter than the table.
				if (group == null) {
					continue;
				}
				info.recentChatEntity = group;
				info.chatSubject = group.getName();
				break;
			case TaskChat:
			case NoticeChat:
				// Task and notice rows take their subject from attribute ATTR_SUBJECT of the last
				// message's blob. A notice without one reads the title from NoticeChat, using the
				// owner parsed as a long. Either type finally falls back to the owner string.
				MessageBlob blob = msg == null ? null : MessageBlob.getMessageBlob(context, msg.getMsgId());
				String subject = blob == null ? null : blob.getMsgBlob().getStringAttribute(ATTR_SUBJECT);
				if (subject == null && info.chatType == RecentChatType.NoticeChat) {
					subject = NoticeChat.getNoticeChat(context, Long.valueOf(chat.getMsgOwn())).getNoticeTitle();
				}
				info.chatSubject = subject == null ? chat.getMsgOwn() : subject;
				break;
			case BpmChat:
				info.chatSubject = context.getString(R.string.bpm);
				break;
			case SystemChat:
				info.chatSubject = context.getString(R.string.syrenia_system_notif_name);
				break;
			case GxServiceCenter:
				info.chatSubject = context.getString(R.string.service_consulting);
				break;
			}
			list.add(info);
		}
		return list;
	}

	/**
	 * 设置会话未读数；notify 为 true 时发广播刷新列表
	 */
	public void setRecentChatUnreadCount(String msgOwn, String componentId, int count, boolean notify) {
		ContentValues values = new ContentValues();
		values.put(RecentChat.MSGUNREADCOUNT, count);
		// Rows are matched by owner alone, so every row of that owner gets the count.
		context.getContentResolver().update(RecentChat.CONTENT_URI, values, RecentChat.MSGOWN + " = ?",
				new String[] { msgOwn });
		if (notify) {
			notifyChanged();
		}
	}

	/**
	 * 新消息保存后更新会话的最后一条消息与未读数
	 */
	public void updateRecentChatMessage(ImMessage message) {
		// A failure while updating the row is only printed, and the broadcast is still sent
		// afterwards.
		try {
			message.updateRecentChat(context, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyChanged();
	}

	public void removeContactChat(String imNumber) {
		remove(RecentChat.MSGOWN + " = ?", new String[] { imNumber });
	}

	public void removeGroupChat(String groupId) {
		remove(RecentChat.MSGOWN + " = ?", new String[] { groupId });
	}

	public void removeCloseTask(String taskId) {
		remove(RecentChat.MSGOWN + " = ?", new String[] { taskId });
	}

	/**
	 * 移除企业群的会话（须在 GroupService.removeCompanyGroups 之前调用）
	 */
	public void removeCompanyChats(String accountDomain) {
		// The subquery reads MyGroup for every group whose type is not 'P', so it must run while
		// those group rows still exist. Once they are deleted it matches nothing and the chats
		// stay.
		remove(RecentChat.MSGOWN + " in (select " + MyGroup.ENTITY_ID + " from " + MyGroup.TABLE_NAME + " where "
				+ MyGroup.TYPE + " <> 'P')", null);
	}

	private void remove(String where, String[] args) {
		context.getContentResolver().delete(RecentChat.CONTENT_URI, where, args);
		// Broadcasts after every delete, even when no row matched.
		notifyChanged();
	}

	private void notifyChanged() {
		context.sendBroadcast(new Intent(RECENT_BROADCAST));
	}
}
