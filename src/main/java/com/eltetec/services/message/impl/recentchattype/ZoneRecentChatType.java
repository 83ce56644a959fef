/*
 * Turns incoming "zone" component notifications into one shared recent-chat row whose chat id is
 * empty. A message is handled only with a null lastRecentChatid and message type 0. Business type
 * 1 (a new post) is counted as held rather than unread. Business type 2 (a reply) counts one
 * unread and takes its text from getCommentBody. Other types return null, as do all sent messages.
 * getIcon picks its image from the held count.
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
import com.eltetec.chat.zone.GxZoneReplyType;
import com.eltetec.chat.zone.activitys.GxZoneActivity;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

/**
 * 关新圈
 */
public class ZoneRecentChatType implements RecentChatType {

	public static final String TYPE_ID = "ZONE";

	/**
	 * 处理收到的消息
	 */
	public RecentChat getRecentChatFromIncomingMessage(Context context, Message msg, String lastRecentChatid) {
		RecentChat recentChat = null;
		// "zone".equals also returns false for a null component id.
		if (lastRecentChatid == null && msg.getMessageType() == 0 && "zone".equals(msg.getFrom().getComponentId())) {
			switch (msg.getBusinessType()) {
			case 1: // 好友新动态
				RecentChatEntity entity = new RecentChatEntity();
				entity.setSubject(context.getResources().getString(R.string.gx_zone));
				// A null attribute 2 shows up as "null 发布了新动态".
				entity.setContent(new StringBuffer().append(msg.getStringAttribute(2)).append(" 发布了新动态").toString());
				entity.setId(new RecentChatId(TYPE_ID, msg.getFrom().getComponentId(), ""));
				// Priority 0 here, where the other types use 99999.
				entity.setPriority(0);
				entity.setLastMessageId(msg.getId().toString());
				entity.setTopRecentChat(true);
				entity.setParentType(null);
				// New posts raise the held count, not the unread count, and getIcon reads the held
				// count to show the incoming image.
				entity.setUnreadMessageCount(0);
				entity.setHoldMessageCount(1);
				recentChat = new RecentChat(entity, this);
				break;
			case 2: // 动态回复
				RecentChatEntity commentEntity = new RecentChatEntity();
				commentEntity.setSubject(context.getResources().getString(R.string.gx_zone));
				commentEntity.setContent(getCommentBody(msg));
				// Same id as case 1, so posts and replies share one row id.
				commentEntity.setId(new RecentChatId(TYPE_ID, msg.getFrom().getComponentId(), ""));
				commentEntity.setPriority(0);
				commentEntity.setLastMessageId(msg.getId().toString());
				commentEntity.setTopRecentChat(true);
				commentEntity.setParentType(null);// 重置
				// Replies set the unread count to one and leave the held count unset.
				commentEntity.setUnreadMessageCount(1);
				recentChat = new RecentChat(commentEntity, this);
				break;
			default:
				break;
			}
		}
		return recentChat;
	}

	private String getCommentBody(Message msg) {
		StringBuffer body = new StringBuffer();
		// A null reply type gives an empty text.
		String replyTypeName = msg.getStringAttribute(3);
		if (replyTypeName == null)
			return "";
		// A name that is not a GxZoneReplyType constant shows just the name from attribute 2.
		GxZoneReplyType replyType;
		try {
			// valueOf needs the exact, case-sensitive constant name.
			replyType = GxZoneReplyType.valueOf(replyTypeName);
		} catch (IllegalArgumentException e) {
			return body.append(msg.getStringAttribute(2)).toString();
		}
		// Example: attribute 2 "A" with "UP" gives "A 赞了你" and with "COMMENT" gives "A 参与了评论". Any
		// other constant gives just "A".
		body.append(msg.getStringAttribute(2));
		switch(replyType){
		case UP:body.append(" 赞了你");break;
		case COMMENT:body.append(" 参与了评论");break;
		default:break;
		}
		return body.toString();
	}

	/**
	 * 处理发出的消息
	 */
	public RecentChat getRecentChatFromOutgoingMessage(Context context, Message msg, String lastRecentChatid) {
		return null;// 不处理
	}

	public void startActivity(Activity activity, RecentChat recentChat) {
		Intent intent = new Intent(activity, GxZoneActivity.class);
		activity.startActivity(intent);
	}

	public Drawable getIcon(Context context, RecentChat recentChat) {
		BitmapDrawable icon = null;
		// A null id or entity returns a null drawable.
		if (recentChat.getId() != null && recentChat.getEntity() != null) {
			// A held count above zero picks the incoming image, and zero or less picks the default
			// one.
			if (recentChat.getHoldMessageCount() > 0) { //有新通知
				Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zone_incoming_msg);
				icon = new BitmapDrawable(iconBitmap);
			} else { //没有新通知
				Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.zone_default);
				icon = new BitmapDrawable(iconBitmap);
			}
		}
		return icon;
	}
}
