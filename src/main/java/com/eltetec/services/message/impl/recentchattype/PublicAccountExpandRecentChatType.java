/*
 * Turns an incoming message from the "public-account" component into a per-account recent-chat row
 * that is a child of the PublicAccountTopRecentChatType group, and says how that row opens and
 * which icon it shows. getRecentChatFromIncomingMessage builds the entity only when no
 * lastRecentChatid is passed, and takes its text from getBody. Sent messages never produce a row.
 * startActivity and getIcon both rely on the chat id stored in the RecentChatId, which is the
 * sender's id.
 */
package com.eltetec.services.message.impl.recentchattype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.publicaccount.Article;
import com.eltetec.chat.publicaccount.ArticleMsg;
import com.eltetec.chat.publicaccount.PublicAccountChatActivity;
import com.eltetec.chat.publicaccount.PublicAccountService;
import com.eltetec.entity.Account;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

/**
 * 公共帐号 - 简讯类型、具体内容，单个公众账号对应的展开列表
 */
public class PublicAccountExpandRecentChatType implements RecentChatType {

	/**
	 * First part of every RecentChatId built here.
	 */
	public static final String TYPE_ID = "PA";

	/**
	 * 处理收到的消息
	 */
	@Override
	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message msg, String lastRecentChatid) {

		RecentChat recentChat = null;

		// A row is built only for a null lastRecentChatid, message type 1 and the "public-account"
		// component; the top type needs a non-null lastRecentChatid, so the two types never both
		// answer one call.
		if (null == lastRecentChatid && 1 == msg.getMessageType()
				&& msg.getFrom().getComponentId().equals("public-account")) {

			RecentChatEntity entity = new RecentChatEntity();
			entity.setContent(getBody(context,msg));
			entity.setId(new RecentChatId(TYPE_ID,
					msg.getFrom().getComponentId(), msg.getFrom().getId()));
			// Attribute 101 is the same value PublicAccountTopRecentChatType puts before the colon
			// in its summary text.
			entity.setSubject(msg.getStringAttribute(101));
			entity.setPriority(99999);
			entity.setLastMessageId(msg.getId().toString());
			entity.setTopRecentChat(false);
			// Links this row to the public-account group and marks it as a child row rather than a
			// top row.
			entity.setParentType(PublicAccountTopRecentChatType.TYPE_ID);
			// Each incoming message sets the unread count to one.
			entity.setUnreadMessageCount(1);

			recentChat = new RecentChat(entity, this);
		}

		return recentChat;
	}

	/**
	 * 获取消息内容
	 */
	private String getBody(Context context, Message msg) {

		String body = "";
		
		// Business type 0 gives the raw body and type 1 gives an article title; any other type
		// leaves the body empty.
		if(msg.getBusinessType() == 0){ 
			//文本消息
			body = msg.getMessageBody();
		}else if(msg.getBusinessType() == 1){
			//文章消息
			ArticleMsg articleMsg = PublicAccountService.getInstance(context).getArticleFromMsg(msg);
			// A message that yields no ArticleMsg also leaves the body empty.
			if(null != articleMsg){
				// Only the first article's title is used, so a message with several articles is
				// summarized by its first entry.
				body = ((Article) articleMsg.getArticleList().get(0)).getArticleTitle();
			}
		}
		
		return body;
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
		Intent intent = new Intent(activity, PublicAccountChatActivity.class);
		// The chat id goes under "msgOwn", which is the same key SingleRecentChatType uses for its
		// chat screen.
		intent.putExtra("msgOwn",
				recentChat.getId().getChatId());
		activity.startActivity(intent);
	}

	@Override
	public Drawable getIcon(Context context, RecentChat recentChat) {

		Drawable drawable = null;

		// A null recentChat or id returns a null drawable.
		if (null != recentChat && null != recentChat.getId()) {
			EltetecApplication application = (EltetecApplication) context
					.getApplicationContext();
			try {
				// Looks up the Account by chat id and decodes its logo string through
				// PublicAccountService. A missing account, a null logo or any exception leaves the
				// result null.
				Account acccount = application.getEntityManager().get(Account.class,
						recentChat.getId().getChatId());
				if (null != acccount && acccount.getLogo() != null) {
					drawable = new BitmapDrawable(PublicAccountService.getInstance(context).stringToBitmap(acccount.getLogo()));
				}
			} catch (Exception e) {
			}
		}

		return drawable;
	}
}
