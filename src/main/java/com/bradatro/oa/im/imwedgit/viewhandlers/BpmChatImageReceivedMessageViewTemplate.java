/*
 * Renders received image messages of business type 31, with a sender name from RosterService and
 * an icon from IconLoader. accept fetches the pending transfer record for the message id and
 * matches only when the MIME type begins with image/. The file templates use that same test to
 * exclude a message, so an image message is never claimed by both.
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

public class BpmChatImageReceivedMessageViewTemplate implements MessageViewTemplate{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractImageReceivedMessageViewHandler(adapter) {
			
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
				// The null checks come first, so a missing record or a record without a MIME type
				// yields false instead of calling startsWith on null. For example, image/jpeg
				// matches, while application/pdf falls through to false.
				if(pendTransferFile!=null && pendTransferFile.getMimeType()!=null &&pendTransferFile.getMimeType().startsWith("image/"))
					return true;				
			}
		}
		
		return false;
	}

}
