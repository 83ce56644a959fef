/*
 * Builds one top-level recent row for type-1 messages exchanged with the "cus-svc" component when
 * the peer id is the empty string. Both hooks require a null parentType. The subject is always the
 * gx_service_consulting string and the id uses the empty peer id, so all of these messages share a
 * single row. Opening it starts ServiceCenterChatActivity with that id, and the icon is the small
 * app icon.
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
import com.eltetec.chat.cussvcchat.ServiceCenterChatActivity;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;

public class GxCustomerRecentChatType implements RecentChatType
{
	public static final String TYPE_ID = "GX_CUS";

	public GxCustomerRecentChatType()
	{}

	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context, Message message,
			String parentType)
	{
		if (parentType == null)
		{
			// The empty-id test separates this row from GxServiceExpandRecentChatType, which takes
			// "cus-svc" messages with a non-empty id.
			if (1 == message.getMessageType()
					&& message.getFrom().getComponentId().equals("cus-svc")
					&& "".equals(message.getFrom().getId()))
			{
				RecentChatEntity recentEntity = new RecentChatEntity();
				// Incoming content is the raw body with no sender prefix.
				recentEntity.setContent(message.getMessageBody());
				recentEntity.setSubject(context.getResources().getString(
						R.string.gx_service_consulting));
				recentEntity.setId(new RecentChatId(TYPE_ID, message.getFrom()
						.getComponentId(), message.getFrom().getId()));
				recentEntity.setPriority(99999);
				recentEntity.setLastMessageId(message.getId().toString());
				recentEntity.setTopRecentChat(true);
				recentEntity.setParentType(null);
				// Each incoming message counts as one unread; the outgoing path leaves the count
				// unset.
				recentEntity.setUnreadMessageCount(1);
				return new RecentChat(recentEntity, this);
			}
		}
		return null;
	}

	@Override
	public RecentChat getRecentChatFromOutgoingMessage(Context context, Message message,
			String parentType)
	{
		if (parentType == null)
		{
			if (1 == message.getMessageType()
					&& message.getTo().getComponentId().equals("cus-svc")
					&& "".equals(message.getTo().getId()))
			{
				RecentChatEntity recentEntity = new RecentChatEntity();
				// Outgoing bodies pass through ImUtils.getOutogoingMsgBody instead of being used
				// raw.
				recentEntity.setContent(ImUtils.getOutogoingMsgBody(message
						.getMessageBody()));
				recentEntity.setSubject(context.getResources().getString(
						R.string.gx_service_consulting));
				recentEntity
						.setId(new RecentChatId(TYPE_ID, message.getTo()
								.getComponentId(), message.getTo().getId()));
				recentEntity.setPriority(99999);
				recentEntity.setLastMessageId(message.getId().toString());
				recentEntity.setTopRecentChat(true);
				recentEntity.setParentType(null);
				return new RecentChat(recentEntity, this);
			}
		}
		return null;
	}

	@Override
	public void startActivity(Activity parent, RecentChat recentChat)
	{
		Intent intent = new Intent(parent, ServiceCenterChatActivity.class);
		// For rows built here the chat id is the empty peer id.
		intent.putExtra("msgOwn",
				recentChat.getId().getChatId());
		parent.startActivity(intent);
	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat)
	{
		// The same small app icon is used for every row, so no lookup by chat is needed.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.app_icon_small);
		return new BitmapDrawable(bitmap);
	}
}
