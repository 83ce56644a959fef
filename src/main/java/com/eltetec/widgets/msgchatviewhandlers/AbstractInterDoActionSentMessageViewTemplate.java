/*
 * Renders a sent message row inside a view given by the caller; it does not inflate a layout of
 * its own. The row shows a body taken from attribute 213 of the protocol message, converted to
 * HTML, plus the time and a status icon. On each bind it registers a UIListenerWrapper wrapper for
 * message events in the application context. A failure or receipt whose id matches the bound
 * message redraws the icon through updateStatus, and destroy unregisters the wrapper.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.chat.ctchat.CtService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageListener;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.util.List;

/**
 * 发送者
 */
public class AbstractInterDoActionSentMessageViewTemplate extends AbstractMessageViewHandler implements
        MessageListener {
    private TextView messageBody;
    private TextView messageTime;
    private ChatMessageAdapter adapter;
    private View convertView;
    /**
     * Created on the first bind and then reused, so the same instance can be removed before being
     * added again and removed in destroy.
     */
    private MessageListener messageListener;
    /**
     * The message of the latest bind. Each event callback compares incoming ids against its id.
     */
    private MessageProperties currentMsg;
    private ImageView messageStatus;

    public AbstractInterDoActionSentMessageViewTemplate(View view, ChatMessageAdapter adapter) {
        this.adapter = adapter;
        this.convertView = view;
        this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        this.messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_right_msgcount);
        this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_right_time);
        this.messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_txt_right_status);
    }

    /** 更新消息的状态 */
    private void updateStatus(MessageProperties msg, MessageStatus status) {
        // Every call first resets the icon to 15 by 15 dp. It then picks a background by status,
        // and only SentToClient widens the icon to 18 dp.
        ViewGroup.LayoutParams layoutParams = messageStatus.getLayoutParams();
        layoutParams.width = PxUtil.dip2px(adapter.getActivity(), 15);
        layoutParams.height = PxUtil.dip2px(adapter.getActivity(), 15);
        messageStatus.setLayoutParams(layoutParams);

        if (MessageStatus.Sending == status) {
            messageStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
        } else if (MessageStatus.SentToServer == status) {
            // A server receipt keeps the client-receipt icon when the stored status is already
            // SentToClient. This method only draws the icon and never changes the stored status.
            MessageStatus oldStatus = msg.getStatus();
            if (oldStatus == null || MessageStatus.SentToClient != oldStatus) {
                messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
            }
        } else if (MessageStatus.SentToClient == status) {
            layoutParams.width = PxUtil.dip2px(adapter.getActivity(), 18);
            layoutParams.height = PxUtil.dip2px(adapter.getActivity(), 15);
            messageStatus.setLayoutParams(layoutParams);
            messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
        } else if (MessageStatus.SendFailed == status) {
            messageStatus.setBackgroundResource(R.drawable.msg_unsend);
        }
    }

    @Override
    public void bindMessage(final MessageProperties message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        this.currentMsg = message;
        Message msg = adapter.getMessage(position);

        // The body is read from the protocol message at this position, not from the properties. It
        // passes through CtService.toHtml and is then parsed into styled text.
        Spanned span = Html.fromHtml(
                CtService.toHtml(msg.getStringAttribute(213)));
        messageBody.setText(span);

        messageTime.setVisibility(View.VISIBLE);
        messageStatus.setVisibility(View.VISIBLE);
        messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        // The first icon comes from the stored status, and later events redraw it.
        updateStatus(message, message.getStatus());
        // One wrapper is made for this row and reused on each bind. The remove before the add
        // stops it being registered twice.
        if (messageListener == null) {
            messageListener = UIListenerWrapper.wrap(MessageListener.class, this);
        }
        ServiceUtils
                .removeMessageEventHandler(adapter.getActivity().getApplicationContext(),
                        messageListener);
        ServiceUtils.addMessageEventHandler(adapter.getActivity().getApplicationContext(),
                messageListener);
    }

    @Override
    public void destroy() {
        ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(),
                messageListener);
    }

    @Override
    public View getView() {
        return this.convertView;
    }

    /**
     * Sending, receiving, synchronize and offline events are not used by this row.
     */
    @Override
    public void onSendingMessage(Message message) {

    }

    @Override
    public void onReceiveMessage(Message message) {

    }

    @Override
    public void onSendFailed(Message message) {
        // The protocol message id is turned into a string before it is compared with the bound
        // message id.
        if (message.getId().toString().equals(currentMsg.getId())) {
            updateStatus(currentMsg, MessageStatus.SendFailed);
        }
    }

    @Override
    public void onReceiveServerReceipt(Message message) {
        if (message.getId().toString().equals(currentMsg.getId())) {
            updateStatus(currentMsg, MessageStatus.SentToServer);
        }
    }

    @Override
    public void onReceiveClientReceipt(Message message) {
        if (message.getId().toString().equals(currentMsg.getId())) {
            updateStatus(currentMsg, MessageStatus.SentToClient);
        }
    }

    @Override
    public void onReceiveSynchronizeMessage(Message message) {

    }

    @Override
    public void onReceivedOfflineMessages(List<OfflinePacket> offlinePackets) {

    }
}
