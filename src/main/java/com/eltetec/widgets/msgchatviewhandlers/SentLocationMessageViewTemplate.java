/*
 * Renders an outgoing location message as a right-hand chat row and keeps its delivery icon in
 * step with message events. accept decides from message type, component ids and business type
 * whether a message belongs here. newMessageViewHandler builds a handler that inflates the row
 * once and is then rebound to successive messages. On each bind the handler reads the location
 * text from the stored MessageContent, sets the time and status icon, tags the click area with the
 * message and registers itself as a message listener. Receipt and failure callbacks compare the
 * event id with the tagged message and redraw only the status icon, and destroy unregisters the
 * listener.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageContent;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageListener;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.util.List;

public class SentLocationMessageViewTemplate implements MessageViewTemplate
{
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new SentLocationMessageViewHandler(adapter);
    }
    
    /**
     * Every branch requires an outgoing message; what differs is the business type, chosen by the
     * first matching rule in this order: msgType 0, then an own component id starting with
     * "task.", then a target component id starting with "cus-chat." or "inter-comp-chat.", else
     * the default. Example: msgType 1, own id "task.7", outgoing, business type 4 gives true; the
     * same message with business type 2 gives false.
     */
    public boolean accept(MessageProperties msg, int index, ChatMessageAdapter adapter)
    {
        boolean result = true;
        // msgType 0 is tested first, so its messages need business type 2 and their component ids
        // are never looked at.
        if (msg.getMsgType() == 0)
        {
            if (MessageWay.Outgoing != msg.getWay()
                    || msg.getMsgBusinessType() != 2)
            {
                result = false;
            }
        }
        else if (msg.getOwnComponentId().startsWith("task."))
        {
            // Reached only when msgType is not 0. The component ids are dereferenced here and
            // below without a null check, so they must be non-null for such messages. Task
            // messages need business type 4.
            if (MessageWay.Outgoing != msg.getWay()
                    || msg.getMsgBusinessType() != 4)
            {
                result = false;
            }
        }
        else if (msg.getToComponentId().startsWith("cus-chat.")
                || msg.getToComponentId().startsWith(
                        "inter-comp-chat."))
        {
            // Targets with either chat prefix need business type 2, the same as msgType 0.
            if (MessageWay.Outgoing != msg.getWay()
                    || msg.getMsgBusinessType() != 2)
            {
                result = false;
            }
        }
        else
        {
            // Default case: the two checks are separate ifs and either one can set false. Business
            // type must be 1.
            if (MessageWay.Outgoing != msg.getWay())
            {
                result = false;
            }
            if (msg.getMsgBusinessType() != 1)
            {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * Handler for one reusable row. The same instance and views serve every message it is bound
     * to, so each bind must overwrite all per-message state. It is also its own MessageListener.
     */
    private class SentLocationMessageViewHandler
            extends AbstractMessageViewHandler implements MessageListener
    {
        /**
         * Root view, inflated once in the constructor and returned by getView.
         */
        private View convertView;
        
        private ChatMessageAdapter adapter;
        
        /**
         * Wrapped form of this handler, created on the first bind and kept, so the identical
         * object can be removed on rebind and in destroy.
         */
        private MessageListener messageListener;
        
        private TextView messageBody;
        
        private TextView messageTime;
        
        private ImageView messageStatus;
        
        private FrameLayout clickLayout;
        
        /**
         * Inflates with a null parent, so the row's root layout parameters come from the list it
         * is added to. dateTimeView is an inherited field, filled here from the same layout.
         */
        private SentLocationMessageViewHandler(ChatMessageAdapter adapter)
        {
            this.adapter = adapter;
            convertView = adapter.getActivity().getLayoutInflater()
                    .inflate(R.layout.chat_item_send_loc_right, null);
            dateTimeView = (TextView) convertView
                    .findViewById(R.id.chat_datetime);
            messageBody = (TextView) convertView
                    .findViewById(R.id.chat_item_send_loc_right_msgcount);
            messageTime = (TextView) convertView
                    .findViewById(R.id.chat_item_send_loc_right_time);
            messageStatus = (ImageView) convertView
                    .findViewById(R.id.chat_item_send_loc_right_status);
            clickLayout = (FrameLayout) convertView
                    .findViewById(R.id.chat_item_send_loc_right_rel);
        }
        
        /**
         * Draws the icon for status, judging a server receipt against the status already stored on
         * msg. The size is reset to 15×15 dp on every call because the SentToClient case widens it
         * to 18 dp and the row is reused; without the reset a wide icon would carry over to the
         * next message. Statuses not listed below only get the size reset and keep the previous
         * drawable.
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
                // When the stored status of msg is SentToClient, a SentToServer update leaves the
                // icon as it is, so the icon doesn't step back from the client-receipt state. When
                // called from bindMessage, status equals the stored status, so SentToServer always
                // draws here.
                MessageStatus oldStatus = msg.getStatus();
                if (oldStatus == null
                        || MessageStatus.SentToClient != oldStatus)
                {
                    messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
                }
            }
            else if (MessageStatus.SentToClient == status)
            {
                // Same params object as above. The client-receipt icon is 18 dp wide by 15 dp
                // high.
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
        
        @Override
        public void bindMessage(MessageProperties message, int index,
                ChatMessageAdapter adapter)
        {
            // The base handler binds first. The three views are then made visible on every bind,
            // whatever state the reused row had.
            super.bindMessage(message, index, adapter);
            messageBody.setVisibility(View.VISIBLE);
            messageTime.setVisibility(View.VISIBLE);
            messageStatus.setVisibility(View.VISIBLE);
            
            // If loading the content throws ProtocolException or PersistException, the trace is
            // printed and every later step in this block is skipped. The row then keeps the text,
            // time, icon, tag and click listener of whatever it showed before.
            try
            {
                // attribute 12 holds the location text
                String addr = application
                        .getEntityManager()
                        .get(MessageContent.class, message.getId()).getMessage()
                        .getStringAttribute(12);
                messageBody.setText(addr);
                messageTime.setText(DateUtil.dateToString(
                        message.getMsgTime(), "HH:mm"));
                updateStatus(message, message.getStatus());
                // The tag is the message the receipt callbacks compare against. It is set before
                // the listener is registered below, so on the first bind no callback can arrive
                // before a tag exists.
                clickLayout.setTag(message);
                
                if (messageListener == null)
                {
                    messageListener = UIListenerWrapper.wrap(
                            MessageListener.class, this);
                }
                
                // Removing before adding keeps a rebound handler registered once rather than once
                // per bind.
                ServiceUtils.removeMessageEventHandler(adapter.getActivity()
                        .getApplicationContext(), messageListener);
                ServiceUtils.addMessageEventHandler(adapter.getActivity()
                        .getApplicationContext(), messageListener);
                
                // A new click listener replaces the one from any earlier bind.
                clickLayout.setOnClickListener(new LocationMsgItemClickImp());
            }
            catch (ProtocolException e)
            {
                e.printStackTrace();
            }
            catch (PersistException e)
            {
                e.printStackTrace();
            }
        }
        
        @Override
        public void destroy()
        {
            // Unregisters the same wrapped instance that bindMessage added.
            ServiceUtils.removeMessageEventHandler(adapter.getActivity()
                    .getApplicationContext(), messageListener);
        }
        
        @Override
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
            // Reads the last bound message through the click area's tag and updates the icon only
            // when the receipt id, as a string, equals that message's id; receipts for other
            // messages are ignored. The status stored on the message is not changed here.
            MessageProperties msg = (MessageProperties) clickLayout.getTag();
            if (receipt.getId().toString().equals(msg.getId()))
            {
                updateStatus(msg, MessageStatus.SentToServer);
            }
        }
        
        public void onReceiveClientReceipt(Message receipt)
        {
            // Same matching as for the server receipt, but it draws the wider delivered icon.
            MessageProperties msg = (MessageProperties) clickLayout.getTag();
            if (receipt.getId().toString().equals(msg.getId()))
            {
                updateStatus(msg, MessageStatus.SentToClient);
            }
        }
        
        public void onSendFailed(Message msg)
        {
            // Same id matching, drawing the unsent icon.
            MessageProperties clkMsg = (MessageProperties) clickLayout.getTag();
            if (msg.getId().toString().equals(clkMsg.getId()))
            {
                updateStatus(clkMsg, MessageStatus.SendFailed);
            }
        }
        
        @Override
        public void onReceivedOfflineMessages(List<OfflinePacket> packets)
        {
            
        }
    }
}
