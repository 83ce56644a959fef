/*
 * Builds the handler for incoming text messages with business type 0. An empty from id shows the
 * consulting label and the small app icon. Otherwise the name comes once from attribute 201 of the
 * adapter's Message and is cached, and the icon is loaded by sender id. accept is the same test as
 * in the group-chat and inter-chat text templates, so all three match the same messages.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 接收到的文本消息，发送方为空时显示为服务咨询
 */
public class GxServiceChatTextReceivedMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractTextReceivedMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}

			@Override
			public String getSenderName(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter) {
				if(TextUtils.isEmpty(msgProperties.getFromId())){
					return activity.getResources().getString(R.string.gx_service_consulting);
				}else{
					if (msgProperties.getSenderName() == null) {
					    // If no Message exists at this position, the name stays null and null is
					    // returned, and the next bind tries again.
					    Message msg = adapter.getMessage(position);
					    if(msg != null) {
					        String fromName = msg.getStringAttribute(201);
		                    msgProperties.setSenderName((fromName == null) ? "" :fromName );
					    }
                    }
					return msgProperties.getSenderName();
				}
					
			}
			@Override
			public void getSenderIcon(MessageProperties msgProperties, int position,
                                      ChatMessageAdapter adapter, ImageView ico) {
				if(TextUtils.isEmpty(msgProperties.getFromId())){
					ico.setImageResource(R.drawable.app_icon_small);
				}else{
					application.getIconService().getIconLoader()
					.requestIcon(msgProperties.getMsgSenderId(), ico);
				}
			}
		};
	}

	@Override
	public boolean accept(MessageProperties msgProperties, int position,
			ChatMessageAdapter adapter) {
		return MessageWay.Incoming == msgProperties.getWay()
				&& msgProperties.getMsgBusinessType().intValue() == 0;
	}

}
