/*
 * Builds the handler for incoming voice clips: business type 31, incoming, with a MIME type
 * exactly "audio/exsyschat". An empty from id shows the consulting string and the small app icon.
 * Otherwise the name is read once from attribute 201 of the adapter's Message and cached on
 * msgProperties, and the icon is requested by sender id. appendExtraIndex returns null.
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
 * 接收到的文件消息（音频）
 */
public class GxServiceChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractVoiceReceivedMessageViewHandler(adapter) {
            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(MessageProperties msgProperties, int position, ChatMessageAdapter adapter) {
                // The consulting label is read from resources on every call and is not cached, so
                // msgProperties keeps a null sender name for these rows.
                if (TextUtils.isEmpty(msgProperties.getFromId())) {
                    return activity.getResources().getString(R.string.gx_service_consulting);
                } else {
                    if (msgProperties.getSenderName() == null) {
                        Message msg = adapter.getMessage(position);
                        if (msg != null) {
                            String fromName = msg.getStringAttribute(201);
                            // Any later call finds a non-null name, even "", and returns it
                            // without touching the adapter.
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
        // The conditions are evaluated left to right with short-circuiting, so equals runs only
        // once the MIME type is known to be non-null. For example, "audio/mpeg" gives false, and
        // the file template takes that message instead.
        return (31 == msgProperties.getMsgBusinessType().intValue() && MessageWay.Incoming == msgProperties.getWay()
                && msgProperties.getMimeType() != null && msgProperties.getMimeType().equals(
                        "audio/exsyschat"));
    }

}
