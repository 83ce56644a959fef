/*
 * Builds the chat row for an outgoing voice clip: a duration label, a bubble width chosen from
 * that duration, the send time, a status icon and a playback animation. accept admits a message
 * only when a pending file transfer with a given MIME type exists for it, and the handler ties
 * that transfer's session ID to the row. The icon is driven by file-transfer callbacks (data gives
 * sending, complete gives c2s, error gives fail, cancel leaves it) and by client receipts (c2c).
 * The handler also listens to the adapter's VoicePlayer by message ID to start and stop the
 * animation, so rebindMessage and destroy must drop that listener for the old ID.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.EventMsgHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.im.imwedgit.VoicePlayer;
import com.bradatro.oa.util.PxUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SentVoiceMessageViewTemplate implements MessageViewTemplate {
	
	/**
	 * Two tags serve as shared state: clickLayout holds the bound ImMessage and progress holds the
	 * UUID of its transfer session, and every callback reads them to decide whether an event
	 * belongs to this row.
	 */
	private class SentVoiceMessageViewHandler extends AbstractMessageViewHandler implements EventMsgHandler, FileTransferHandler, VoicePlayer.PlayEventListener {
		
		private ImageView progress;
		private TextView messageTime;	
		private TextView voiceLen;
		private ImageView messageStatus;
		private RelativeLayout clickLayout;
		/**
		 * The width of this view sets the bubble length; bindMessage sizes it from the clip
		 * duration.
		 */
		private TextView widthAdjuster;
		private ChatMessageAdapter adapter;	
		private View convertView;
		private VoiceAnimator voiceAnimator;
		
		
		@SuppressLint("InflateParams")
		private SentVoiceMessageViewHandler(final ChatMessageAdapter adapter) {					
			this.adapter = adapter;
			this.convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_record_right, null);	
			this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);		
			this.progress = (ImageView) convertView.findViewById(R.id.chat_item_record_right_progress);	
			this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_record_right_time);		
			this.voiceLen = (TextView) convertView.findViewById(R.id.chat_item_record_right_seconds);	
			this.messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_record_right_status);	
			this.clickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_record_right_rel);	
			this.widthAdjuster = (TextView) convertView.findViewById(R.id.chat_item_record_right_widcontr);
			// The animator runs on the progress image and is started only by play events, and
			// stopped by play events, rebindMessage and destroy.
			this.voiceAnimator=new VoiceAnimator(adapter.getActivity(),progress);
		}
		
		
		
		/**
		 * Uses setImageResource and keeps the icon size fixed. init and Sending both show the
		 * sending icon; a status matching no branch leaves the current icon. status must be
		 * non-null.
		 */
		private void updateStatus(ImMessage msg, String status) {
			if(status.equals(MessageSendStatusEnum.init.toString())){
				this.messageStatus.setImageResource(R.drawable.syrenia_msg_sending);
			}
			else if(status.equals(MessageSendStatusEnum.Sending.toString())){
				this.messageStatus.setImageResource(R.drawable.syrenia_msg_sending);
			}
			else if(status.equals(MessageSendStatusEnum.SendSuccess_c2s.toString())){
				// An earlier c2c status is not overwritten when a c2s event arrives afterwards.
				String state = msg.getMsgSendStatus();
				if(TextUtils.isEmpty(state)||!state.equals(MessageSendStatusEnum.SendSuccess_c2c.toString()))
				
					this.messageStatus.setImageResource(R.drawable.syrenia_msg_c2s);
			}
			else if(status.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())){
				this.messageStatus.setImageResource(R.drawable.syrenia_msg_c2c);
			}
			else if(status.equals(MessageSendStatusEnum.cancel.toString())){
				// a cancelled transfer leaves the status icon unchanged
			}
			else if(status.equals(MessageSendStatusEnum.SendFail.toString())){
				this.messageStatus.setImageResource(R.drawable.msg_unsend);
			}
		}
		
		@Override
		public void bindMessage(ImMessage msg, int position, ChatMessageAdapter adapter) {			
			
			super.bindMessage(msg, position, adapter);				
			FileTransferService fileTransferService = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext());
			// accept claims only messages that have a pending transfer record, and this record's
			// session ID is stored on progress below.
			final PendTransferFile ptf = fileTransferService.getPendTransferFile(msg.getMsgId());		
		
			// Every bind starts from the same static frame, whatever the animator last showed.
			this.progress.setBackgroundResource(R.drawable.record_3);
			MessageService messageService = MessageService.newMessageService(adapter.getActivity().getApplicationContext());
			Message message = messageService.getRawMessage(msg.getMsgId());		    	
	    	// This integer attribute of the raw protocol message is used as the length in seconds;
	    	// zero or negative values show a blank label.
	    	int sec = message.getIntAttribute(254);
	    	if(sec > 0)
	    		voiceLen.setText(sec+"\"");
	    	else
	    		voiceLen.setText(" ");
	    	
	    	// Width buckets: under 30 gives 80 dp, 30 to 60 inclusive gives 100 dp, over 60 gives
	    	// 150 dp. Example: sec 45 gives 100 dp and the label 45"; sec 0 gives 80 dp and a
	    	// blank label. The three branches cover every int, so width never stays 0.
	    	int width = 0;
	    	if(sec < 30) {
	    		width = PxUtil.dip2px(adapter.getActivity(),80);
	    	}
	    	else if(sec >= 30 && sec <= 60) {
	    		width = PxUtil.dip2px(adapter.getActivity(),100);
	    	}
	    	else if(sec > 60) {
	    		width = PxUtil.dip2px(adapter.getActivity(),150);
	    	}
	    	// The cast requires the parent of widthAdjuster to be a RelativeLayout in the row
	    	// layout.
	    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) widthAdjuster.getLayoutParams();	    	
	    	layoutParams.width = width;
	    	widthAdjuster.setLayoutParams(layoutParams);
			
			String state = msg.getMsgSendStatus();
			this.updateStatus(msg,state);
			
			this.messageTime.setVisibility(View.VISIBLE);
			this.messageTime.setText(DateUtil.dateToString(msg.getMsgTime(), "HH:mm"));
			
			
			this.clickLayout.setTag(msg);
			
			// onComplete, onData, onError and onCancel compare this session UUID with the event's.
			// ptf must be non-null here.
			this.progress.setTag(ptf.getSessionId());			

			// set click callback
			this.clickLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
						List<String> msgIds = new ArrayList<String>();
						msgIds.add(msg.getMsgId());					
						adapter.getVoicePlayer().startPlay(msgIds);
					}catch(final Exception ex) {
						ex.printStackTrace();
					}
				}				
			    });
			
			
			// All three registrations are removed and added again. The play listener is keyed by
			// message ID, so this clears only the one for the new ID; removing the listener for
			// the previous ID is done in rebindMessage.
			ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), this);
			ServiceUtils.removeFileTransferListener(adapter.getActivity().getApplicationContext(), this);
			adapter.getVoicePlayer().removePlayEventListener(msg.getMsgId(), this);
			ServiceUtils.addMessageEventHandler(adapter.getActivity().getApplicationContext(), this);
			ServiceUtils.addFileTransferListener(adapter.getActivity().getApplicationContext(), this);
			adapter.getVoicePlayer().addPlayEventListener(msg.getMsgId(), this);
		
		}

		@Override
		public void rebindMessage(final ImMessage msg, int position, ChatMessageAdapter adapter){
			// The animation is stopped and the play listener for the message bound so far is
			// dropped before the new bind; otherwise play events for the old ID would keep
			// animating this row.
			this.voiceAnimator.stop();
			ImMessage clickmsg = (ImMessage)clickLayout.getTag();
			if(clickmsg!=null)adapter.getVoicePlayer().removePlayEventListener(clickmsg.getMsgId(), this);
			
			super.rebindMessage(msg, position, adapter);
		}
		

		@Override
		public void destroy() {
			// All three registrations are released. The play listener is found through the ID of
			// the message still bound, and is skipped when nothing was ever bound.
			this.voiceAnimator.stop();
			ImMessage msg = (ImMessage)clickLayout.getTag();
			if(msg!=null)adapter.getVoicePlayer().removePlayEventListener(msg.getMsgId(), this);			
			ServiceUtils.removeMessageEventHandler(this.adapter.getActivity().getApplicationContext(), this);
			ServiceUtils.removeFileTransferListener(this.adapter.getActivity().getApplicationContext(), this);
			
		}



		@Override
		public boolean onReceiveMessage(Object messageItem) {
			return false;
		}

		/**
		 * Server receipts are not acted on here; for this row the c2s state comes from onComplete
		 * when its transfer session finishes.
		 */
		@Override
		public void onServerReceiptMessage(Message message) {
			
			
		}

		@Override
		public void onClientReceiptMessage(MessageReceipt payload) {
			ImMessage message = (ImMessage) this.clickLayout.getTag();
			// Only a receipt whose message ID equals the bound ID moves the icon to c2c.
			if(payload.getMessageId().toString().equals(message.getMsgId())){
				this.updateStatus(message, MessageSendStatusEnum.SendSuccess_c2c.name());			
			}
		}
		
		@Override
		public void onDeliverFailedMessage(Message message) {	
			
		}

		
		@Override
		public void onComplete(FileTransferInfo info) {
			// The stored session UUID is compared with the event's, so events for other transfers
			// leave this row alone; bindMessage must have set both tags first.
			UUID sessionId = (UUID) this.progress.getTag();
			ImMessage message = (ImMessage) this.clickLayout.getTag();
			
			if(sessionId.equals(info.getSessionId())) {
				this.updateStatus(message, MessageSendStatusEnum.SendSuccess_c2s.name());
				
			}
			
			
		}
		
		@Override
		public void onCancel(FileTransferInfo info) {
			UUID sessionId = (UUID) this.progress.getTag();
			ImMessage message = (ImMessage) this.clickLayout.getTag();
			
			if(sessionId.equals(info.getSessionId())) {
				// This goes to the cancel case of updateStatus, which keeps the icon as it is.
				this.updateStatus(message, MessageSendStatusEnum.cancel.name());
				
			}
			
		}


		@Override
		public void onData(FileTransferInfo info, long maxSize, long finishSize) {
			UUID sessionId = (UUID) this.progress.getTag();
			ImMessage message = (ImMessage) this.clickLayout.getTag();
			
			if(sessionId.equals(info.getSessionId())) {
				// Each progress event applies the sending icon again; maxSize and finishSize are
				// not used for display.
				this.updateStatus(message, MessageSendStatusEnum.Sending.name());
				
			}
		
		}


		@Override
		public void onError(FileTransferInfo info) {
			UUID sessionId = (UUID) this.progress.getTag();
			ImMessage message = (ImMessage) this.clickLayout.getTag();
			
			if(sessionId.equals(info.getSessionId())) {
				
				// A failed transfer for this session shows the unsent icon.
				this.updateStatus(message, MessageSendStatusEnum.SendFail.name());
			}	
			
		}

		@Override
		public View getView() {
			return convertView;
		}



		@Override
		public void onPlayEvent(String messageId, int eventType) {			
			// event type 0 means playback started
			if(eventType == 0) {
				this.voiceAnimator.start();
			}
			else
			    this.voiceAnimator.stop();
			
		}

		
	}
	
	/**
	 * A message is claimed only when its business type is 31, it is not marked as received, and a
	 * pending transfer exists whose MIME type is exactly "audio/exsyschat". The literal comes
	 * first, so a null MIME type gives false. Example: an outgoing message with business type 31
	 * and no pending record gives false.
	 */
	@Override
	public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
			
		  if(message.getMsgBusinessType()==31&&!message.isMsgReceive()) {
			  PendTransferFile ptf = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext())
					  .getPendTransferFile(message.getMsgId());
			  if(ptf!=null&&"audio/exsyschat".equals(ptf.getMimeType()))
				  return true;
		  }
		  
		  return false;
	}

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new SentVoiceMessageViewHandler(adapter);
	}
	

}
