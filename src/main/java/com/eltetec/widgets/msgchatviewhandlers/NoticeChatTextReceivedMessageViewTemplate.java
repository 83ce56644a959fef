/*
 * Builds the row for incoming messages with business type 0 on
 * AbstractTextReceivedMessageViewHandler, with the sender shown. The sender name comes from the
 * packet's attribute name when that is non-empty, and otherwise from the notice service's member
 * display name. The name is cached on the message object so later binds skip both lookups, and the
 * icon is requested by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.widget.ImageView;

import com.eltetec.chat.noticechat.NoticeService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.ImUtils;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 群公告消息模板
 *
 */
public class NoticeChatTextReceivedMessageViewTemplate implements MessageViewTemplate {
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractTextReceivedMessageViewHandler(adapter){
            public boolean isShowSender(){return true;}

            public String getSenderName(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
            {
                // A stored name, even one set by an earlier bind, short-circuits both lookups.
                if( messageVO.getSenderName() == null )
                {
                	String attrName = null;
                	attrName = ImUtils.getAttrName(adapter.getMessage(position));
                	if( !TextUtils.isEmpty(attrName)){
                		messageVO.setSenderName( attrName);
                		return attrName;
                	}
                	 messageVO.setSenderName(NoticeService.getInstance(activity).getNoticeMemberShowName(messageVO.getMsgSenderId()));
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
        // Only incoming business type 0 matches; no MIME or message type check is made.
        return MessageWay.Incoming == messageVO.getWay() && messageVO.getMsgBusinessType().intValue()==0;
    }
}
