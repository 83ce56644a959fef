/*
 * Renders a received message row in a left-side layout that is inflated once in the constructor.
 * On each bind, subclass hooks fill the optional sender name and icon. The body comes from
 * attribute 213 of the protocol message, passed through CtService.toHtml and parsed as HTML, and
 * the time is set. Tap and long-press handlers keyed on the message id are attached. It registers
 * no listener and does not override destroy.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.ctchat.CtService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public abstract class AbstractInterDoFunctionReceivedMessageViewHandler extends AbstractMessageViewHandler {
    private View convertView;
    private TextView messageSender;
    private TextView messageBody;
    private TextView messageTime;
    private ImageView messageSenderIcon;
    private RelativeLayout messageClickLayout;

    public AbstractInterDoFunctionReceivedMessageViewHandler(ChatMessageAdapter adapter) {
        convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.ct_dofunction_item_left, null);
        dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        messageSender = (TextView) convertView.findViewById(R.id.chat_item_txt_left_name);
        messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_left_msgcount);
        messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_left_time);
        messageSenderIcon = (ImageView) convertView.findViewById(R.id.chat_item_txt_left_icon);
        messageClickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_txt_left_clicklayout);
    }

    @Override
    public void bindMessage(MessageProperties message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        // When shown, the icon's tag is set to the current message before IconClickImp is
        // attached, and this repeats on every bind.
        boolean showSender = isShowSender();
        if (showSender) {
            messageSender.setVisibility(View.VISIBLE);
            messageSenderIcon.setVisibility(View.VISIBLE);
            messageSenderIcon.setTag(message);
            messageSenderIcon.setOnClickListener(new IconClickImp());

            String senderName = getSenderName(message, position, adapter);
            messageSender.setText(senderName == null ? "" : senderName);
            getSenderIcon(message, position, adapter, messageSenderIcon);
        } else {
            // Hiding both views means the subclass name and icon hooks are not called at all.
            messageSender.setVisibility(View.GONE);
            messageSenderIcon.setVisibility(View.GONE);
        }
        // The body comes from the protocol message at this position; message.getMsgBody is not
        // used here.
        Message msg = adapter.getMessage(position);
        Spanned span = Html.fromHtml(
                CtService.toHtml(msg.getStringAttribute(213)));
        messageBody.setText(span);
        messageTime.setVisibility(View.VISIBLE);
        messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        // New handlers are built on each bind with the current id, so the view never keeps a
        // handler for an earlier message.
        messageClickLayout.setOnClickListener(new TxtMsgItemClickImp(message.getId()));
        this.messageClickLayout.setOnLongClickListener(new TxtMsgLongClickImp(message.getId()));
    }

    @Override
    public View getView() {
        return convertView;
    }

    /** 是否显示发送者的信息 */
    public abstract boolean isShowSender();

    /** 发送者的姓名 */
    public abstract String getSenderName(MessageProperties message, int position, ChatMessageAdapter adapter);

    /** 发送者的头像 */
    public abstract void
    getSenderIcon(MessageProperties message, int position, ChatMessageAdapter adapter, ImageView convertView);
}
