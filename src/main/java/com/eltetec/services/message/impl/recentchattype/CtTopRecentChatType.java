/*
 * Maintains the single parent row that gathers every "ct." conversation, the row that
 * CtExpandRecentChatType children point to through CT_TOP. Both hooks act only when called with
 * parentType equal to CT_TOP and a type-1 message to or from a component starting with "ct.". The
 * id has empty component and chat ids, so all such messages update one row, whose subject is the
 * ct string resource followed by 消息. Opening it shows CtRecentChatListActivity.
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
import com.eltetec.chat.ctchat.CtRecentChatListActivity;
import com.eltetec.chat.ctchat.CtService;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;

import java.util.Date;

/**
 * @see RecentChatType
 */
public class CtTopRecentChatType implements RecentChatType
{
	public static final String TYPE_ID = "CT_TOP";

	public CtTopRecentChatType()
	{}

	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context, Message message,
			String parentType)
	{
		// Only the CT_TOP pass builds this row; null or any other parentType returns null.
		if (parentType != null && parentType.equals(TYPE_ID))
		{
			if (1 == message.getMessageType()
					&& message.getFrom().getComponentId().startsWith("ct."))
			{
				RecentChatEntity recentEntity = new RecentChatEntity();
				recentEntity.setSubject(context.getResources().getString(R.string.ct) + "消息");
				recentEntity.setContent(new StringBuffer()
						.append(CtService.getInstance(context).getCtShowName(message.getSender()))
						.append(":").append(message.getMessageBody() == null ? "" : message.getMessageBody()).toString());
				// Empty component and chat ids collapse every ct conversation onto one id.
				recentEntity.setId(new RecentChatId(TYPE_ID, "", ""));
				// Marked top-level with no parent of its own, unlike the CT_EXP children that name
				// CT_TOP as parent.
				recentEntity.setTopRecentChat(true);
				recentEntity.setParentType(null);
				recentEntity.setLastMessageId(message.getId().toString());
				recentEntity.setLastTime(new Date(message.getArrivedTime()));
				recentEntity.setPriority(99999);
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
		if (parentType != null && parentType.equals(TYPE_ID))
		{
			if (1 == message.getMessageType()
					&& message.getTo().getComponentId().startsWith("ct."))
			{
				RecentChatEntity recentEntity = new RecentChatEntity();
				recentEntity.setSubject(context.getResources().getString(R.string.ct) + "消息");
				// Outgoing rows show the processed body without the sender prefix used for
				// incoming ones.
				recentEntity.setContent(ImUtils.getOutogoingMsgBody(message
						.getMessageBody()));
				recentEntity.setId(new RecentChatId(TYPE_ID, "", ""));
				recentEntity.setTopRecentChat(true);
				recentEntity.setParentType(null);
				recentEntity.setLastMessageId(message.getId().toString());
				recentEntity.setLastTime(new Date(message.getArrivedTime()));
				recentEntity.setPriority(99999);
				return new RecentChat(recentEntity, this);
			}
		}
		return null;
	}

	@Override
	public void startActivity(Activity parent, RecentChat recentChat)
	{
		// No extras are passed, so the list activity opens the same way for every row of this
		// type.
		Intent intent = new Intent(parent, CtRecentChatListActivity.class);
		parent.startActivity(intent);
	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ct);
		return new BitmapDrawable(bitmap);
	}
}
