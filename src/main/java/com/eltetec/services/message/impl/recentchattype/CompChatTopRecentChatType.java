/*
 * Builds the single top-level recent-chat row for traffic with components whose id starts with
 * "inter-comp-chat.", one row per inter group. Both message hooks act only when the caller passes
 * a parentType and the message type is 1. They then find the InterGroup through CompChatService
 * and require its recent parent id to equal that parentType. The row id is keyed by parentType
 * alone, so every message for the same group updates one entry. Opening the row launches
 * CompRecentChatListActivity with that parentType and the row's subject as title.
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
import com.eltetec.chat.compchat.CompChatService;
import com.eltetec.chat.compchat.CompRecentChatListActivity;
import com.eltetec.chat.interchat.InterGroup;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

import java.util.Date;

public class CompChatTopRecentChatType implements RecentChatType
{
	public static final String TYPE_ID = "COMP_CHAT_CONNECT_TOP";

	public CompChatTopRecentChatType()
	{}

	public RecentChat getRecentChatFromIncomingMessage(Context context, Message message,
			String parentType)
	{
		// With a null parentType there is nothing to match a group against, so no row is produced.
		if (parentType != null)
		{
			if (1 == message.getMessageType()
					&& message
							.getFrom()
							.getComponentId()
							.startsWith("inter-comp-chat."))
			{
				String chatId = message.getFrom().getId();
				String comp = message.getFrom().getComponentId();
				InterGroup interGroup = CompChatService.getInstance(context)
						.findInterGroup(chatId, comp);
				// A chat id and component pair with no matching InterGroup yields no row.
				if (interGroup != null)
				{
					// Only the group whose recent parent id equals parentType claims the message;
					// messages of other groups fall through to null.
					if (parentType.equals(CompChatService.toRecentParentId(interGroup.getGroupId())))
					{
						RecentChatEntity recentEntity = new RecentChatEntity();
						recentEntity.setSubject(interGroup.getGroupName());
						recentEntity.setContent(getContent(message));
						// Empty component and chat ids make the id depend only on parentType, so
						// all messages of one group share a single row.
						recentEntity.setId(new RecentChatId(parentType, "", ""));
						recentEntity.setTopRecentChat(true);
						// A null parent marks this row as top-level itself rather than a child of
						// another row.
						recentEntity.setParentType(null);
						recentEntity.setLastMessageId(message.getId().toString());
						recentEntity.setLastTime(new Date(message.getArrivedTime()));
						recentEntity.setPriority(99999);
						// Each incoming message counts as one unread; the outgoing path does not
						// set a count.
						recentEntity.setUnreadMessageCount(1);
						return new RecentChat(recentEntity, this);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Prefixes the sender name and a colon when a sender name is present, e.g. sender "Bob" and
	 * body "hi" give "Bob:hi"; without a sender only the body is used, and a null body is appended
	 * as the text null by string concatenation.
	 */
	private String getContent(Message message)
	{
		String content = "";
		if (message.getSenderName() != null)
		{
			content += (message.getSenderName() + ":");
		}
		content += message.getMessageBody();
		return content;
	}

	public RecentChat getRecentChatFromOutgoingMessage(Context context, Message message,
			String parentType)
	{
		if (parentType != null)
		{
			if (1 == message.getMessageType()
					&& message.getTo().getComponentId()
							.startsWith("inter-comp-chat."))
			{
				String chatId = message.getTo().getId();
				String comp = message.getTo().getComponentId();
				InterGroup interGroup = CompChatService.getInstance(context)
						.findInterGroup(chatId, comp);
				if (interGroup != null)
				{
					if (parentType.equals(CompChatService.toRecentParentId(interGroup.getGroupId())))
					{
						RecentChatEntity recentEntity = new RecentChatEntity();
						recentEntity.setSubject(interGroup.getGroupName());
						recentEntity.setContent(getContent(message));
						recentEntity.setId(new RecentChatId(parentType, "", ""));
						recentEntity.setTopRecentChat(true);
						recentEntity.setParentType(null);
						recentEntity.setLastMessageId(message.getId().toString());
						// Outgoing rows also take their last time from getArrivedTime.
						recentEntity.setLastTime(new Date(message.getArrivedTime()));
						recentEntity.setPriority(99999);
						return new RecentChat(recentEntity, this);
					}
				}
			}
		}

		return null;
	}

	public void startActivity(Activity parent, RecentChat recentChat)
	{
		// A null row or a row without an id launches nothing.
		if (recentChat != null && recentChat.getId() != null)
		{
			Intent intent = new Intent(parent, CompRecentChatListActivity.class);
			// The id's type id is handed over as parentType so the list activity can select the
			// matching child rows.
			intent.putExtra("parentType", recentChat.getId().getTypeId());
			// A null subject becomes an empty title.
			intent.putExtra("title", recentChat.getSubject() == null ? "" : recentChat.getSubject());
			parent.startActivity(intent);
		}

	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat)
	{
		// Every row of this type gets the same inter drawable, whatever the chat.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.inter);
		return new BitmapDrawable(bitmap);
	}
}
