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
 * 单聊 任务 和 便签 收到的文件消息
 * 
 */
public class BpmChatFileReceivedMessageViewTemplate implements MessageViewTemplate{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractFileReceivedMessageViewHandler(adapter) {
			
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
			public void getSenderIcon(ImMessage message, int position, ChatMessageAdapter adapter,ImageView senderIcon) {				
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
				// With no pending transfer record the method falls through to the final false, so
				// no file, image or voice template claims the message.
				if(pendTransferFile!=null){
					// A null MIME type counts as a generic file and returns true. For example,
					// image/png goes to the image template, audio/exsyschat to the voice template,
					// and application/pdf stays here.
					if(pendTransferFile.getMimeType()!=null&&(pendTransferFile.getMimeType().startsWith("image/")||pendTransferFile.getMimeType().equals("audio/exsyschat")))
						return false;
					else
						return true;				
				}
			}
		}
		
		return false;
	}

}
