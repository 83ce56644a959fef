/*
 * Builds one pinned top-level row per interconnect group from messages whose component id starts
 * with "cus-chat.". It needs a non-null parentType and answers only when that value equals the
 * parent id InterconnectService derives from the group the message belongs to. The row id is then
 * RecentChatId(parentType, "", ""), so all messages of one group land in one row. The subject is
 * the group name and the content is "sender name:body". Clicking opens InterRecentChatListActivity
 * with the row's type id and subject as extras.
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
import com.eltetec.chat.interchat.InterGroup;
import com.eltetec.chat.interchat.InterRecentChatListActivity;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

import java.util.Date;

/**
 * 互联会话
 * 返回话列表顶级会话。
 * 可拿到INTER_CONNECT_TOP指定数据库会话列表显示
 */
public class InterTopRecentChatType implements RecentChatType{

	/**
	 * 主类型id
	 */
	public static final String TYPE_ID = "INTER_CONNECT_TOP";
	

	/**
	 * 接收到消息后根据消息内容构造顶级条目
	 */
	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message msg, String parentType) {
		RecentChat result = null;
		InterGroup interGroup = null;
		
		if(	parentType!= null 
				&& 1 == msg.getMessageType()
    			&& msg.getFrom().getComponentId().startsWith("cus-chat.")){
    		
    		// The lookup uses the sender's id and component id, and a row is built only if the
    		// group exists and its parent id matches parentType. Example: a message in group G
    		// offered with the parent id of group H fails the check below and returns null.
    		interGroup = InterconnectService.getInstance(context)
    				.findInterGroup(msg.getFrom().getId(),msg.getFrom().getComponentId());
    		
    		
    			//没拿到互联组信息，不处理
    		if(interGroup == null){
    			return result;
    			
    		}else{
    			//检查正确的subTypeId
    			if(!parentType.equals(InterconnectService.toRecentParentId(interGroup.getGroupId()))){
    				return result;
    			}
    		}
    		
            RecentChatEntity recentChatEntity = new RecentChatEntity();
            // The subject is the group's name, not a message attribute or stored value.
            recentChatEntity.setSubject(interGroup.getGroupName());
            recentChatEntity.setContent(getContent(msg));
            // The row id takes parentType as its type part with empty chat and component ids. This
            // is the same value InterExpandRecentChatType stores as the parent type of that
            // group's child rows.
            recentChatEntity.setId(new RecentChatId(parentType, "", ""));
            recentChatEntity.setTopRecentChat(true);
            recentChatEntity.setParentType(null);
            recentChatEntity.setLastMessageId(msg.getId().toString());
            // The row time is the message's arrived time in both directions.
            recentChatEntity.setLastTime(new Date(msg.getArrivedTime()));
            recentChatEntity.setPriority(99999);
            // Only incoming messages set an unread count of one.
            recentChatEntity.setUnreadMessageCount(1);
            
            result = new RecentChat(recentChatEntity, this);
    	}
		
		return result;
	}
	
	/**
	 * Without a sender name the content is just the body; with name "S" and body "hi" it is
	 * "S:hi".
	 */
	private String getContent(Message msg){
		String result = "";
    	if(msg.getSenderName()!=null){
    		result = msg.getSenderName()+":"+msg.getMessageBody();
    	}else{
    		result =  result+msg.getMessageBody();
    	}
		return result;
	}

	/**
	 * 发出消息后创建该会话数据
	 */
	@Override
	public RecentChat getRecentChatFromOutgoingMessage(Context context,
			Message msg, String parentType) {
		RecentChat result = null;
		InterGroup interGroup = null;
		
		if(	parentType!= null
				&& 1 == msg.getMessageType() 
    			&& msg.getTo().getComponentId().startsWith("cus-chat.")){
    		
    		// For sent messages the group is resolved from the recipient address, with the same
    		// matching rule as the incoming path.
    		interGroup = InterconnectService.getInstance(context)
    				.findInterGroup(msg.getTo().getId(),msg.getTo().getComponentId());
    		
    			//没拿到互联组信息，不处理
    		if(interGroup == null){
    			return result;
    			
    		}else{
    			//检查正确的subTypeId
    			if(!parentType.equals(InterconnectService.toRecentParentId(interGroup.getGroupId()))){
    				return result;
    			}
    		}
			
			RecentChatEntity recentChatEntity = new RecentChatEntity();
			recentChatEntity.setSubject(interGroup.getGroupName());
			recentChatEntity.setContent(getContent(msg));
			recentChatEntity.setId(new RecentChatId(parentType, "", ""));
			recentChatEntity.setTopRecentChat(true);
			recentChatEntity.setParentType(null);
			recentChatEntity.setLastMessageId(msg.getId().toString());
			recentChatEntity.setLastTime(new Date(msg.getArrivedTime()));
			recentChatEntity.setPriority(99999);
			
			result = new RecentChat(recentChatEntity, this);
    	}
    	
    	return result;
	}

	/**
	 * 打开顶级类型列表
	 */
	@Override
	public void startActivity(Activity parent, RecentChat chat) {
		// A null chat or id returns early, because the id supplies the parentType extra.
		if(chat == null || chat.getId() == null){
			return;
		}
		
		Intent intent = new Intent(parent, InterRecentChatListActivity.class);
		// For rows built here, the type id is the group's parent id, so the list activity receives
		// which group was clicked.
		intent.putExtra("parentType", chat.getId().getTypeId());
		
		// A null subject is passed as "".
		intent.putExtra("title", chat.getSubject()==null?"":chat.getSubject());
		parent.startActivity(intent);
	}

	/**
	 * 取图标，主程序通过该返回顶级会话列表的图标
	 */
	@Override
	public Drawable getIcon(Context context, RecentChat chat) {
		// Uses the same interconnect icon as the child rows.
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.inter);
		
		Drawable result = new BitmapDrawable(icon);
		return result;
	}

	
}
