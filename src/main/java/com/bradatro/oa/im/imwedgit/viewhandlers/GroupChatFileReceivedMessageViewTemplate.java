package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

/**
 * 群组 收到的文件消息
 * 
 *
 */
public class GroupChatFileReceivedMessageViewTemplate implements MessageViewTemplate{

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
				GroupService groupService=GroupService.newGroupService(adapter.getActivity().getApplicationContext());
				return groupService.getGroupMemberShowName(message.getMsgOwn(), message.getMsgSenderId());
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
				// The if-else below is the whole body of this if, so a missing record skips it and
				// reaches the final false. For example, application/zip returns true, image/gif
				// and audio/exsyschat return false, and a null MIME type returns true.
				if(pendTransferFile!=null)
					if(pendTransferFile.getMimeType()!=null&&(pendTransferFile.getMimeType().startsWith("image/") || pendTransferFile.getMimeType().equals("audio/exsyschat")))
						return false;
					else
						return true;
			}
		}
		
		return false;
	}

}
