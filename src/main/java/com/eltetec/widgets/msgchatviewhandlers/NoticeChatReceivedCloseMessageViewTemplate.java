/*
 * Builds the row for incoming messages with business type 4 on top of
 * AbstractExtendReceivedTextMessageViewHandler. The handler shows the sender and takes the name
 * from the packet's attribute name, or else from the notice service. That name is cached on the
 * message object, and the sender icon is loaded by sender id. The notice drawable serves as the
 * message icon, and the body comes from the base class's static getBody.
 * NoticeChatSentCloseMessageViewTemplate is the outgoing counterpart.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.eltetec.chat.noticechat.NoticeService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.ImUtils;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 群公告消息模板
 *
 */
public class NoticeChatReceivedCloseMessageViewTemplate implements MessageViewTemplate {
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractExtendReceivedTextMessageViewHandler(adapter){
            protected boolean isShowSender(){return true;}

            public String getSenderName(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
            {
                // Resolution runs only while no name is cached. A non-empty attribute name wins;
                // otherwise the notice service's display name for the sender id is stored.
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

			@Override
			protected Drawable getMessageIcon(MessageProperties messageVO, int position,ChatMessageAdapter adapter) {
				// The same notice drawable is used for every message this template accepts,
				// whatever its content.
				return adapter.getActivity().getResources().getDrawable(R.drawable.notice);
			}

			@Override
			protected String getMessageBody(MessageProperties messageVO, int position,
					ChatMessageAdapter adapter) {
				// Delegates to the base class's static getBody with the same arguments rather than
				// building the text here.
				return AbstractExtendReceivedTextMessageViewHandler.getBody(messageVO, position, adapter);
			}
        };
    }

    public boolean accept(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
    {
        // Direction splits business type 4 between this template and the sent close template.
        return MessageWay.Incoming == messageVO.getWay() && messageVO.getMsgBusinessType().intValue()==4;
    }
}
