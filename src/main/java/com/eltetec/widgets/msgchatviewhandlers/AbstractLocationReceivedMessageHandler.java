/*
 * Renders a received location row from a left-side layout that is inflated once. Subclass hooks
 * fill the optional sender info. The stored protocol message is then loaded by id, and the text in
 * its attribute 12 is shown as the body, with the time. Body, time and the click handler are all
 * set inside the try block. On a ProtocolException or PersistException the error is printed, and
 * those views keep whatever the previous bind left.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageContent;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 接收到的位置消息
 */

public abstract class AbstractLocationReceivedMessageHandler extends AbstractMessageViewHandler {
    private TextView messageBody;
    private TextView messageTime;
    private TextView senderName;
    private ChatMessageAdapter adapter;
    private ImageView senderIcon;
    private View convertView;
    private RelativeLayout clickLayout;

    public AbstractLocationReceivedMessageHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
        this.convertView = adapter.getActivity().getLayoutInflater()
                .inflate(R.layout.chat_item_send_loc_left, null);
        this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        this.senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_send_loc_left_icon);
        this.senderName = (TextView) convertView.findViewById(R.id.chat_item_send_loc_left_name);
        this.messageBody = (TextView) convertView
                .findViewById(R.id.chat_item_send_loc_left_msgcount);
        this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_send_loc_left_time);
        this.clickLayout = (RelativeLayout) convertView
                .findViewById(R.id.chat_item_send_left_clicklayout);
    }

    @Override
    public void bindMessage(MessageProperties message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        // When sender info is shown, the icon's tag is set to the current message before
        // IconClickImp is attached.
        if (isShowSender()) {
            this.senderIcon.setVisibility(View.VISIBLE);
            this.senderIcon.setTag(message);
            this.senderIcon.setOnClickListener(new IconClickImp());

            this.senderName.setVisibility(View.VISIBLE);
            String sname = getSenderName(message, position, adapter);
            senderName.setText(sname == null ? "" : sname);
            getSenderIcon(message, position, adapter, senderIcon);
        } else {
            // Hidden sender views mean the name and icon hooks are not called.
            this.senderIcon.setVisibility(View.GONE);
            this.senderName.setVisibility(View.GONE);
        }
        // Both views are made visible before the load, so a failed load still shows them with
        // their previous contents.
        this.messageBody.setVisibility(View.VISIBLE);
        this.messageTime.setVisibility(View.VISIBLE);

        try {
            MessageContent messageContent = application.getEntityManager().get(
                    MessageContent.class, message.getId());
            Message msg = messageContent.getMessage();
            // Attribute 12 of the stored protocol message is shown as the body text.
            String address = msg.getStringAttribute(12);

            this.messageBody.setText(address);
            // Unlike the other handlers, the time is set inside the try, so a failed load also
            // leaves the previous time in place.
            this.messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

            this.clickLayout.setTag(message);
            // LocationMsgItemClickImp is built without arguments, and the message is set as the
            // click layout's tag on the line before.
            this.clickLayout.setOnClickListener(new LocationMsgItemClickImp());

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (PersistException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView() {
        return this.convertView;
    }

    /** 是否显示发送者的信息 */
    public abstract boolean isShowSender();

    /** 发送者的姓名 */
    public abstract String getSenderName(MessageProperties message, int position, ChatMessageAdapter adapter);

    /** 发送者的头像 */
    public abstract void
    getSenderIcon(MessageProperties message, int position, ChatMessageAdapter adapter, ImageView convertView);
}
