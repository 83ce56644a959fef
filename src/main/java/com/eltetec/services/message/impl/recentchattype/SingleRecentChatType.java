/*
 * Maps one-to-one chat messages in both directions to a recent-chat row keyed by the other party's
 * id. A row is built only when that party's IM number is in the contact service's list. Each
 * direction checks hasLocalContact first, then needs a null lastRecentChatid, message type 0 and
 * an empty component id. Incoming rows start with one unread message, while outgoing rows set no
 * unread count. The chat id becomes the "msgOwn" extra for ChatActivity and the key for loading
 * the icon.
 */
package com.eltetec.services.message.impl.recentchattype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

/**
 * 单聊消息type
 */
public class SingleRecentChatType implements RecentChatType {

	public static final String TYPE_ID = "S";

	/**
	 * 是否在原联系人中
	 */
	private boolean hasLocalContact(Context context, String fromImNumber) {
		// A null number counts as not a contact. Otherwise the result is a contains check on the
		// contact service's IM number collection.
		boolean hasLocalContact = false;

		if (null == fromImNumber) {
			hasLocalContact = false;
		} else {
			EltetecApplication application = (EltetecApplication) context
					.getApplicationContext();
			hasLocalContact = application.getContactService()
					.getContactImnumbers().contains(fromImNumber);
		}

		return hasLocalContact;
	}

	/**
	 * 处理收到的消息
	 */
	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message msg, String lastRecentChatid) {

		RecentChat recentChat = null;

		// The contact check runs before the message checks, so a sender who is not a contact
		// returns null even when every other condition holds.
		boolean hasLocalContact = hasLocalContact(context, msg.getFrom().getId());

		if (!hasLocalContact) {
			return null;
		}

		// TextUtils.isEmpty treats null and "" alike, so a missing component id still counts as a
		// one-to-one chat.
		if (null == lastRecentChatid && msg.getMessageType() == 0
				&& TextUtils.isEmpty(msg.getFrom().getComponentId())) {
			// 处理单聊
			RecentChatEntity entity = new RecentChatEntity();

			EltetecApplication application = (EltetecApplication) context
					.getApplicationContext();
			// The subject is the display name the contact service gives for the sender.
			entity.setSubject(application.getContactService()
					.getContactShowName(msg.getFrom().getId()));
			// A null body is stored as an empty string.
			String body = msg.getMessageBody() == null ? "" : msg
					.getMessageBody();
			entity.setContent(body);
			// The component id is null or empty here, as the check above requires.
			entity.setId(new RecentChatId(TYPE_ID, msg.getFrom()
					.getComponentId(), msg.getFrom().getId()));
			entity.setPriority(99999);
			entity.setLastMessageId(msg.getId().toString());
			// Marks a top-level row and clears any parent type.
			entity.setTopRecentChat(true);
			entity.setParentType(null);// 重置
			// Incoming messages set the unread count to one.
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

		// Sent messages check the recipient (getTo) and use it as the chat id in place of the
		// sender.
		boolean hasLocalContact = hasLocalContact(context, msg.getTo().getId());

		if (!hasLocalContact) {
			return null;
		}

		if (null == lastRecentChatid && msg.getMessageType() == 0
				&& TextUtils.isEmpty(msg.getTo().getComponentId())) {
			// 处理单聊
			RecentChatEntity entity = new RecentChatEntity();

			EltetecApplication application = (EltetecApplication) context
					.getApplicationContext();
			
			entity.setSubject(application.getContactService().getContactShowName(msg.getTo().getId()));
			String body = msg.getMessageBody() == null ? "" : msg.getMessageBody();
			
			entity.setContent(body);
			entity.setId(new RecentChatId(TYPE_ID, msg.getTo().getComponentId(),msg.getTo().getId()));
			entity.setPriority(99999);
			entity.setLastMessageId(msg.getId().toString());
			entity.setTopRecentChat(true);
			// No unread count is set for a message the user sent.
			entity.setParentType(null);// 重置

			recentChat = new RecentChat(entity, this);
		}

		return recentChat;
	}

	@Override
	public void startActivity(Activity activity, RecentChat recentChat) {
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("msgOwn",
				recentChat.getId().getChatId());
		activity.startActivity(intent);
	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat) {

		EltetecApplication application = (EltetecApplication) context
				.getApplicationContext();

		// The bitmap comes from the icon service by chat id and is wrapped as returned.
		Bitmap iconBitmap = application
				.getIconService()
				.getIconLoader()
				.requestIcon(recentChat.getId().getChatId());
		BitmapDrawable icon = new BitmapDrawable(iconBitmap);

		return icon;
	}

}
