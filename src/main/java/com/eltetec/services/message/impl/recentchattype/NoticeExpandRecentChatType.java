/*
 * Builds child recent-chat rows for messages from or to components whose id starts with "notice.".
 * There is one row per component id and chat id, always nested under
 * NoticeTopRecentChatType.TYPE_ID. The chat id is parsed as a long notice id, which is used to
 * look up the NoticeChat title for the subject and, when drawing the icon, the notice creator
 * whose icon is requested. Incoming content names the sender through NoticeService, while sent
 * messages use the ImUtils outgoing form. Clicking opens ConfirmNotifActivity with the chat id.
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
import com.eltetec.chat.noticechat.ConfirmNotifActivity;
import com.eltetec.chat.noticechat.NoticeService;
import com.eltetec.db.PersistException;
import com.eltetec.entity.NoticeChat;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;

/**
 * Row type for a single notice conversation, listed under the notice top row.
 */
public class NoticeExpandRecentChatType implements RecentChatType{

	/**
	 * Type part of every row id built here.
	 */
	public static final String TYPE_ID = "NOTICE_EXP";

	/**
	 * 从聊天消息解析会话列表项类型，并生成会话列表项
	 */
	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context, Message msg, String parentType) {
		RecentChat result = null;
		//确保是notice聊天消息
    	if(	parentType== null 
    			&& 1 == msg.getMessageType() 
    			&& msg.getFrom().getComponentId().startsWith("notice.")){
    		
            // Reached only with a null parentType and a type-1 message from a "notice." component.
            // The from id must parse as a long, or Long.parseLong in the subject call throws
            // NumberFormatException out of this method.
            RecentChatEntity recentChatEntity = new RecentChatEntity();
            
            //构建会话列表内容
            recentChatEntity.setContent(new StringBuffer()
            		//通知聊天界面成员昵称取法独立
            		.append(NoticeService.getInstance(context).getNoticeMemberShowName(msg.getSender()))
            		.append(":")
            		.append(msg.getMessageBody()==null?"":msg.getMessageBody())
            		.toString());
            //id
            recentChatEntity.setId(new RecentChatId(TYPE_ID, msg.getFrom().getComponentId(), msg.getFrom().getId()));
            //通知主题
            recentChatEntity.setSubject(getNoticeSubject(context,msg, Long.parseLong(msg.getFrom().getId()),recentChatEntity.getId()));
            recentChatEntity.setPriority(99999);
            recentChatEntity.setLastMessageId(msg.getId().toString());
            // The parent is always the notice top id, so every notice row shares one parent
            // whatever its component.
            recentChatEntity.setTopRecentChat(false);
            //设置父项
            recentChatEntity.setParentType(NoticeTopRecentChatType.TYPE_ID);
            if(msg.getBusinessType() != 1)
            	recentChatEntity.setUnreadMessageCount(1);
            recentChatEntity.setUnreadMessageCount(1);
            result = new RecentChat(recentChatEntity, this);
    	}
		
		return result;
	}

	@Override
	public RecentChat getRecentChatFromOutgoingMessage(Context context,Message msg, String parentType) {
		RecentChat result = null;
		
		if(	parentType== null 
	    		&&	1 == msg.getMessageType() 
	    		&&	msg.getTo().getComponentId().startsWith("notice.")){
				
				RecentChatEntity recentChatEntity = new RecentChatEntity();
				
				// Outgoing content has no sender prefix, and this path sets no unread count.
				recentChatEntity.setContent(ImUtils.getOutogoingMsgBody(msg.getMessageBody()));
				recentChatEntity.setId(new RecentChatId(TYPE_ID, msg.getTo().getComponentId(), msg.getTo().getId()));
				// The recipient id is parsed as a long under the same NumberFormatException rule
				// as the incoming path.
				recentChatEntity.setSubject(getNoticeSubject(context, msg, Long.parseLong(msg.getTo().getId()), recentChatEntity.getId()));
				recentChatEntity.setPriority(99999);
				recentChatEntity.setLastMessageId(msg.getId().toString());
				recentChatEntity.setTopRecentChat(false);
				recentChatEntity.setParentType(NoticeTopRecentChatType.TYPE_ID);
				
				result = new RecentChat(recentChatEntity, this);
	    	}
	    	
	    	return result;
	}
	
	/**
	 * 取通知会话主题
	 * @param msg 可为发出或接收的消息
	 * @param recentChatId
	 */
	private String getNoticeSubject(Context context,Message msg,Long notieId, RecentChatId recentChatId){
		// The subject is resolved in order from message string attribute 10, then the NoticeChat
		// title for the notice id, then the stored recent row's subject, then "". Each step runs
		// only if the previous one gave an empty value.
		String subject = msg.getStringAttribute(10);
		
		if(TextUtils.isEmpty(subject)){
	
			EltetecApplication app = (EltetecApplication)context.getApplicationContext();
	    	try {
	    		NoticeChat noticeChat = app.getEntityManager().get(NoticeChat.class,notieId );
				if(noticeChat!=null){
					subject = noticeChat.getNoticeTitle();
				}
				if(TextUtils.isEmpty(subject)){
					// A missing stored row yields "". A PersistException from either lookup is
					// printed and leaves subject as it was, and the null check below turns null
					// into "".
					RecentChatEntity en = app.getEntityManager().get(RecentChatEntity.class, recentChatId);
					
					if(en == null){
						subject = "";
					}else{
						subject = en.getSubject();
					}
				}
	    		
			} catch (PersistException e) {
				e.printStackTrace();
			}
		}
		if(subject == null){
			subject = "";
		}
		
		return subject;
	}

	/**
	 * 打开点击指定的群聊类型
	 * 该notice会话对应notice消息打开的是notice详情
	 */
	@Override
	public void startActivity(Activity parent, RecentChat chat) {
		Intent intent = new Intent(parent, ConfirmNotifActivity.class);
        // "msgOwn" carries the chat id, which is the notice id as a string.
        intent.putExtra("msgOwn", chat.getId().getChatId());
        parent.startActivity(intent);
	}

	/**
	 * 返回通知创建人的头像
	 */
	@Override
	public Drawable getIcon(Context context, RecentChat chat) {
		// A null chat or id returns a null icon.
		BitmapDrawable result = null;
	   	if(chat == null || chat.getId() == null){
			return result;
		}
	    
	   	EltetecApplication app = (EltetecApplication)context.getApplicationContext();
	   	try {
	   		// Any exception during lookup, including a non-numeric chat id, is caught and leaves
	   		// result null.
	   		NoticeChat noticeChat = app.getEntityManager().get(NoticeChat.class,Long.parseLong(chat.getId().getChatId()));
			if(noticeChat!=null){
				// The icon is requested by the notice creator's user id, and the returned bitmap
				// is wrapped as it is.
				Bitmap icon = app.getIconService()
					    .getIconLoader().requestIcon(noticeChat.getNoticeCreateUserId());
				result = new BitmapDrawable(icon);
			}
			
		} catch (Exception e) {
			
		}
		
		return result;
	}
}
