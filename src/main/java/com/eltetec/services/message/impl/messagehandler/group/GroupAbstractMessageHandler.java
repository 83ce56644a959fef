/*
 * Shared base for the group-chat handlers. validGroup accepts a group id only if it is among the
 * ids held by the application's group service. showGroupNotification builds a notification that
 * opens the group chat, titled with the group's stored name. The application object is cached on
 * the first validGroup call.
 */
package com.eltetec.services.message.impl.messagehandler.group;

import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.groupchat.GroupChatActivity;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Group;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

public abstract class GroupAbstractMessageHandler extends AbstractMessageHandler {

	/**
	 * Assigned only in validGroup, then reused; getGroupName reads it but never assigns it.
	 */
	private EltetecApplication application;
	
	protected boolean validGroup(Context context,String groupId){
		if (application == null){
			application = (EltetecApplication)context.getApplicationContext();
		}
		return groupId != null && groupId != null ? application.getGroupService().getGroupIds().contains(groupId) : false;
	}
	
	/**
	 * Falls back to the raw id when no Group entity exists or the lookup throws PersistException,
	 * so an unknown id "g1" yields the title "g1".
	 */
	private String getGroupName(String groupId){
		try {
			Group group =  application.getEntityManager().get(Group.class, groupId);
			groupId = group != null ? group.getName() : groupId;
		} catch (PersistException e) {
		}
		
		return groupId;
	}
	
	protected void showGroupNotification(Context context,Message message){
		if (needNotification(context)){
			Intent intent = new Intent(context,GroupChatActivity.class);
			intent.putExtra("msgOwn",message.getFrom().getId());
			showNotification(context, intent, getGroupName(message.getFrom().getId()),message.getMessageBody(),message);
		}
	}
}
