/*
 * Builds the handler for incoming link messages, accepted on business type 30 with no MIME check.
 * An empty from id gives the consulting label from resources and the small app icon. Otherwise the
 * sender name is taken once from attribute 201 of the adapter's Message at this position and
 * stored on msgProperties, and the avatar is requested from the icon loader.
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
 * 接收到的链接消息
 */
public class GxServiceChatLinkReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractLinkMessageViewHandler(adapter) {
            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(MessageProperties msgProperties, int position, ChatMessageAdapter adapter) {
                if (TextUtils.isEmpty(msgProperties.getFromId())) {
                    return activity.getResources().getString(R.string.gx_service_consulting);
                } else {
                    if (msgProperties.getSenderName() == null) {
                        // The protocol Message is read by row position, so position must index the
                        // same list the adapter is binding.
                        Message msg = adapter.getMessage(position);
                        if (msg != null) {
                            String fromName = msg.getStringAttribute(201);
                            msgProperties.setSenderName((fromName == null) ? "" : fromName);
                        }
                    }
                    return msgProperties.getSenderName();
                }
            }

            @Override
            public void getSenderIcon(MessageProperties msgProperties, int position, ChatMessageAdapter adapter, ImageView ico) {
                // Both the icon and name branches test the from id, but the icon request itself is
                // keyed by the sender id.
                if (TextUtils.isEmpty(msgProperties.getFromId())) {
                    ico.setImageResource(R.drawable.app_icon_small);
                } else {
                    application.getIconService().getIconLoader().requestIcon(msgProperties.getMsgSenderId(), ico);
                }
            }
        };
    }

    @Override
    public boolean accept(MessageProperties msgProperties, int position, ChatMessageAdapter adapter) {
        return MessageWay.Incoming == msgProperties.getWay() && msgProperties.getMsgBusinessType().intValue() == 30;
    }
}
