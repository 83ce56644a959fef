/*
 * Builds the row view for incoming messages whose message type is 1 and business type 2. accept
 * decides the match. The handler it builds extends AbstractLocationReceivedMessageHandler and
 * always shows the sender. It resolves the sender name on first bind and caches it on the message
 * object. It asks the shared icon loader for the sender's icon by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class InterConnectChatReceivedMessageViewTemplate implements MessageViewTemplate {
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractLocationReceivedMessageHandler(adapter){
            public boolean isShowSender(){
                return true;
            }

            public String getSenderName(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
            {
                // The name is cached on messageVO, so only a bind that finds no stored name reads
                // the packet; later calls return the stored value.
                if( messageVO.getSenderName() == null )
                {
                	// adapter.getMessage(position) supplies the protocol packet behind this row,
                	// which may carry the sender's name.
                	Message message = adapter.getMessage(position);
                	if( message.getSenderName() != null ){
                		messageVO.setSenderName( message.getSenderName());
                	}else{
                		messageVO.setSenderName( messageVO.getMsgSenderId() );
                	}
                	// When the packet carries no name, the interconnect service gives the sender's
                	// display name (the raw id when it knows none).
                	if( message.getSenderName() == null ){
                		messageVO.setSenderName(InterconnectService.getInstance(adapter.getActivity().getApplicationContext()).getInterShowName( messageVO.getMsgSenderId()));
                	}
                }
                return messageVO.getSenderName();
            }

            public void getSenderIcon(MessageProperties messageVO,int position,ChatMessageAdapter adapter,ImageView target)
            {
            	 application.getIconService().getIconLoader().requestIcon(messageVO.getMsgSenderId() , target);
            }
        };
    }

    public boolean accept(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
    {
        // All three checks must hold, so an incoming message with type 1 and business type 2
        // matches while the same message outgoing does not. NoticeChatReadReptMessageViewTemplate
        // also accepts business type 2 in either direction, so the order of the template list
        // decides which one wins.
        return MessageWay.Incoming == messageVO.getWay()  && messageVO.getMsgType().intValue()==1 && messageVO.getMsgBusinessType().intValue()==2;
    }
}
