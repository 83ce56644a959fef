/*
 * Turns type-1 messages exchanged with the "groupchat." component into one top-level recent row
 * per group. Both hooks first require the group id to be among the group service's local group ids
 * and then a null parentType. The row is keyed by TYPE_ID, component and group id. The subject
 * comes from the stored Group entity and is empty when it is missing or the lookup fails. Opening
 * a row starts GroupChatActivity, and the icon is chosen from the stored group's type.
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
import com.eltetec.chat.groupchat.GroupChatActivity;
import com.eltetec.chat.groupchat.GroupType;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Group;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.Logger;

/**
 * @see RecentChatType
 */
public class GroupRecentChatType implements RecentChatType
{
	public static final String TYPE_ID = "G";

	public GroupRecentChatType()
	{}

	/**
	 * A null group id never matches; otherwise membership in the group service's id collection
	 * decides, so messages for groups not held locally produce no row.
	 */
	private boolean hasLocalGroup(Context context, String groupId)
	{
		if (groupId == null)
			return false;

		EltetecApplication application = (EltetecApplication) context.getApplicationContext();
		return application.getGroupService().getGroupIds().contains(groupId);
	}

	public RecentChat getRecentChatFromIncomingMessage(Context context, Message message,
			String parentType)
	{
		// The local-group test runs first, on the sender id, before the component and message type
		// are checked.
		if (hasLocalGroup(context, message.getFrom().getId()))
		{
			// The component must equal "groupchat." exactly; this is not a prefix match.
			if (parentType == null
					&& "groupchat.".equals(message.getFrom()
							.getComponentId())
							&& 1 == message.getMessageType())
			{
				RecentChatEntity en = new RecentChatEntity();
				en.setId(new RecentChatId(TYPE_ID, message.getFrom().getComponentId(), message
						.getFrom().getId()));
				en.setPriority(99999);
				en.setLastMessageId(message.getId().toString());
				en.setTopRecentChat(true);
				en.setParentType(null);
				en.setUnreadMessageCount(1);
				EltetecApplication application = (EltetecApplication)context.getApplicationContext();
				Group group = null;
				// A lookup failure is logged and leaves group null, so the subject below becomes
				// empty; the content is the group service's show name for the sender within this
				// group, a colon and the body, with a null body shown as empty.
				try
				{
					group = application.getEntityManager().get(Group.class, message.getFrom().getId());
				}
				catch (PersistException e)
				{
					Logger.e(e.getMessage(), e);
				}
				//如果是离线消息，群实体还未保存进数据库，所以可能找不到
				en.setContent(new StringBuffer().append(application.getGroupService().getGroupMemberShowName(message.getFrom().getId(), message.getSender())).append(":").append(
						message.getMessageBody() == null ? "" : message.getMessageBody()).toString());
				en.setSubject(group == null? "" : group.getName());
				return new RecentChat(en, this);
			}
		}
		return null;
	}

	public RecentChat getRecentChatFromOutgoingMessage(Context context, Message message,
			String parentType)
	{
		// For outgoing messages the group id is the recipient's id.
		String groupId = message.getTo().getId();
		if (!hasLocalGroup(context, groupId))
			return null;

		if (parentType == null
				&& "groupchat.".equals(message.getTo()
						.getComponentId())
						&& 1 == message.getMessageType())
		{
			RecentChatEntity recentEntity = new RecentChatEntity();
			EltetecApplication application = (EltetecApplication)context.getApplicationContext();
			Group group = null;
			try
			{
				group = application.getEntityManager().get(Group.class, message.getTo().getId());
				
			}
			catch (PersistException e)
			{
				Logger.e(e.getMessage(), e);
			}
			// Outgoing content has no sender prefix, and no unread count is set.
			recentEntity.setContent(ImUtils.getOutogoingMsgBody(message.getMessageBody()));
			recentEntity.setSubject(group == null? "" : group.getName());
			recentEntity.setId(new RecentChatId(TYPE_ID, message.getTo().getComponentId(), message
					.getTo().getId()));
			recentEntity.setPriority(99999);
			recentEntity.setLastMessageId(message.getId().toString());
			recentEntity.setTopRecentChat(true);
			recentEntity.setParentType(null);
			return new RecentChat(recentEntity, this);
		}
		return null;
	}

	public void startActivity(Activity parent, RecentChat recentChat)
	{
		Intent intent = new Intent(parent, GroupChatActivity.class);
		// The chat id from the row id names the group for GroupChatActivity.
		intent.putExtra("msgOwn", recentChat.getId().getChatId());

		parent.startActivity(intent);

	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat)
	{
		EltetecApplication application = (EltetecApplication) context
				.getApplicationContext();
		Bitmap bitmap = null;
		try
		{
			Group group = application.getEntityManager().get(Group.class,
					recentChat.getId().getChatId());
			// A group missing from storage yields no icon at all.
			if (group == null)
			{
				return null;
			}
			// Type D maps to group_department, E to recentchat_group and P to personal_group; any
			// other type leaves bitmap null.
			if (GroupType.D == group.getType())
			{
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.group_department);
			}
			else if (GroupType.E == group.getType())
			{
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.recentchat_group);
			}
			else if (GroupType.P == group.getType())
			{
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.personal_group);
			}
		}
		catch (PersistException e)
		{
			// A storage error falls back to the personal_group drawable.
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.personal_group);
		}

		return new BitmapDrawable(bitmap);
	}
}
