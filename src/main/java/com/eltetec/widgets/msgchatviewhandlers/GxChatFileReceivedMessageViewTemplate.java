/*
 * Builds the handler for incoming files of business type 31 that are neither images nor
 * "audio/exsyschat" clips. When the message has no from id, the row shows the service-consulting
 * string resource as its name and the small app icon. Otherwise the name is read from attribute
 * 201 of the adapter's protocol Message and cached on msgProperties, and the avatar comes from the
 * icon loader keyed by sender id.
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
 * 接收到的文件消息（不包括图片和音频）
 */
public class GxChatFileReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractFileReceivedMessageViewHandler(adapter) {
            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(MessageProperties msgProperties, int position, ChatMessageAdapter adapter) {
                if (TextUtils.isEmpty(msgProperties.getFromId())) {
                    return activity.getResources().getString(R.string.gx_service_consulting);
                } else {
                    // If the adapter has no Message at this position, nothing is cached and null
                    // is returned, so the lookup runs again on the next bind. A missing attribute
                    // is cached as an empty string, which stops further lookups.
                    if (msgProperties.getSenderName() == null) {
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
                // This uses the same from-id test as getSenderName, so a row with an empty from id
                // gets both the consulting name and the app icon.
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
        // Acts as the catch-all for incoming business-type-31 messages. A null MIME type is
        // accepted, while "image/…" and "audio/exsyschat" are rejected, and the image and voice
        // templates take those instead. Example: "application/pdf" gives true and "image/jpeg"
        // gives false.
        if (31 == msgProperties.getMsgBusinessType().intValue() && MessageWay.Incoming == msgProperties.getWay()) {
            String mineType = msgProperties.getMimeType();
            if (mineType != null
                    && (mineType.startsWith("image/") || mineType.equals("audio/exsyschat"))) {
                return false;
            }
            return true;
        }
        return false;
    }
}
