/*
 * Builds child recent-chat rows for group messages whose component id starts with "cus-chat.", one
 * row per component id and chat id. Each row is nested under a parent id derived from the group
 * that InterconnectService resolves for the message. Both directions require a null parentType and
 * a successful group lookup; if the lookup returns null, no row is produced. Content reads
 * "name:body", with "我" when the current user sent it. The subject comes from string attribute 200
 * or, if that is empty, from the stored RecentChatEntity with the same id. Clicking the row opens
 * InterConnectChatActivity with the chat id and component id as extras.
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
import com.eltetec.chat.interchat.InterConnectChatActivity;
import com.eltetec.chat.interchat.InterGroup;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.db.PersistException;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

/**
 * 互联展开的会话列表项类型,主要处理从会话列表识别针对互联会话的消息以及根据消息更新会话列表
 */
public class InterExpandRecentChatType implements RecentChatType{
    /**
     * Intent extra key under which startActivity passes the row's component id.
     */
    public static final String INTER_COMP_ID = "INTER_COMP_ID";
	
    /**
     *互联会话项类型
     */
	public static final String TYPE_ID = "INTER_EXP";

	/**
	 * 目前只识别群聊
	 * 从聊天消息解析就行会话列表项类型，并生成会话列表项
	 */
	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context, Message msg, String parentType) {
		RecentChat result = null;
		InterGroup interGroup = null;
		//确保是互联消息
    	if(	parentType== null 
    			&& 1 == msg.getMessageType() 
    			&& msg.getFrom().getComponentId().startsWith("cus-chat.")){
    		// The group is looked up by the sender's id and component id. A null result means the
    		// group is unknown, and null is returned so other types can handle the message.
    		interGroup = InterconnectService.getInstance(context).findInterGroup(msg.getFrom().getId(),msg.getFrom().getComponentId());
    		if(interGroup == null){
    			//没拿到互联组信息，不处理
    			return result;
    		}
    		
            // The id is set before the subject because getSubject uses that id to find an already
            // stored row with the same key.
            RecentChatEntity recentChatEntity = new RecentChatEntity();
            
            //构建会话列表内容
            recentChatEntity.setContent(this.getContent(context, msg, msg.getSender()));
            
            //id
            recentChatEntity.setId(new RecentChatId(TYPE_ID, msg.getFrom().getComponentId(), msg.getFrom().getId()));
            //群主题
            recentChatEntity.setSubject(getSubject(context,msg, recentChatEntity.getId()));
            recentChatEntity.setPriority(99999);
            recentChatEntity.setLastMessageId(msg.getId().toString());
            // The parent type is InterconnectService.toRecentParentId of the group id. That value
            // is the id InterTopRecentChatType checks before building its top row for the same
            // group, which ties this child row to that row.
            recentChatEntity.setTopRecentChat(false);
            //设置父项
            recentChatEntity.setParentType(InterconnectService.toRecentParentId(interGroup.getGroupId()));
            // Each incoming message adds one unread; the outgoing path leaves the count unset.
            recentChatEntity.setUnreadMessageCount(1);
            result = new RecentChat(recentChatEntity, this);
    	}
		
		return result;
	}

	/**
	 * 构造消息内容，取到发送人昵称
	 */
	private String getContent(Context context,Message msg, String senderId){
		// senderId is consulted only when the message carries no sender; otherwise the sender is
		// compared with the current user's IM number. Example: body "hi" from the current user
		// gives "我:hi", and from a sender named S it gives "S:hi".
		String sender = msg.getSender();
		EltetecApplication app = (EltetecApplication)context.getApplicationContext();
    	String result;
    	if(sender == null){
    		//消息未带发送人，按传入的id取联系人昵称
    		result = app.getContactService().getContactShowName(senderId)+":"+msg.getMessageBody();
    	}else{
    		if(app.getContactService().getMyImNumber().equals(msg.getSender())){
    			result = "我:"+msg.getMessageBody();
    		}else{
    			result = msg.getSenderName()+":"+msg.getMessageBody();
    		}
    	}
    	
    	return result;
	}

	@Override
	public RecentChat getRecentChatFromOutgoingMessage(Context context,
			Message msg, String parentType) {
		RecentChat result = null;
		InterGroup interGroup = null;
		
		if(	parentType== null 
    		&& 1 == msg.getMessageType() 
    		&& msg.getTo().getComponentId().startsWith("cus-chat.")){
			//取到互联组信息
    		interGroup = InterconnectService.getInstance(context).findInterGroup(msg.getTo().getId(),msg.getTo().getComponentId());
    		if(interGroup == null){
    			//没拿到互联组信息，不处理
    			return result;
    		}
    		
			RecentChatEntity recentChatEntity = new RecentChatEntity();
			// For outgoing messages the from id is passed, so it names the contact when the
			// message has no sender.
			recentChatEntity.setContent(getContent(context, msg, msg.getFrom().getId()));
			recentChatEntity.setId(new RecentChatId(TYPE_ID, msg.getTo().getComponentId(), msg.getTo().getId()));
			recentChatEntity.setSubject(getSubject(context, msg, recentChatEntity.getId()));
			recentChatEntity.setPriority(99999);
			recentChatEntity.setLastMessageId(msg.getId().toString());
			recentChatEntity.setTopRecentChat(false);
			//设置父项
			recentChatEntity.setParentType(InterconnectService.toRecentParentId(interGroup.getGroupId()));
	    					
			result = new RecentChat(recentChatEntity, this);
    	}
    	
    	return result;
	}
	
	/**
	 * 取会话列表主题
	 * @param msg 可为发出或接收的消息
	 * @param recentId
	 */
	private String getSubject(Context context,Message msg, RecentChatId recentId){
		// A non-empty attribute 200 on the message wins over any stored subject.
		String subject = msg.getStringAttribute(200);
		
		
		if(TextUtils.isEmpty(subject)){
	    	try {
	    		// The fallback reads the stored row with the same id. A PersistException is
	    		// printed and leaves subject as it was.
	    		RecentChatEntity en = ((EltetecApplication)context.getApplicationContext()).getEntityManager().get(RecentChatEntity.class,recentId );
				if(en!=null){
					subject = en.getSubject();
				}
	    		
			} catch (PersistException e) {
				e.printStackTrace();
			}
		}
		// Null becomes "", so this method never returns null.
		if(subject == null){
			subject = "";
		}
		
		return subject;
	}

	/**
	 * 打开点击指定的群聊
	 */
	@Override
	public void startActivity(Activity parent, RecentChat chat) {
		Intent intent = new Intent(parent, InterConnectChatActivity.class);
        // "msgOwn" carries the chat id taken from the message's from or to address, and
        // INTER_COMP_ID carries its component id.
        intent.putExtra("msgOwn", chat.getId().getChatId());
        intent.putExtra(INTER_COMP_ID, chat.getId().getChatComponentId());
        parent.startActivity(intent);
	}

	/**
	 * 返回互联图标
	 */
	@Override
	public Drawable getIcon(Context context, RecentChat chat) {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.inter);
		Drawable result = new BitmapDrawable(icon);
		return result;
	}
}
