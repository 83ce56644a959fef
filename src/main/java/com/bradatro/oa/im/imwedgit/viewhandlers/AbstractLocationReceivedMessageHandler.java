/*
 * Builds and fills a chat row for a location message, using the left-side location layout inflated
 * once in the constructor. bindMessage runs the base class day-header logic, shows or hides the
 * sender block depending on the subclass, and then shows a string attribute of the stored protocol
 * message as the row text with an HH:mm time. A click on the row is handled by
 * LocationMsgItemClickImp, which reads the coordinates from the stored message blob and opens a
 * map.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.improvider.ImMessage;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.syrenia.im.protocol.packet.Message;

/**
 * 该消息处理器用于处理接收到他人发送的地理位置消息
 */
public abstract class AbstractLocationReceivedMessageHandler extends AbstractMessageViewHandler {

    //消息发送者
    private TextView senderName;
    //发送者的头像
    private ImageView senderIcon;
    //消息类容
    private TextView messageBody;
    //消息时间
    private TextView messageTime;
    /**
     * Used only in the constructor to reach the inflater; the base class adapter field is set
     * separately on each bind.
     */
    private ChatMessageAdapter adapter;
    private View convertView;
    private RelativeLayout clickLayout;

    public AbstractLocationReceivedMessageHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
        // The view is created once here and reused for every message bound to this handler.
        this.convertView = this.adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_send_loc_left, null);


        // Fills the base class header view; bindChatTime depends on it being non-null.
        this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        this.senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_send_loc_left_icon);
        this.senderName = (TextView) convertView.findViewById(R.id.chat_item_send_loc_left_name);
        this.messageBody = (TextView) convertView.findViewById(R.id.chat_item_send_loc_left_msgcount);
        this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_send_loc_left_time);
        clickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_send_left_clicklayout);

    }

    @Override
    public void bindMessage(ImMessage msg, int pos, ChatMessageAdapter adapter) {
        super.bindMessage(msg, pos, adapter);
        if (this.isShowSender()) {
            senderIcon.setVisibility(View.VISIBLE);
            senderIcon.setTag(msg);
            // The tag set just above is what IconClickImp reads to pick a contact screen.
            senderIcon.setOnClickListener(new IconClickImp());
            this.senderName.setVisibility(View.VISIBLE);
            String senderNameText = this.getSenderName(msg, pos, adapter);
            // Null names become empty text so a reused row does not keep the previous sender.
            this.senderName.setText(senderNameText == null ? "" : senderNameText);
            this.getSenderIcon(msg, pos, adapter, senderIcon);
        } else {
            senderIcon.setVisibility(View.GONE);
            this.senderName.setVisibility(View.GONE);
        }


        // Body and time are made visible on every bind regardless of the sender setting.
        messageBody.setVisibility(View.VISIBLE);

        messageTime.setVisibility(View.VISIBLE);

        MessageService service = MessageService.newMessageService(adapter.getActivity().getApplicationContext());
        // The stored protocol message is looked up by message id to reach its attributes.
        Message raw = service.getRawMessage(msg.getMsgId());

        String addrStr = raw.getStringAttribute(12);
        int lat = raw.getIntAttribute(13);
        int lng = raw.getIntAttribute(11);

        // Shows string attribute 12; LocationMsgItemClickImp reads the same attribute as the
        // address it passes to the map.
        messageBody.setText(addrStr);

        String time = DateUtil.dateToString(msg.getMsgTime(), "HH:mm");
        messageTime.setText(time);
        // The tag lets the click listener find the message and reload its coordinates.
        clickLayout.setTag(msg);
        clickLayout.setOnClickListener(new LocationMsgItemClickImp());
    }

    @Override
    public View getView() {
        return this.convertView;
    }


    /**
     * Returns the sender's display name; null is shown as empty.
     */
    public abstract String getSenderName(ImMessage msg, int pos, ChatMessageAdapter adapter);

    /**
     * Decides per bind whether the avatar and name are visible.
     */
    public abstract boolean isShowSender();

    /**
     * Must load the avatar into iconView itself, since nothing is returned.
     */
    public abstract void getSenderIcon(ImMessage msg, int pos, ChatMessageAdapter adapter, ImageView iconView);

}
