/*
 * Renders received voice messages of business type 31, with a sender name from RosterService and
 * an icon from IconLoader. accept finds the pending transfer record for the message id and claims
 * it only when the MIME type is exactly audio/exsyschat. That is the one audio type the file
 * templates exclude; any other audio type, such as audio/mpeg, does not start with image/ and
 * stays with the file templates.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

/**
 * 单聊 任务 和 便签 收到的语音文件消息
 * 
 */
public class BpmChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractVoiceReceivedMessageViewHandler(adapter) {
			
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
		
		if(message.getMsgBusinessType()==31){
			if(message.isMsgReceive()){
				FileTransferService ftService=FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext());
				PendTransferFile pendTransferFile=ftService.getPendTransferFile(message.getMsgId());
				// Calling equals on the constant makes a null MIME type simply fail the match, so
				// only the record itself needs a null check.
				if(pendTransferFile!=null && "audio/exsyschat".equals(pendTransferFile.getMimeType()))
					return true;		
			}
		}
		
		return false;
	}

}
