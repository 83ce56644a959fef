/*
 * Renders an outgoing plain-text message as a right-hand chat row with emoticon conversion, a time
 * and a delivery icon that follows message events. The template inflates the row layout and hands
 * it to the handler; accept takes any outgoing message of business type 0. Each bind records the
 * message in currentMsg, fills in the text and time, registers the handler as a message listener
 * and installs click and long-click listeners keyed by the message id. Receipt and failure
 * callbacks redraw the icon only when the event id matches currentMsg, and destroy unregisters the
 * listener.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Color;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageListener;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.util.List;

public class SentTextMessageViewTemplate implements MessageViewTemplate
{
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        View convertView = adapter.getActivity().getLayoutInflater()
                .inflate(R.layout.chat_item_txt_right, null);
        return new SendTextMessageViewHandler(convertView,adapter);
        
    }
    
    /**
     * Only the business type and the direction are checked, so message type and component ids play
     * no part here.
     */
    public boolean accept(MessageProperties msg, int index, ChatMessageAdapter adapter)
    {
        return msg.getMsgBusinessType() == 0
                && msg.getWay() == MessageWay.Outgoing;
    }
    
    private class SendTextMessageViewHandler extends
            AbstractMessageViewHandler implements MessageListener
    {

        private View convertView;
        private ChatMessageAdapter adapter;
        
        private TextView messageBody;
        
        private ImageView messageStatus;
        
        private TextView messageTime;
        
        private MessageListener messageListener;
        
        private FrameLayout messageClickLayout;

        /**
         * Last bound message; receipt callbacks compare event ids against it.
         */
        private MessageProperties currentMsg;
        
        private SendTextMessageViewHandler(View view,ChatMessageAdapter adapter)
        {
        	this.adapter = adapter;
            convertView = view;
            dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
            messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_right_msgcount);
            messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_right_time);
            messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_txt_right_status);
            messageClickLayout = (FrameLayout) convertView.findViewById(R.id.chat_item_txt_right_rel);
        }
        
        /**
         * Example: "hi" comes back as "hi" followed by three U+3000 characters. bindMessage then
         * adds two more, so five full-width spaces trail the displayed text.
         */
        public String getBody(String messageBody)
        {
        	//默认后面加三个全角空格，点击那里到长按消息
        	return messageBody+"\u3000\u3000\u3000";
        }
        
        /**
         * Same logic as the location handler: the size is reset to 15×15 dp on each call, a
         * SentToServer update is skipped when the stored status is already SentToClient, and the
         * 18 dp width is used only for SentToClient.
         */
        private void updateStatus(MessageProperties msg, MessageStatus status)
        {
            ViewGroup.LayoutParams params = messageStatus.getLayoutParams();
            params.width = PxUtil.dip2px(adapter.getActivity(), 15);
            params.height = PxUtil.dip2px(adapter.getActivity(), 15);
            messageStatus.setLayoutParams(params);
            
            if (MessageStatus.Sending == status)
            {
                messageStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
            }
            else if (MessageStatus.SentToServer == status)
            {
                MessageStatus oldStatus = msg.getStatus();
                if (oldStatus == null
                        || MessageStatus.SentToClient != oldStatus)
                {
                    messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
                }
            }
            else if (MessageStatus.SentToClient == status)
            {
                params.width = PxUtil.dip2px(adapter.getActivity(), 18);
                params.height = PxUtil.dip2px(adapter.getActivity(), 15);
                messageStatus.setLayoutParams(params);
                messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
            }
            else if (MessageStatus.SendFailed == status)
            {
                messageStatus.setBackgroundResource(R.drawable.msg_unsend);
            }
        }
        
        public void bindMessage(MessageProperties message, int position, ChatMessageAdapter adapter)
        {
            super.bindMessage(message, position, adapter);
            // Stored first, so callbacks reaching the listener registered below compare against
            // this message.
            currentMsg = message;
            // Colour and the 16 sp size are reset on every bind because the view is reused.
            messageBody.setTextColor(Color.BLACK);
            messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            //因为无图标时图标位置会有一个默认高度，所以要去掉
            messageBody.setCompoundDrawables(null, null, null, null);
            // FaceConversionUtil turns the padded body into a SpannableString, which replaces any
            // previous text.
            SpannableString sp = FaceConversionUtil.getInstace(adapter.getActivity())
            		.getExpressionString(adapter.getActivity(),
            				this.getBody(message.getMsgBody())+"\u3000\u3000",//默认最后加两个全角空格，否则有时不符合显示要求下面的空行不能显示
            				27);
            
            messageBody.setText(sp);
            messageTime.setVisibility(View.VISIBLE);
            messageStatus.setVisibility(View.VISIBLE);
            messageTime.setText(DateUtil.dateToString(message.getMsgTime()
                    , "HH:mm"));
            // Draws the icon for the stored status. A stored SentToServer always draws, because
            // the old and new status match.
            updateStatus(message, message.getStatus());

            // Wrapped once and reused, so the remove-then-add below finds the same object and the
            // handler stays registered exactly once.
            if (messageListener == null)
            {
                messageListener = UIListenerWrapper.wrap(MessageListener.class, this);
            }
                        
            ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), messageListener);
            ServiceUtils.addMessageEventHandler(adapter.getActivity().getApplicationContext(), messageListener);
            
            // Both listeners are rebuilt on each bind with the current id, so a reused row acts on
            // the message it now shows.
            messageClickLayout.setOnClickListener(new TxtMsgItemClickImp(message.getId()));
            messageClickLayout.setOnLongClickListener(new TxtMsgLongClickImp(message.getId()));
        }
        
        public void destroy()
        {
            // Removes the wrapped listener added in bindMessage.
            ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), messageListener);
        }
        
        public View getView()
        {
            return convertView;
        }

        /**
         * Sending, incoming, sync and offline events leave this row unchanged.
         */
        public void onSendingMessage(Message msg)
        {
        }

        public void onReceiveMessage(Message msg)
        {
        }

        public void onReceiveSynchronizeMessage(Message msg)
        {
        }

        public void onReceiveServerReceipt(Message receipt)
        {
            // String comparison of the receipt id with the bound message id; receipts for other
            // messages are ignored.
            if (receipt.getId().toString().equals(currentMsg.getId()))
            {
                updateStatus(currentMsg, MessageStatus.SentToServer);
            }
        }

        public void onReceiveClientReceipt(Message receipt)
        {
            // Same matching, drawing the delivered icon.
            if (receipt.getId().toString().equals(currentMsg.getId()))
            {
                updateStatus(currentMsg, MessageStatus.SentToClient);
            }
        }

        public void onSendFailed(Message msg)
        {
            // Same matching, drawing the unsent icon.
            if (msg.getId().toString().equals(currentMsg.getId()))
            {
                updateStatus(currentMsg, MessageStatus.SendFailed);
            }
        }
        
        @Override
        public void onReceivedOfflineMessages(List<OfflinePacket> packets)
        {
            
        }
    }
}
