/*
 * Creates one child row per "cus-svc" peer with a non-empty id, filed under the GX_SER_TOP parent,
 * for type-1 messages in either direction. Both hooks require a null parentType. The row id
 * combines TYPE_ID, component and peer id, and the subject is read from message attribute 204.
 * Incoming rows prefix the body with attribute 201 when it is present. Opening a row passes the
 * chat id and the customer info from CusSvcService to ServiceCenterChatActivity, and the icon is
 * loaded per peer through the application's icon loader.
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
import com.eltetec.chat.cussvcchat.CusSvcService;
import com.eltetec.chat.cussvcchat.ServiceCenterChatActivity;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;

public class GxServiceExpandRecentChatType implements RecentChatType
{
	public static final String TYPE_ID = "GX_SER_EXP";

	public GxServiceExpandRecentChatType()
	{}

	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context, Message message,
			String parentType)
	{
		if (parentType == null)
		{
			if (1 == message.getMessageType()
					&& message.getFrom().getComponentId().equals("cus-svc")
					&& !TextUtils.isEmpty(message.getFrom().getId()))
			{
				RecentChatEntity recentEntity = new RecentChatEntity();
				recentEntity.setContent(getBody(message));
				// The subject is taken straight from attribute 204 with no fallback.
				recentEntity.setSubject(message.getStringAttribute(204));
				recentEntity.setId(new RecentChatId(TYPE_ID, message.getFrom()
						.getComponentId(), message.getFrom().getId()));
				recentEntity.setPriority(99999);
				recentEntity.setLastMessageId(message.getId().toString());
				recentEntity.setTopRecentChat(false);
				// Points the row at the GX_SER_TOP parent row.
				recentEntity.setParentType("GX_SER_TOP");
				recentEntity.setUnreadMessageCount(1);
				return new RecentChat(recentEntity, this);
			}
		}
		return null;
	}
	
	/**
	 * 得到新消息内容
	 */
    private String getBody(Message message)
	{
    	StringBuilder sb = new StringBuilder();
    	// Prefixes attribute 201 and a colon when that attribute is non-null, e.g. 201 "A" and
    	// body "hi" give "A:hi"; a null body is appended as the text null by StringBuilder.
    	String customerName = message.getStringAttribute(201);
    	if(customerName != null)
    		sb.append(customerName).append(":");
    	sb.append(message.getMessageBody());
		return sb.toString();
	}

	@Override
	public RecentChat getRecentChatFromOutgoingMessage(Context context, Message message,
			String parentType)
	{
		if (parentType == null)
		{
			if (1 == message.getMessageType()
					&& message.getTo().getComponentId().equals("cus-svc")
					&& !TextUtils.isEmpty(message.getTo().getId()))
			{
				RecentChatEntity recentEntity = new RecentChatEntity();
				// Outgoing content uses ImUtils.getOutogoingMsgBody without the attribute 201
				// prefix, and no unread count is set.
				recentEntity.setContent(ImUtils.getOutogoingMsgBody(message
						.getMessageBody()));
				recentEntity.setSubject(message.getStringAttribute(204));
				recentEntity.setId(new RecentChatId(TYPE_ID, message.getTo()
						.getComponentId(), message.getTo().getId()));
				recentEntity.setPriority(99999);
				recentEntity.setLastMessageId(message.getId().toString());
				recentEntity.setTopRecentChat(false);
				recentEntity.setParentType("GX_SER_TOP");
				return new RecentChat(recentEntity, this);
			}
		}
		return null;
	}

	@Override
	public void startActivity(Activity parent, RecentChat recentChat)
	{
		Intent intent = new Intent(parent, ServiceCenterChatActivity.class);
		intent.putExtra("msgOwn",
				recentChat.getId().getChatId());
		// Customer info for the same chat id is looked up from CusSvcService each time a row is
		// opened.
		intent.putExtra("customerInfo",
		        CusSvcService.getInstance(parent).getCustomerInfo(recentChat.getId().getChatId()));
		parent.startActivity(intent);
	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat)
	{
        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        String jid = recentChat.getId().getChatId();
        // The chat id is the key handed to the icon loader, and the returned bitmap is wrapped as
        // is.
        Bitmap bitmap = application.getIconService().getIconLoader().requestIcon(jid);
        return new BitmapDrawable(bitmap);
	}
}
