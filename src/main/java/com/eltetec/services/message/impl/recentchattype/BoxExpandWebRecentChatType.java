/*
 * Builds recent-chat entries for system notifications whose short attribute 100 is 255 and, when
 * one is tapped, reloads the original message to launch a WebApp from its attributes. Matching
 * mirrors the registration type: a top-level call, message type 2, and sender "10000" without a
 * component id. The entry's chat id is the message id, and startActivity relies on this to fetch
 * the message back from the message service. String and byte attributes 101 to 108 then supply the
 * WebApp id, app id, URL, title, JSON arguments, portrait flag and account.
 */
package com.eltetec.services.message.impl.recentchattype;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.JsonUtil;
import com.eltetec.widgets.webapp.WebAppActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册信息，点击后以 WebApp 打开
 */
public class BoxExpandWebRecentChatType implements RecentChatType {
	public static final String TYPE_ID = "BOX_WEB_REGIST";

	public RecentChat getRecentChatFromIncomingMessage(Context context,
			Message message, String parentType) {
		if (parentType == null
				&& 2 == message.getMessageType()
				&& TextUtils.isEmpty(message.getFrom().getComponentId())
				&& "10000".equals(message.getFrom().getId())) {

			// 属性 100 为通知协议，255 表示 WebApp 通知
			Integer protocal = message.getShortAttribute(100);
			if(protocal!=null&&255==protocal){
				
				RecentChatEntity recentEntity = new RecentChatEntity();
				recentEntity.setContent(message.getMessageBody());
				// The subject comes from string attribute 104, which startActivity reuses as the
				// WebApp title.
				recentEntity.setSubject(message.getStringAttribute(104));
				// Chat id equals the message id so startActivity can look the message up again
				// through getChatId().
				recentEntity.setId(new RecentChatId(TYPE_ID, message.getId()
						.toString(), message.getId().toString()));
				recentEntity.setPriority(99999);
				recentEntity.setLastMessageId(message.getId().toString());
				recentEntity.setTopRecentChat(false);
				recentEntity.setParentType(BoxTopRecentChatType.TYPE_ID);
				recentEntity.setUnreadMessageCount(1);
				return new RecentChat(recentEntity, this);
			}
		}
		return null;
	}

	public RecentChat getRecentChatFromOutgoingMessage(Context context,
			Message message, String parentType) {
		return null;
	}

	public void startActivity(Activity parent, RecentChat recentChat) {
		// A missing entry, id or chat id ends the tap silently, with no screen opened.
		if(null==recentChat||null==recentChat
			.getId()||null==recentChat
					.getId().getChatId()){
			return;
		}
		EltetecApplication app=(EltetecApplication)parent.getApplication();
		// A null result from the message service also ends the tap without opening anything.
		Message message=app.getMessageService().getMessage(recentChat
				.getId().getChatId());
		if(null==message){
			return;
		}
		
			// Attribute 105 must hold JSON object text; without it nothing opens, and text that
			// fails to parse is caught below.
			String parrms=message.getStringAttribute(105);
			if(null==parrms){
				return;
			}
			try {
				JSONObject extrajs = new JSONObject(parrms);
				// The options nest the parsed arguments beside the title, so title T with
				// arguments {"k":1} yields an object with "title":"T" and "arguments":{"k":1},
				// passed on as a string.
				JSONObject options = new JSONObject();
				JsonUtil.setString(options,
						"title",  message.getStringAttribute(104));
				JsonUtil.set(options, "arguments", extrajs);
				// Start the WebApp with the specified URL
				// Start an activity to run the WebApp
				String id = message.getStringAttribute(101);
				String appId = message.getStringAttribute(102);
				String url = message.getStringAttribute(103);
				String jsonOptions = options.toString();
				// Portrait is forced only when byte attribute 106 is present and equals 1; an
				// absent attribute or any other value leaves orientation free.
				boolean forcePortrait = message.getByteAttribute(106) != null
						&& message.getByteAttribute(106).intValue() == 1;
				String accountId = message.getStringAttribute(107);
				String accountDomain = message.getStringAttribute(108);
				WebAppActivity.startWebapp(parent,id, appId, url, jsonOptions,
						forcePortrait, accountId, accountDomain);

			} catch (JSONException e) {
				// A parse failure is only logged, so the tap has no visible effect.
				e.printStackTrace();
		}

	}

	public Drawable getIcon(Context context, RecentChat recentChat) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.notice);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}

}
