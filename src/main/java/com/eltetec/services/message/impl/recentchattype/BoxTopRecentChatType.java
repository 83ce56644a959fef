/*
 * Produces the single top-level system-notification entry that groups notifications from sender
 * "10000" with no component id, and opens the grouped list when tapped. It matches only when
 * called with parentType BOX_TOP and message type 2. The two expand types in this package set
 * their parent type to BOX_TOP, so such a notification can appear as a child entry and also
 * refresh this group entry. Outgoing messages never produce one.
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
import com.eltetec.chat.boxchat.BoxRecentChatListActivity;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

import java.util.Date;

/**
 * 系统通知聊天的分组特征<br>
 * 以层次结构来组织聊天信息的一级分组
 * 
 * @see RecentChat#getParentType()
 * 
 */
public class BoxTopRecentChatType implements RecentChatType {

	/** 聊天类型 */
	public static final String TYPE_ID = "BOX_TOP";

	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message message, String parentType) {
		if (parentType != null && parentType.equals(TYPE_ID)
				&& 2 == message.getMessageType()
				&& TextUtils.isEmpty(message.getFrom().getComponentId())
				&& "10000".equals(message.getFrom().getId())
				) {

			RecentChatEntity recentEntity = new RecentChatEntity();
			recentEntity.setSubject(context.getResources().getString(
					R.string.syrenia_system_notif_name));
			recentEntity.setContent(message.getMessageBody());
			// Empty chat and owner ids give one fixed id, so each new notification updates the
			// same group entry instead of adding a row.
			recentEntity.setId(new RecentChatId(TYPE_ID, "", ""));
			recentEntity.setTopRecentChat(true);

			// A null parent marks this as a root entry; unlike the child entries, it carries the
			// message arrival time as its last time.
			recentEntity.setParentType(null);
			recentEntity.setLastMessageId(message.getId().toString());
			recentEntity.setLastTime(new Date(message.getArrivedTime()));
			recentEntity.setPriority(99999);
			// The unread count is 1, for the single message that built this entry.
			recentEntity.setUnreadMessageCount(1);

			return new RecentChat(recentEntity, this);
		}

		return null;
	}

	public RecentChat getRecentChatFromOutgoingMessage(Context context,
			Message message, String parentType) {
		return null;
	}

	public void startActivity(Activity parent, RecentChat recentChat) {
		parent.startActivity(new Intent(parent, BoxRecentChatListActivity.class));
	}

	/**
	 * The icon is decoded fresh from the system-notification drawable on each call.
	 */
	public Drawable getIcon(Context context, RecentChat recentChat) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.recentchat_system_notif);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}
}
