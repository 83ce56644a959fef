/*
 * Builds the single pinned top-level row for notice messages. It answers only when the caller
 * passes this type's TYPE_ID as parentType and the component id starts with "notice.". Every
 * notice shares the row id RecentChatId(TYPE_ID, "", ""), so each new notice message updates that
 * one row, whose subject is the notice_msg_title string. NoticeExpandRecentChatType uses this
 * TYPE_ID as the parent of its per-notice rows. Clicking opens NoticeRecentChatListActivity with
 * no extras.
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
import com.eltetec.chat.noticechat.NoticeRecentChatListActivity;
import com.eltetec.chat.noticechat.NoticeService;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;

import java.util.Date;

/**
 * 系统通知
 * 返回话列表顶级会话。
 * 可拿到NOTICE_TOP指定数据库会话列表显示
 */
public class NoticeTopRecentChatType implements RecentChatType{

	/**
	 * 主类型id
	 */
	public static final String TYPE_ID = "NOTICE_TOP";

	/**
	 * 接收到消息后根据消息内容构造顶级条目
	 */
	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context, Message msg, String parentType) {
		RecentChat result = null;
		//只有通知聊天消息且父项为通知顶级类型，可生成会话项目
    	if(	parentType!= null && parentType.equals(TYPE_ID) 
    			&& 1 == msg.getMessageType()
    			&& msg.getFrom().getComponentId().startsWith("notice.")){
    		
            RecentChatEntity recentChatEntity = new RecentChatEntity();
            // The subject is a fixed resource string, not taken from the message.
            recentChatEntity.setSubject(context.getResources().getString(R.string.notice_msg_title));
            // The content is "member name:body" with a null body shown as "". Example: member name
            // S and a null body give "S:".
            recentChatEntity.setContent(new StringBuffer()
            		.append(NoticeService.getInstance(context).getNoticeMemberShowName(msg.getSender()))
            		.append(":")
            		.append(msg.getMessageBody()==null?"":msg.getMessageBody())
            		.toString());
            // Empty chat and component ids collapse all notices into this one row.
            recentChatEntity.setId(new RecentChatId(TYPE_ID, "", ""));
            recentChatEntity.setTopRecentChat(true);
            recentChatEntity.setParentType(null);
            recentChatEntity.setLastMessageId(msg.getId().toString());
            recentChatEntity.setLastTime(new Date(msg.getArrivedTime()));
            recentChatEntity.setPriority(99999);
            // A message with business type 1 leaves the unread count unset; any other business
            // type sets it to one.
            if(msg.getBusinessType() != 1)
            	recentChatEntity.setUnreadMessageCount(1);
            result = new RecentChat(recentChatEntity, this);
    	}    	
		return result;
	}
	
	@Override
	public RecentChat getRecentChatFromOutgoingMessage(Context context, Message msg , String parentType) {
		RecentChat result = null;
		
    	if(	parentType!= null && parentType.equals(TYPE_ID)
    			&& 1 == msg.getMessageType()
    			&& msg.getTo().getComponentId().startsWith("notice.")){
    		
            RecentChatEntity recentChatEntity = new RecentChatEntity();
            recentChatEntity.setSubject(context.getResources().getString(R.string.notice_msg_title));
            // The outgoing body uses the ImUtils outgoing form, and no unread count is set.
            recentChatEntity.setContent(ImUtils.getOutogoingMsgBody(msg.getMessageBody()));
            recentChatEntity.setId(new RecentChatId(TYPE_ID, "", ""));
            recentChatEntity.setTopRecentChat(true);
            recentChatEntity.setParentType(null);
            recentChatEntity.setLastMessageId(msg.getId().toString());
            // The row time is the arrived time even for a message this client sent.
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
		// The chat argument is not used; the list opens with no extras.
		Intent intent = new Intent(parent, NoticeRecentChatListActivity.class);
		parent.startActivity(intent);
	}

	/**
	 * 取图标，主程序通过该返回顶级会话列表的图标
	 */
	@Override
	public Drawable getIcon(Context context, RecentChat chat) {
		// The notice drawable is decoded from resources on each call.
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notice);
		Drawable result = new BitmapDrawable(icon);
		return result;
	}
}
