/*
 * Builds the row view for incoming messages with business type 1, using
 * AbstractInterDoFunctionReceivedMessageViewHandler with the sender shown. The handler fills in
 * the sender name on first bind and caches it on the message object. It requests the sender icon
 * by sender id from the shared icon loader.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class InterDoFunctionReceivedMessageViewTemplate implements MessageViewTemplate {
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractInterDoFunctionReceivedMessageViewHandler(adapter){
            public boolean isShowSender(){
                return true;
            }

            // Same lookup order as the interconnect template: the cached name, then the packet
            // name, then the interconnect service (the sender id when it knows no name).
            public String getSenderName(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
            {
                // Skipped while a name is stored, so the packet and the service are consulted only
                // when no name has been cached yet.
                if( messageVO.getSenderName() == null )
                {
                	Message message = adapter.getMessage(position);
                	if( message.getSenderName() != null ){
                		messageVO.setSenderName( message.getSenderName());
                	}else{
                		messageVO.setSenderName( messageVO.getMsgSenderId() );
                	}
                	if( message.getSenderName() == null ){
                		messageVO.setSenderName(InterconnectService.getInstance(adapter.getActivity().getApplicationContext()).getInterShowName( messageVO.getMsgSenderId()));
                	}
                }
                return messageVO.getSenderName();
            }

            public void getSenderIcon(MessageProperties messageVO,int position,ChatMessageAdapter adapter,ImageView target)
            {
            	 // The icon is keyed by the raw sender id, not by the resolved display name.
            	 application.getIconService().getIconLoader().requestIcon(messageVO.getMsgSenderId() , target);
            }
        };
    }

    public boolean accept(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
    {
        // Unlike the interconnect chat template, the message type is not checked.
        // NoticeChatFirstMessageViewTemplate also accepts incoming business type 1, so whichever
        // comes first in the template list gets these messages.
        return MessageWay.Incoming == messageVO.getWay() && messageVO.getMsgBusinessType().intValue()==1;
    }
}
