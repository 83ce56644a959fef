/*
 * Binds a sent message to a row view the caller passes in, and keeps its delivery icon in step
 * with message events. bindMessage stores the message as currentMsg, fills body and time, draws
 * the icon from the saved status, then registers a wrapped listener for this row. The receipt and
 * failure callbacks compare each event's id with currentMsg and redraw the icon through
 * updateStatus. bindMessage must run before any event arrives, since the callbacks read
 * currentMsg, and destroy unregisters the same wrapper.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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

public abstract class AbstractCtDoFunctionSentMessageViewTemplate extends AbstractMessageViewHandler implements
                MessageListener {

    private View convertView;

    private ChatMessageAdapter adapter;

    private TextView messageBody;

    private TextView messageTime;

    private ImageView messageStatus;
    
    /**
     * Message bound last; the event callbacks match incoming ids against it.
     */
    private MessageProperties currentMsg;



    /**
     * Caches the child views of the caller's view instead of inflating one; dateTimeView is a
     * field of the parent class.
     */
    public AbstractCtDoFunctionSentMessageViewTemplate(View convertView, ChatMessageAdapter adapter) {
        this.adapter = adapter;
        this.convertView = convertView;
        this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        this.messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_right_msgcount);
        this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_right_time);
        this.messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_txt_right_status);
    }

    /**
     * Null until the first bindMessage creates it.
     */
    private MessageListener messageListener;

    /**
     * Sending, plain receive, sync and offline events leave the row unchanged; only receipts and
     * send failures for the bound message redraw it.
     */
    @Override
    public void onSendingMessage(Message msg) {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    public void onReceiveServerReceipt(Message msg) {

        // An event may concern any message, so the packet id, turned into a string, must equal the
        // bound message's id before the icon changes.
        if (msg.getId().toString().equals(currentMsg.getId())) {
            updateStatus(currentMsg, MessageStatus.SentToServer);
        }
    }

    @Override
    public void onReceiveClientReceipt(Message msg) {

        if (msg.getId().toString().equals(currentMsg.getId())) {
            updateStatus(currentMsg, MessageStatus.SentToClient);
        }
    }

    @Override
    public void onSendFailed(Message msg) {

        if (msg.getId().toString().equals(currentMsg.getId())) {
            updateStatus(currentMsg, MessageStatus.SendFailed);
        }
    }

    @Override
    public void onReceiveSynchronizeMessage(Message msg) {

    }

    @Override
    public void onReceivedOfflineMessages(List<OfflinePacket> offlineMsgs) {

    }

    /**
     * Text put in front of the HH:mm time; null or empty adds nothing.
     */
    public abstract String appendExtraIndex();

    /**
     * Sets the icon to 15 by 15 dp on each call, then picks the drawable from status, and
     * SentToClient widens it to 18 by 15 dp. A null or unlisted status only sets the size and
     * keeps the old drawable.
     */
    private void updateStatus(MessageProperties currentMsg, MessageStatus status) {

        ViewGroup.LayoutParams layoutParams = this.messageStatus.getLayoutParams();
        layoutParams.width = PxUtil.dip2px(this.adapter.getActivity(), 15);
        layoutParams.height = PxUtil.dip2px(this.adapter.getActivity(), 15);

        this.messageStatus.setLayoutParams(layoutParams);

        if (MessageStatus.Sending == status) {
            this.messageStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
        } else if (MessageStatus.SentToServer == status) {
            // Keeps a late server receipt from replacing the client-receipt icon: if the saved
            // status is already SentToClient, the drawable is left alone.
            MessageStatus prevStatus = currentMsg.getStatus();
            if (prevStatus == null || MessageStatus.SentToClient != prevStatus) {
                this.messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
            }
        } else if (MessageStatus.SentToClient == status) {
            layoutParams.width = PxUtil.dip2px(this.adapter.getActivity(), 18);
            layoutParams.height = PxUtil.dip2px(this.adapter.getActivity(), 15);
            this.messageStatus.setLayoutParams(layoutParams);
            this.messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
        } else if (MessageStatus.SendFailed == status) {
            this.messageStatus.setBackgroundResource(R.drawable.msg_unsend);
        }
    }

    @Override
    public void bindMessage(MessageProperties message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);

        this.currentMsg = message;

        // The body is string attribute 501 of the adapter's packet at this position, converted by
        // CtService.toHtml and then parsed into styled text.
        Spanned bodySpanned = Html.fromHtml(CtService.toHtml(adapter.getMessage(position).getStringAttribute(
                        501)));
        messageBody.setText(bodySpanned);
        this.messageTime.setVisibility(View.VISIBLE);
        this.messageStatus.setVisibility(View.VISIBLE);

        // appendExtraIndex is called twice; for example, a prefix of "x" and a time of 14:05 give
        // "x14:05".
        messageTime.setText((TextUtils.isEmpty(this.appendExtraIndex()) ? "" : this.appendExtraIndex())
                        + DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

        // Draws the icon from the saved status, so the row shows the message's state before any
        // new event arrives.
        updateStatus(message,message.getStatus());

        // Wrapped so that events reach this row through UIListenerWrapper. The wrapper is made on
        // the first bind and reused, so removal always matches the registered one.
        if (messageListener == null) {
            messageListener = UIListenerWrapper.wrap(MessageListener.class, this);
        }
        // Removing first keeps one registration per row even when bindMessage runs many times.
        ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), this.messageListener);
        ServiceUtils.addMessageEventHandler(adapter.getActivity().getApplicationContext(), this.messageListener);
    }

    @Override
    public void destroy() {
        // Unregisters the wrapper added in bindMessage, so no more events reach this row.
        ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), this.messageListener);
    }

    @Override
    public View getView() {
        return convertView;
    }

}
