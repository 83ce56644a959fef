/*
 * Renders chat rows for link or shared-content messages of business type 30 that the user has
 * sent, and keeps their delivery icon in step with server and client receipts. The template
 * creates a handler per row, and its constructor inflates the right-aligned share layout.
 * bindMessage fills the subject, the time, a shortened content line and an optional thumbnail from
 * attributes of the raw message. It then tags the row with the message and registers for message
 * events. The three receipt callbacks each compare the event's message id with that tag before
 * changing the icon.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.EventMsgHandler;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.bradatro.oa.util.PxUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;

public class SentLinkMessageViewTemplate implements MessageViewTemplate {
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new SentLinkMessageViewHandler(adapter);
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        if (!message.isMsgReceive() && message.getMsgBusinessType() == 30) {
            return true;
        }

        return false;
    }

    /**
     * One handler serves one row that is rebound to different messages, and the bound message is
     * kept only as clickLayout's tag.
     */
    private class SentLinkMessageViewHandler extends AbstractMessageViewHandler
            implements EventMsgHandler {

        private TextView messageTime;
        private TextView subject;
        private TextView content;
        private ImageView thumbnail;

        private ImageView messageStatus;
        private View convertView;
        private ChatMessageAdapter adapter;

        private LinearLayout clickLayout;

        private SentLinkMessageViewHandler(ChatMessageAdapter adapter) {
            this.adapter = adapter;
            convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_share_right, null);
            this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
            this.subject = (TextView) convertView.findViewById(R.id.chat_item_share_right_subject);
            this.content = (TextView) convertView.findViewById(R.id.chat_item_share_right_coutent);
            this.thumbnail = (ImageView) convertView.findViewById(R.id.chat_item_share_right_thumbnail);
            this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_share_right_time);
            this.messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_share_right_status);
            clickLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_share_right_rel);
        }

        /**
         * The icon size is reset to 15x15 dp on every call because the delivered state widens it
         * to 18x15 dp. Without the reset, a reused row would keep the wider size after being bound
         * to a message in another state. Statuses other than the four handled leave the icon's
         * drawable unchanged.
         */
        private void updateStatus(ImMessage msg, String status) {
            ViewGroup.LayoutParams wh = messageStatus.getLayoutParams();
            wh.width = PxUtil.dip2px(adapter.getActivity(), 15);
            wh.height = PxUtil.dip2px(adapter.getActivity(), 15);
            messageStatus.setLayoutParams(wh);

            if (status.equals(MessageSendStatusEnum.Sending.toString())) {
                messageStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
            } else if (status.equals(MessageSendStatusEnum.SendSuccess_c2s.toString())) {
                String oldSendStatus = msg.getMsgSendStatus();
                // A late server acknowledgement must not replace the delivered icon once the
                // message already records SendSuccess_c2c.
                if (!TextUtils.isEmpty(oldSendStatus) && oldSendStatus.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
                } else {
                    messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
                }
            } else if (status.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
                wh.width = PxUtil.dip2px(adapter.getActivity(), 18);
                wh.height = PxUtil.dip2px(adapter.getActivity(), 15);
                messageStatus.setLayoutParams(wh);
                messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
            } else if (status.equals(MessageSendStatusEnum.SendFail.toString())) {
                messageStatus.setBackgroundResource(R.drawable.msg_unsend);
            }
        }

        @Override
        public void bindMessage(ImMessage message, int position, ChatMessageAdapter adapter) {
            super.bindMessage(message, position, adapter);
            this.subject.setText(message.getMsgBody());

            this.messageTime.setVisibility(View.VISIBLE);
            this.messageStatus.setVisibility(View.VISIBLE);

            this.messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

            updateStatus(message, message.getMsgSendStatus());


            MessageService messageService = MessageService.newMessageService(adapter.getActivity().getApplicationContext());
            // The raw protocol message, fetched by id, supplies the content text and the thumbnail
            // bytes.
            Message msg = messageService.getRawMessage(message.getMsgId());
            // 256: shared content text attribute
            String cnt = msg.getStringAttribute(256);
            if (!TextUtils.isEmpty(cnt)) {
                if (cnt.contains("http://")) {
                    content.setText(cnt.substring(0, cnt.indexOf("http://")) + "http://……");
                } else {
                    content.setText(cnt);
                }
                content.setVisibility(View.VISIBLE);
            } else {
                // Clearing and hiding the field matters because the view is reused, so a previous
                // message's text must not linger.
                content.setText("");
                content.setVisibility(View.GONE);
            }

            Bitmap bmp = null;
            // 257: shared thumbnail attribute
            byte[] thB = msg.getByteArrayAttribute(257);
            // A missing attribute skips decoding, and bytes that do not decode leave bmp null and
            // the thumbnail hidden.
            if (thB != null) {
                bmp = BitmapFactory.decodeByteArray(thB, 0, thB.length);
                if (bmp != null) {
                    bmp = BitmapCache.cutTopBitMap(bmp);
                }
            }

            if (bmp != null) {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setBackgroundDrawable(new BitmapDrawable(bmp));
            } else {
                thumbnail.setVisibility(View.GONE);
            }

            // The tag is the only link between this row and its message, and the receipt callbacks
            // read it to decide whether an event applies.
            clickLayout.setTag(message);
            clickLayout.setOnClickListener(new ShareMsgItemClickImp());

            // Removing before adding keeps a single registration across rebinds; destroy removes
            // it.
            ServiceUtils.removeMessageEventHandler(
                    adapter.getActivity().getApplicationContext(), SentLinkMessageViewHandler.this);

            ServiceUtils.addMessageEventHandler(
                    adapter.getActivity().getApplicationContext(), SentLinkMessageViewHandler.this);
        }

        @Override
        public void destroy() {
            ServiceUtils.removeMessageEventHandler(
                    adapter.getActivity().getApplicationContext(), SentLinkMessageViewHandler.this);
        }

        @Override
        public boolean onReceiveMessage(Object messageItem) {
            return false;
        }

        @Override
        public void onServerReceiptMessage(Message message) {
            // Each receipt callback compares the event's message id, as a string, with the bound
            // message's id, so events for other messages leave the row unchanged. Server receipts
            // map to c2s, client receipts to c2c, and delivery failures to SendFail.
            ImMessage msg = (ImMessage) clickLayout.getTag();
            if (message.getId().toString().equals(msg.getMsgId())) {
                updateStatus(msg, MessageSendStatusEnum.SendSuccess_c2s.name());
            }
        }

        @Override
        public void onClientReceiptMessage(MessageReceipt mr) {
            ImMessage msg = (ImMessage) clickLayout.getTag();
            if (mr.getMessageId().toString().equals(msg.getMsgId())) {
                updateStatus(msg, MessageSendStatusEnum.SendSuccess_c2c.name());
            }
        }

        @Override
        public void onDeliverFailedMessage(Message message) {
            ImMessage msg = (ImMessage) clickLayout.getTag();
            if (message.getId().toString().equals(msg.getMsgId())) {
                updateStatus(msg, MessageSendStatusEnum.SendFail.name());
            }
        }

        @Override
        public View getView() {
            return convertView;
        }
    }
}
