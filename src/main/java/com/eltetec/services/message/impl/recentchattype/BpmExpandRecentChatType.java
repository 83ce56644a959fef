package com.eltetec.services.message.impl.recentchattype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.bpmchat.BpmChatActivity;
import com.eltetec.chat.bpmchat.BpmService;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageProperties;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.QueryWhereUtil;

import java.util.List;

/**
 * One entry per bpm component and id pair, placed under the BPM group. Incoming messages add one
 * unread; outgoing messages set no unread count.
 */
public class BpmExpandRecentChatType implements RecentChatType {
	public static final String TYPE_ID = "BPM_EXP";

	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message message, String parentType) {
		// Requires a non-null component id; a type 1 message without a component would throw here.
		if (parentType == null
				&& 1 == message.getMessageType()
				&& message.getFrom().getComponentId().startsWith("bpm.")) {
			RecentChatEntity recentEntity = new RecentChatEntity();
			// Content takes the form "<bpm display name>:<body>", with a null body shown as empty,
			// for example "Leave:approved".
			recentEntity.setContent(new StringBuffer()
					.append(BpmService.getInstance(context).getBpmShowName(
							message.getSender())).append(":").append(
							message.getMessageBody() == null ? "" : message
									.getMessageBody()).toString());
			recentEntity.setId(new RecentChatId(TYPE_ID, message.getFrom()
					.getComponentId(), message.getFrom().getId()));
			recentEntity.setSubject(getSubject(context, message, recentEntity
					.getId()));
			recentEntity.setPriority(99999);
			recentEntity.setLastMessageId(message.getId().toString());
			recentEntity.setTopRecentChat(false);
			recentEntity.setParentType(BpmTopRecentChatType.TYPE_ID);
			recentEntity.setUnreadMessageCount(1);
			return new RecentChat(recentEntity, this);
		}
		return null;
	}

	public RecentChat getRecentChatFromOutgoingMessage(Context context,
			Message message, String parentType) {
		if (parentType == null
				&& 1 == message.getMessageType()
				&& message.getTo().getComponentId().startsWith("bpm.")) {
			RecentChatEntity recentEntity = new RecentChatEntity();
			recentEntity.setContent(ImUtils.getOutogoingMsgBody(message
					.getMessageBody()));
			recentEntity.setId(new RecentChatId(TYPE_ID, message.getTo()
					.getComponentId(), message.getTo().getId()));
			recentEntity.setSubject(getSubject(context, message, recentEntity
					.getId()));
			recentEntity.setPriority(99999);
			recentEntity.setLastMessageId(message.getId().toString());
			recentEntity.setTopRecentChat(false);
			recentEntity.setParentType(BpmTopRecentChatType.TYPE_ID);
			return new RecentChat(recentEntity, this);
		}
		return null;
	}

	/**
	 * Attribute 203 gives the subject. When it is empty, the subject kept on the stored entry is
	 * reused so an untitled message does not blank it.
	 */
	private String getSubject(Context context, Message message, RecentChatId id) {
		String subject = message
				.getStringAttribute(203);
		if (TextUtils.isEmpty(subject)) {
			subject = "";
			try {
				// Casts the context itself, so the caller must pass the application object. A
				// persistence error leaves the subject as "".
				RecentChatEntity en = ((EltetecApplication) context)
						.getEntityManager().get(RecentChatEntity.class, id);
				// A stored entry whose subject is null still returns null here.
				subject = en == null ? "" : en.getSubject();
			} catch (PersistException e) {
			}
		}
		return subject;
	}

	public void startActivity(Activity parent, RecentChat recentChat) {
		Intent intent = new Intent(parent, BpmChatActivity.class);
		// The chat id carries the bpm id that the chat screen opens.
		intent.putExtra("msgOwn", recentChat.getId().getChatId());
		parent.startActivity(intent);
	}

	/**
	 * The icon comes from attribute 206 of one message found through MessageProperties for this
	 * owner. Any missing step returns null.
	 */
	public Drawable getIcon(Context context, RecentChat recentChat) {
		if (recentChat == null || recentChat.getId() == null) {
			return null;
		}
		EltetecApplication app = (EltetecApplication) context
				.getApplicationContext();
		BitmapDrawable drawableIcon = null;
		try {
			List<MessageProperties> list = app
					.getEntityManager()
					.query(
							MessageProperties.class,
							QueryWhereUtil
									.toWhereClause(
											"OWN_ID",
											"OWN_CMP_ID"),
							new Object[] { recentChat.getId().getChatId(), recentChat.getId().getChatComponentId() }, null, 0, 1);
			if (list == null || list.size() == 0) {
				return null;
			}
			if (list.get(0).getId() == null) {
				return null;
			}
			Message message = app.getMessageService().getMessage(
					list.get(0).getId());
			
			if(message == null){
				return null;
			}
			// 属性 206 为图标地址
			if(message.getStringAttribute(206)==null){
				return null;
			}
			
			Bitmap bitmap = app.getIconService().getIconLoader()
					.requestIcon(message.getStringAttribute(206));
			drawableIcon = new BitmapDrawable(bitmap);
		} catch (Exception ex) {
		}
		return drawableIcon;
	}

}
