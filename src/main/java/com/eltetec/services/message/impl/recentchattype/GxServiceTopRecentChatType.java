/*
 * Turns one-to-one messages exchanged with the "cus-svc" component into a single pinned top-level
 * recent-chat row. It does so only when the caller passes this type's TYPE_ID as parentType.
 * Incoming and outgoing messages build the same entity keyed by RecentChatId(TYPE_ID, "", ""), so
 * every such message maps to one row whichever agent id it carries. Only the incoming path sets an
 * unread count. Clicking the row opens the customer-service chat list, and the row is drawn with
 * the small app icon.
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
import com.eltetec.chat.cussvcchat.CusSvcRecentChatListActivity;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;

import java.util.Date;

/**
 *客服会话类型实现类
 */
public class GxServiceTopRecentChatType implements RecentChatType {

	/**
	 * Callers must pass this value as parentType for this class to produce a row, and it is also
	 * the type part of every row id built here.
	 */
	public static final String TYPE_ID = "GX_SER_TOP";
	
	public GxServiceTopRecentChatType(){
		super();
	}
	
	/**
	 * 解析客服消息生成会话实体
	 */
	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message msg, String parentType) {
		RecentChat result = null;
		// 只有单点聊天消息且来自客服组件
    	if(	parentType!= null && parentType.equals(TYPE_ID) 
    			&& 1 == msg.getMessageType()
    			&& msg.getFrom().getComponentId().equals("cus-svc")
    			&& !TextUtils.isEmpty(msg.getFrom().getId())){
    		
            // Reached only for message type 1 from the "cus-svc" component with a non-empty sender
            // id. Anything else returns null, so the message is left for another RecentChatType.
            RecentChatEntity recentChatEntity = new RecentChatEntity();
            recentChatEntity.setSubject(context.getResources().getString(R.string.gx_customer));
            recentChatEntity.setContent(msg.getMessageBody());
            // Empty chat and component ids collapse all customer-service conversations into one
            // row, so each new message overwrites the content of that same row.
            recentChatEntity.setId(new RecentChatId(TYPE_ID, "", ""));
            recentChatEntity.setTopRecentChat(true);
            // A null parent makes this a top-level row, consistent with the top flag set just
            // above.
            recentChatEntity.setParentType(null);
            recentChatEntity.setLastMessageId(msg.getId().toString());
            recentChatEntity.setLastTime(new Date(msg.getArrivedTime()));
            // 99999 is the priority every type in these classes assigns to its rows.
            recentChatEntity.setPriority(99999);
            // An incoming message counts as one unread; the outgoing path below leaves the count
            // unset.
            recentChatEntity.setUnreadMessageCount(1);
            
            result = new RecentChat(recentChatEntity, this);
    	}
		
		return result;
	}

	/**
	 * 显示自己发送客服消息的会话实体
	 */
	@Override
	public RecentChat getRecentChatFromOutgoingMessage(Context context,
			Message msg, String parentType) {
		RecentChat result = null;
		if(	parentType!= null && parentType.equals(TYPE_ID) 
				&& 1 == msg.getMessageType()
				&& msg.getTo().getComponentId().equals("cus-svc")
				&& !TextUtils.isEmpty(msg.getTo().getId())){
				
			RecentChatEntity recentChatEntity = new RecentChatEntity();
			recentChatEntity.setSubject(context.getResources().getString(R.string.gx_customer));
			// The outgoing body goes through ImUtils.getOutogoingMsgBody instead of being shown
			// raw as on the incoming side.
			recentChatEntity.setContent(ImUtils.getOutogoingMsgBody(msg.getMessageBody()));
			recentChatEntity.setId(new RecentChatId(TYPE_ID, "", ""));
			recentChatEntity.setTopRecentChat(true);
			recentChatEntity.setParentType(null);
			recentChatEntity.setLastMessageId(msg.getId().toString());
			// The row time is the message's arrived time even for a message this client sent.
			recentChatEntity.setLastTime(new Date(msg.getArrivedTime()));
			recentChatEntity.setPriority(99999);
			
			result = new RecentChat(recentChatEntity, this);
    	}
	    	
    	return result;
	}

	/**
	 * 打开客服会话列表
	 */
	@Override
	public void startActivity(Activity parent, RecentChat chat) {
		// The chat argument is not used; the list activity is started with no extras.
		Intent intent = new Intent(parent, CusSvcRecentChatListActivity.class);
		parent.startActivity(intent);
	}

	/**
	 * 返回客服会话列表图标
	 */
	@Override
	public Drawable getIcon(Context context, RecentChat chat) {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_small);
		Drawable result = new BitmapDrawable(icon);
		
		return result;
	}
	
}
