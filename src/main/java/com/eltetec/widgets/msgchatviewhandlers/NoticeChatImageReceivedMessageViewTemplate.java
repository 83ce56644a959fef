/*
 * Builds the row for incoming business type 31 messages whose MIME type starts with "image/",
 * using AbstractImageReceivedMessageViewHandler with the sender shown. The sender name comes first
 * from the packet's attribute name and otherwise from the notice service's member display name.
 * The name is cached on the message object, and the icon is requested by sender id.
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
public class NoticeChatImageReceivedMessageViewTemplate implements MessageViewTemplate {
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractImageReceivedMessageViewHandler(adapter){
            public boolean isShowSender(){return true;}

            public String getSenderName(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
            {
                if( messageVO.getSenderName() == null )
                {
                	String attrName = null;
                	// ImUtils.getAttrName reads a name from the packet at this position.
                	// TextUtils.isEmpty treats both null and "" as absent, which falls through to
                	// the notice service.
                	attrName = ImUtils.getAttrName(adapter.getMessage(position));
                	if( !TextUtils.isEmpty(attrName)){
                		messageVO.setSenderName( attrName);
                		// Returns early, so the notice service lookup is skipped when the packet
                		// already names the sender.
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
            public String appendExtraIndex(){
           	 return null;
           }
        };
    }

    public boolean accept(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
    {
    	if ( 31==messageVO.getMsgBusinessType().intValue() &&
        		MessageWay.Incoming == messageVO.getWay() ){
    		String type = messageVO.getMimeType();
    		// A null MIME type is rejected. "image/png" matches, while "audio/exsyschat" on the
    		// same business type is left to the voice template.
    		if( type != null && type.startsWith("image/") ){
    			return true;
    		}
    	}
    	return false;
    }
}
