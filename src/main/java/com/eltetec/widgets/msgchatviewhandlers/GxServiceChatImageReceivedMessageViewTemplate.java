/*
 * Builds the handler for incoming images: business type 31, incoming, with a MIME type starting
 * with "image/". An empty from id shows the consulting string and the small app icon. Otherwise
 * the name comes from attribute 201 of the adapter's Message and is cached on msgProperties, and
 * the avatar is loaded by sender id. appendExtraIndex returns null.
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
 * 接收到的文件消息（图片）
 */
public class GxServiceChatImageReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractImageReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(MessageProperties msgProperties, int position, ChatMessageAdapter adapter) {
                // TextUtils.isEmpty treats both null and "" as empty, so either form of missing
                // from id picks the consulting label.
                if (TextUtils.isEmpty(msgProperties.getFromId())) {
                    return activity.getResources().getString(R.string.gx_service_consulting);
                } else {
                    if (msgProperties.getSenderName() == null) {
                        Message msg = adapter.getMessage(position);
                        if (msg != null) {
                            String fromName = msg.getStringAttribute(201);
                            // A null attribute becomes "", which marks the name as resolved, so
                            // the Message is not read again for this row.
                            msgProperties.setSenderName((fromName == null) ? "" : fromName);
                        }
                    }
                    return msgProperties.getSenderName();
                }
            }

            @Override
            public void getSenderIcon(MessageProperties msgProperties, int position, ChatMessageAdapter adapter, ImageView ico) {
                if (TextUtils.isEmpty(msgProperties.getFromId())) {
                    ico.setImageResource(R.drawable.app_icon_small);
                } else {
                    application.getIconService().getIconLoader().requestIcon(msgProperties.getMsgSenderId(), ico);
                }
            }

            @Override
            public String appendExtraIndex() {
                return null;
            }

        };
    }

    @Override
    public boolean accept(MessageProperties msgProperties, int position, ChatMessageAdapter adapter) {
        if (31 == msgProperties.getMsgBusinessType().intValue() && MessageWay.Incoming == msgProperties.getWay()) {
            String mineType = msgProperties.getMimeType();
            // A null MIME type is rejected here, whereas the file template accepts it. For
            // example, "image/png" gives true and null gives false.
            if (mineType != null && mineType.startsWith("image/")) {
                return true;
            }
        }
        return false;
    }

}
