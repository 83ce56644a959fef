/*
 * Renders received messages of business type 0 as text bubbles that always show the sender. accept
 * needs no service lookup, only the direction flag and the type. newMessageViewHandler returns a
 * text handler whose sender name comes from RosterService and whose icon comes from IconLoader,
 * both keyed by the sender id.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

/**
 * 任务、便签单聊时文本模板
 * 
 *
 */
public class BpmChatTextReceivedMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractTextReceivedMessageViewHandler(adapter) {
			
			@Override
			public boolean isShowSender() {				
				return true;
			}
			
			@Override
			public String getSenderName(ImMessage message, int position,
					ChatMessageAdapter adapter) {
				RosterService rosterService=RosterService.newInstance(adapter.getActivity());
				return rosterService.getContactShowName(message.getMsgSenderId());
			}	
			
			@Override
			public void getSenderIcon(ImMessage message, int position,
					ChatMessageAdapter adapter,ImageView senderIcon) {
				IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), senderIcon);
			}
		};
	}

	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {

		// Sent messages of type 0, and received messages of any other type, return false here.
		if(message.isMsgReceive()&&message.getMsgBusinessType()==0)
			return true;
		
		return false;
	}

}
