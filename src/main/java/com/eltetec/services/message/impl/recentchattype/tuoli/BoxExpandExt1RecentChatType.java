/*
 * Turns one narrow kind of incoming message into a reminder entry in the recent-chat list, and
 * opens a registration screen with that message's body when the entry is tapped. An entry is built
 * only when every sender and attribute condition holds. Outgoing messages never produce one. The
 * icon comes from a drawable resource and is decoded again on each request.
 */
package com.eltetec.services.message.impl.recentchattype.tuoli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.boxchat.NewRegisterActivity;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

public class BoxExpandExt1RecentChatType implements RecentChatType {

	/**
	 * First part of each RecentChatId this type builds, so entries made here can be told apart
	 * from other recent-chat types.
	 */
	public static final String TYPE_ID = "BOX_EXP_EXT_TUOLI1";

	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message message, String selfType) {
		RecentChat recentChat = null;
		// All four conditions must hold: no self type, message type 2, an empty sender component
		// id and sender id "10000"; any other message yields null.
		if (selfType == null
				&& 2 == message.getMessageType()
				&& TextUtils.isEmpty(message.getFrom().getComponentId())
				&& "10000".equals(message.getFrom().getId())) {

			// The short attribute comes back as a nullable Integer, so it is checked for null
			// before it is unboxed and compared with 100.
			Integer ext1 = message.getShortAttribute(100);
			if (ext1 != null && 100 == ext1) {
				RecentChatEntity entity = new RecentChatEntity();
				entity.setContent(message.getMessageBody());
				entity.setSubject("消息提醒");
				// The message id fills both key parts, so each qualifying message gets its own
				// entry; two such messages give two entries, not one merged chat.
				entity.setId(new RecentChatId(TYPE_ID, message.getId()
						.toString(), message.getId().toString()));
				entity.setPriority(99999);
				entity.setLastMessageId(message.getId().toString());
				entity.setTopRecentChat(false);
				entity.setParentType("BOX_TOP");
				// A fresh entry always starts with exactly one unread message.
				entity.setUnreadMessageCount(1);
				recentChat = new RecentChat(entity, this);
			}
		}
		return recentChat;
	}

	@Override
	public RecentChat getRecentChatFromOutgoingMessage(Context context,
			Message message, String selfType) {
		// Always null, so sending a message never creates or updates an entry of this type.
		return null;
	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat) {
		Resources res = context.getResources();
		// Decodes the bitmap from resources on every call; nothing is cached between calls.
		BitmapDrawable icon = new BitmapDrawable(BitmapFactory.decodeResource(
				res, R.drawable.notice));
		return icon;
	}

	@Override
	public void startActivity(Activity parent, RecentChat recentChat) {
		Intent intent = new Intent(parent, NewRegisterActivity.class);
		// The entry's content is passed as the "msgBody" extra, and the target activity must read
		// the same key.
		intent.putExtra("msgBody", recentChat.getContent());
		parent.startActivity(intent);
	}
}
