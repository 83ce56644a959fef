/*
 * Builds the one summary row that stands for all public-account messages. A row is built only when
 * the caller passes lastRecentChatid equal to "PA_TOP", the message type is 1 and the component is
 * "public-account". Every row gets the same fixed id, a string-resource subject and the arrival
 * time as its last time. Its content is the account name plus the message text from getBody.
 * Opening the row leads to the account list, and its icon is one fixed resource.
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
import com.eltetec.chat.publicaccount.Article;
import com.eltetec.chat.publicaccount.ArticleMsg;
import com.eltetec.chat.publicaccount.PublicAccountRecentChatListActivity;
import com.eltetec.chat.publicaccount.PublicAccountService;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

import java.util.Date;

/**
 * 公共帐号 - 简讯类型、概要信息列表
 */
public class PublicAccountTopRecentChatType implements RecentChatType {

	public static final String TYPE_ID = "PA_TOP";

	/**
	 * 处理收到的消息
	 */
	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message msg, String lastRecentChatid) {

		RecentChat recentChat = null;

		// A null lastRecentChatid returns null, which is the opposite of the expand type's rule.
		if (null != lastRecentChatid && lastRecentChatid.equals(TYPE_ID)
				&& 1 == msg.getMessageType()
				&& msg.getFrom().getComponentId().equals("public-account")) {

			RecentChatEntity entity = new RecentChatEntity();
			
			entity.setSubject(context.getResources().getString(R.string.gx_public_account));
			entity.setContent(getBody(context,msg));
			// Empty component and chat ids give every message handled here the same id.
			entity.setId(new RecentChatId(TYPE_ID, "", ""));
			entity.setTopRecentChat(true);
			// A null parent makes this a top-level row.
			entity.setParentType(null);// 重置
			entity.setLastMessageId(msg.getId().toString());
			// Date(long) reads the arrival time as milliseconds since the epoch.
			entity.setLastTime(new Date(msg.getArrivedTime()));
			entity.setPriority(99999);
			entity.setUnreadMessageCount(1);

			recentChat = new RecentChat(entity, this);
		}

		return recentChat;
	}

	/**
	 * 获取消息内容
	 */
	private String getBody(Context context, Message msg) {
		
		StringBuffer body = new StringBuffer();
		
		// A null attribute 101 is appended as the text "null" by StringBuffer.
		body.append(msg.getStringAttribute(101));
		
		// Example: attribute "News" with business type 0 and body "Hi" gives "News: Hi". Any type
		// other than 0 or 1 gives just "News".
		if(msg.getBusinessType() == 0){ //文本消息
			body.append(": "+msg.getMessageBody());
		}else if(msg.getBusinessType() == 1){ //文章消息
			ArticleMsg articleMsg = PublicAccountService.getInstance(context).getArticleFromMsg(msg);
			if(null != articleMsg){
				// Only the first article's title follows the colon. A message that yields no
				// ArticleMsg leaves only the prefix.
				body.append(": "+((Article) articleMsg.getArticleList().get(0)).getArticleTitle());
			}
		}
		
		return body.toString();
	}
	
	/**
	 * 处理发出的消息
	 */
	@Override
	public RecentChat getRecentChatFromOutgoingMessage(Context context,
			Message msg, String lastRecentChatid) {
		return null;// 不处理
	}

	@Override
	public void startActivity(Activity activity, RecentChat recentChat) {
		// No extras are passed, because this row does not stand for a single account.
		Intent intent = new Intent(activity,
				PublicAccountRecentChatListActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat) {

		// 图标
		Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.public_account_icon);
		BitmapDrawable icon = new BitmapDrawable(iconBitmap);

		return icon;
	}
}
