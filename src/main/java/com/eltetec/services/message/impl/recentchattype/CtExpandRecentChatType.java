/*
 * Produces one child row per conversation for type-1 messages whose peer component id starts with
 * "ct.", each filed under the CT_TOP parent row. Both hooks act only when no parentType is given.
 * The row id combines TYPE_ID with the peer's component id and id, so each conversation keeps its
 * own row. The subject is resolved by getSubject from message attributes, falling back to the
 * stored row with the same id. Opening a row starts CtChatActivity for that conversation.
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
import com.eltetec.chat.ctchat.CtChatActivity;
import com.eltetec.chat.ctchat.CtService;
import com.eltetec.db.PersistException;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;

public class CtExpandRecentChatType implements RecentChatType
{
	public static final String TYPE_ID = "CT_EXP";

	public CtExpandRecentChatType()
	{}

	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context, Message message,
			String parentType)
	{
		// Only the pass without a parentType builds this row; any non-null parentType returns
		// null.
		if (parentType == null)
		{
			if (1 == message.getMessageType()
					&& message.getFrom().getComponentId().startsWith("ct."))
			{
				RecentChatEntity recentEntity = new RecentChatEntity();
				// Content is the sender's show name from CtService, a colon and the body, with a
				// null body shown as empty.
				recentEntity.setContent(new StringBuffer()
						.append(CtService.getInstance(context).getCtShowName(message.getSender()))
						.append(":").append(message.getMessageBody() == null ? "" : message.getMessageBody()).toString());
				recentEntity.setId(new RecentChatId(TYPE_ID, message.getFrom().getComponentId(), message.getFrom().getId()));
				// The id must be set before this call because getSubject may load the stored row
				// by that id.
				recentEntity.setSubject(getSubject(context, message, recentEntity.getId()));
				recentEntity.setPriority(99999);
				recentEntity.setLastMessageId(message.getId().toString());
				recentEntity.setTopRecentChat(false);
				// Links the row to the CtTopRecentChatType parent through its type id CT_TOP.
				recentEntity.setParentType("CT_TOP");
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
					&& message.getTo().getComponentId().startsWith("ct."))
			{
				RecentChatEntity recentEntity = new RecentChatEntity();
				// Outgoing content goes through ImUtils.getOutogoingMsgBody and carries no sender
				// prefix; no unread count is set.
				recentEntity.setContent(ImUtils.getOutogoingMsgBody(message
						.getMessageBody()));
				recentEntity.setId(new RecentChatId(TYPE_ID, message.getTo().getComponentId(), message
						.getTo().getId()));
				recentEntity.setSubject(getSubject(context, message, recentEntity.getId()));
				recentEntity.setPriority(99999);
				recentEntity.setLastMessageId(message.getId().toString());
				recentEntity.setTopRecentChat(false);
				recentEntity.setParentType("CT_TOP");
				return new RecentChat(recentEntity, this);
			}
		}
		return null;
	}

	/**
	 * Chooses the subject in three steps: a non-empty attribute 209 is used as is; otherwise, for
	 * business type 10, the show name of the sender in attribute 208 is joined with 的 and
	 * attribute 201, e.g. show name "X" and 201 "Y" give "X的Y"; otherwise the subject of the
	 * stored row with this id is reused.
	 */
	private String getSubject(Context context, Message message, RecentChatId id)
	{
		String subject = "";
		StringBuilder ctfName = new StringBuilder();
		if (!TextUtils.isEmpty(message.getStringAttribute(209)))
		{
			subject = message.getStringAttribute(209);
		}
		else if (message.getBusinessType() == 10)
		{
			String sender = message.getStringAttribute(208);
			ctfName.append(CtService.getInstance(context).getCtShowName(sender));
			String ctName = message.getStringAttribute(201);
			// If attribute 201 is empty the subject stays empty even though ctfName already holds
			// the show name.
			if (!TextUtils.isEmpty(ctName))
			{
				ctfName.append("的").append(ctName);
				subject = ctfName.toString();
			}
		}
		else
		{
			// The context passed in must itself be the EltetecApplication, since it is cast
			// directly; no stored row or a PersistException leaves the subject empty.
			try
			{
				RecentChatEntity en = ((EltetecApplication) context).getEntityManager()
						.get(RecentChatEntity.class, id);
				subject = en == null ? "" : en.getSubject();
			}
			catch (PersistException e)
			{

			}
		}
		return subject;
	}

	@Override
	public void startActivity(Activity parent, RecentChat recentChat)
	{
		Intent intent = new Intent(parent, CtChatActivity.class);
		// The chat id from the row id tells CtChatActivity which conversation to open.
		intent.putExtra("msgOwn", recentChat.getId().getChatId());
		parent.startActivity(intent);
	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ct);
		return new BitmapDrawable(bitmap);
	}
}
