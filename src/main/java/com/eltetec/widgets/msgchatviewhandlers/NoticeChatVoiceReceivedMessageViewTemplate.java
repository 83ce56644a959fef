/*
 * Builds the row for incoming business type 31 messages whose MIME type is exactly
 * "audio/exsyschat", using AbstractVoiceReceivedMessageViewHandler with the sender shown. The
 * sender name resolves as in the other notice templates: the packet's attribute name when
 * non-empty, else the notice service's member display name, cached on the message object. The icon
 * is requested by sender id.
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
public class NoticeChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate {
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractVoiceReceivedMessageViewHandler(adapter){
            public boolean isShowSender(){return true;}

            public String getSenderName(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
            {
                if( messageVO.getSenderName() == null )
                {
                	String attrName = null;
                	// Reads the attribute name from the packet at this position.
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
            
            public String appendExtraIndex(){
            	// Returns null, the same as the image template's override.
            	return null;
            }
        };
    }

    public boolean accept(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
    {
    	
    	if ( 31==messageVO.getMsgBusinessType().intValue() &&
        		MessageWay.Incoming == messageVO.getWay() ){
    		String type = messageVO.getMimeType();
    		// An exact, case-sensitive match, so "Audio/exsyschat" is rejected, and a null MIME
    		// type never reaches equals. Image MIME types on the same business type go to the
    		// image template instead.
    		if( type != null && type.equals("audio/exsyschat") ){
    			return true;
    		}
    	}
    	return false;
    	
    }
}
