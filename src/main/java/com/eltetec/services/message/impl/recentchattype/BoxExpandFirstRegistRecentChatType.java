/*
 * Turns a system notification marked as a registration notice into a one-off recent-chat entry
 * nested under the BOX_TOP group, and opens the registration screen with the message body when
 * tapped. getRecentChatFromIncomingMessage matches only top-level calls (parentType null) for
 * message type 2 from sender id "10000" with no component id, where short attribute 100 equals 3.
 * Outgoing messages never produce an entry.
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
import com.eltetec.chat.boxchat.NewRegisterActivity;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

/**
 * 新用户注册通知
 */
public class BoxExpandFirstRegistRecentChatType implements RecentChatType {
	public static final String TYPE_ID = "BOX_EXP_REGIST";

	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message message, String parentType) {
		if (parentType == null
				&& 2 == message.getMessageType()
				&& TextUtils.isEmpty(message.getFrom().getComponentId())
				&& "10000".equals(message.getFrom().getId())) {
			
			// 属性 100 为通知协议，3 表示注册通知
			Integer protocal = message.getShortAttribute(100);
			// getShortAttribute returns an Integer, so the null check must come first; 3==protocal
			// unboxes it and would throw on null.
			if(protocal!=null&&3==protocal){
				RecentChatEntity recentEntity = new RecentChatEntity();
				recentEntity.setContent(message.getMessageBody());

				recentEntity.setSubject(context.getResources().getString(R.string.register_user));
				// Both id parts are the message id, so each registration notice becomes its own
				// entry instead of merging with earlier ones.
				recentEntity.setId(new RecentChatId(TYPE_ID, message.getId()
						.toString(), message.getId().toString()));
				recentEntity.setPriority(99999);
				recentEntity.setLastMessageId(message.getId().toString());
				recentEntity.setTopRecentChat(false);
				// Parent type BOX_TOP places this entry inside the system-notification group
				// rather than at the top level.
				recentEntity.setParentType(BoxTopRecentChatType.TYPE_ID);
				recentEntity.setUnreadMessageCount(1);
				return new RecentChat(recentEntity, this);
			}
		}
		return null;
	}

	public RecentChat getRecentChatFromOutgoingMessage(Context context,
			Message message, String parentType) {
		return null;
	}

	public void startActivity(Activity parent, RecentChat recentChat) {
		Intent intent = new Intent(parent, NewRegisterActivity.class);
		// The stored content is the raw message body, handed to the registration screen under the
		// "msgBody" extra.
		intent.putExtra("msgBody",recentChat.getContent());
		parent.startActivity(intent);
	}

	/**
	 * A new bitmap is decoded from the notice drawable on every call; nothing is cached.
	 */
	public Drawable getIcon(Context context, RecentChat recentChat) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.notice);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}

}
