/*
 * Shows the user's own sent voice messages as right-aligned rows with duration, time,
 * delivery-status icon and tap-to-play. A message qualifies when it is outgoing, has business type
 * 31 and has MIME type "audio/exsyschat". A tap plays the local file if FileUtils.validFile
 * accepts it, otherwise it starts a download and registers a wrapped download listener. When
 * transferComplete reports the same id and path, playback starts by itself. The handler also
 * registers with the adapter's VoicePlayer per message id to drive its animation, and
 * rebindMessage and destroy must unregister it so stale ids stop reaching a recycled row.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.voice.VoiceAnimator;
import com.eltetec.utils.voice.VoicePlayer;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReadOnlySentVoiceMessageViewTemplate implements MessageViewTemplate {
	
	@Override
	public MessageViewHandler newMessageViewHandler(final ChatMessageAdapter chatMessageAdapter) {
		// Returning null means no prefix, so the time label shows only HH:mm.
		return new ROSentVoiceMessageViewTemplate(chatMessageAdapter){

			@Override
			public String appendExtraIndex() {
				return null;
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position, ChatMessageAdapter chatMessageAdapter) {
		boolean isVoiceCtMsg = (message.getMsgBusinessType().intValue() == 31 && MessageWay.Outgoing==message.getWay());
		boolean voiceMsg = false;
    	if(isVoiceCtMsg){
    	    String mineType = message.getMimeType();
        	// The MIME match is exact and case-sensitive, and a null MIME type never qualifies.
        	if(mineType != null && mineType.equals("audio/exsyschat")){
        		voiceMsg = true;
        	}
    	}
    	return voiceMsg;
	}

	
	public abstract class ROSentVoiceMessageViewTemplate extends AbstractMessageViewHandler implements VoicePlayer.PlayEventListener, DownloadFileListener{
		private View convertView;
		private ImageView progress;
		private TextView messageTime; 
		private TextView voiceLen; 
		private ImageView messageStatus; 
		private RelativeLayout clickLayout; 
		private MessageProperties currentMsg;
		private ChatMessageAdapter adapter;
		/**
		 * Holds the wrapper built from this handler; the wrapper, not the handler itself, is what
		 * gets added to and removed from ServiceUtils.
		 */
		private DownloadFileListener downloadFileListener;
		/**
		 * Path returned when this row started a download; transferComplete autoplays only when the
		 * finished file has this exact path.
		 */
		private String currentDownloadVoiceFilepath;

		private ProgressBar progressBar;

		private VoiceAnimator voiceAnimator;

		/**
		 * Protocol message for the bound position; the click handler passes its long attribute 256
		 * to FileUtils.validFile.
		 */
		private Message msg;
		public ROSentVoiceMessageViewTemplate(ChatMessageAdapter chatMessageAdapter) {
			this.adapter = chatMessageAdapter;
			convertView = chatMessageAdapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_record_right, null);
			this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
			progress = (ImageView) convertView.findViewById(R.id.chat_item_record_right_progress);
			messageTime = (TextView) convertView.findViewById(R.id.chat_item_record_right_time);
			voiceLen = (TextView) convertView.findViewById(R.id.chat_item_record_right_seconds);
			messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_record_right_status);
			clickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_record_right_rel);
			progressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_record_right_time_load);
			
			voiceAnimator = new VoiceAnimator(chatMessageAdapter.getActivity(), progress);
			
		}
		
		@Override
		public void bindMessage(final MessageProperties message, int position,ChatMessageAdapter chatMessageAdapter) {
			super.bindMessage(message, position, chatMessageAdapter);
	    	this.currentMsg = message;
	    	// Drops the wrapper from the previous bind before creating a new one; otherwise the
	    	// old wrapper stays registered and keeps calling into this handler.
	    	if(this.downloadFileListener != null){
	    		ServiceUtils.removeDownloadFileListener(activity, this.downloadFileListener);
	    	}
	    	this.downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class, this);
	    	
	    	this.msg = chatMessageAdapter.getMessage(position);
	    	if(this.msg != null){
	    		// Resets the voice image to its idle drawable each bind, so a recycled row starts
	    		// from the still frame.
	    		progress.setBackgroundResource(R.drawable.record_3);
	    		messageTime.setVisibility(View.VISIBLE);

	    		// Prefix plus time: a null or empty prefix gives "14:05", while a prefix "2 "
	    		// gives "2 14:05".
	    		messageTime.setText((TextUtils.isEmpty(appendExtraIndex())? "" : appendExtraIndex()) + DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
	    		
	    		Message msg = chatMessageAdapter.getMessage(position);
	    		if(msg != null){
	    			// Short attribute 254 is shown with a trailing quote mark, so 7 becomes 7";
	    			// when it is absent a single space is shown.
	    			Integer len = msg.getShortAttribute((short)254);
		    		if(len != null){
		    			voiceLen.setText(len + "\"");
		    		} else {
		    			voiceLen.setText(" ");
		    		}
		    		updateStatus(message.getStatus(), message.getId());
			    	clickLayout.setTag(message);
			    	clickLayout.setOnClickListener(new VoiceClickImpl(message));
			    	// Removing before adding keeps a rebind of the same message from registering
			    	// this listener twice.
			    	chatMessageAdapter.getVoicePlayer().removePlayEventListener(message.getId(), this);
			    	chatMessageAdapter.getVoicePlayer().addPlayEventListener(message.getId(), this);
	    		}
	    	}
	    	
			
		}

		class VoiceClickImpl implements View.OnClickListener{
		    MessageProperties messageProperties;
			VoiceClickImpl(MessageProperties messageProperties){
				super();
				this.messageProperties = messageProperties;
			}
			@Override
			public void onClick(View v) {
				try {
					if(messageProperties != null){
						String filepath = messageProperties.getFilePath();
						if(FileUtils.validFile(filepath , msg.getLongAttribute(256))){
				    		List<String> messageIds = new ArrayList<String>();
				    		messageIds.add(messageProperties.getId());
				    		playVoice(messageIds);
				    	} else {
				    		// Only SentToServer and SentToClient messages start a download; a tap
				    		// on any other status does nothing.
				    		switch(messageProperties.getStatus()){
				    		case SentToServer:
				    		case SentToClient:
				    			DownloadFileTransferProperties dfProperties = application.getEntityManager().get(DownloadFileTransferProperties.class, messageProperties.getId());
				    			// A download already in Receiving state is left alone, so repeated
				    			// taps do not start a second one.
				    			if(dfProperties != null && dfProperties.getDownLoadFileStatus() == DownLoadFileStatus.Receiving){
				    				return;
				    			}
				    			// A null path means the download did not start; the user sees a
				    			// toast and nothing is registered.
				    			String msgFilePath = application.getMessageService().startReceiveReadyOnlyFile(msg);
				    			if(msgFilePath != null){
				    				currentDownloadVoiceFilepath = msgFilePath;
				    				messageProperties.setFilePath(msgFilePath);
				    				currentMsg.setFilePath(msgFilePath);
				    				// Registering the wrapper lets transferComplete or
				    				// transferFailed reach this row for the new download.
				    				ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
				    				updateStatus(messageProperties.getStatus(), messageProperties.getId());
				    			} else {
				    				ToastUtil.showToast(activity, "下载文件失败");
				    			}
				    			break;
				    		default : break;
				    	}
				    }
			    }
			} catch (Exception e){
				e.printStackTrace();
			}
				
			}
		}
		
		
		private void playVoice(List<String> messageIds) {
			
	    	try{
	    		adapter.getVoicePlayer().startPlay(messageIds);
	    	} catch (Exception e) {
	    		Logger.e(e.getMessage(), e);
	    	}
	    }

		/**
		 * Stops the animation and unregisters the play listener for the message held in the click
		 * layout's tag before the base rebind. This keeps the previous message's play events from
		 * animating the reused row.
		 */
		@Override
		public void rebindMessage(MessageProperties message, int position,ChatMessageAdapter chatMessageAdapter) {
			this.voiceAnimator.stop();
			MessageProperties msg = ((MessageProperties)clickLayout.getTag());
			if(msg != null){
				chatMessageAdapter.getVoicePlayer().removePlayEventListener(msg.getId(), this);
			}
			super.rebindMessage(message, position, chatMessageAdapter);
		}
		

		/**
		 * SentToServer shows the c2s icon and SentToClient the c2c icon. The spinner is visible
		 * only while a Receiving download record exists, and in that case the download listener is
		 * re-registered so a rebound row still gets completion events. Other statuses leave the
		 * icon and spinner unchanged.
		 */
		private void updateStatus(MessageStatus status, String msgId) {
			try{
				switch(status){
		    		case SentToServer :
		    		case SentToClient :
		    			int id ;
		    			if(status == MessageStatus.SentToServer){
		    				id = R.drawable.syrenia_msg_c2s;
		    				
		    			} else {
		    				id = R.drawable.syrenia_msg_c2c;
		    			}
		    			messageStatus.setImageResource(id);
		    			
		    			DownloadFileTransferProperties dfProperties = application.getEntityManager().get(DownloadFileTransferProperties.class, msgId);
		    			if(dfProperties != null && dfProperties.getDownLoadFileStatus() == DownLoadFileStatus.Receiving){
		    				progressBar.setVisibility(View.VISIBLE);
		    				ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
		    			} else {
		    				progressBar.setVisibility(View.GONE);
		    			}
		    			break;
		    		default :
		    			break;
			    }
			} catch(Exception e){
				Logger.e(e.getMessage(), e);
			}
			
			
		}

		@Override
		public void destroy() {
			// Teardown mirrors rebindMessage and also removes the download listener, which
			// bindMessage alone removes only when a new bind replaces it.
			this.voiceAnimator.stop();
			MessageProperties msg = ((MessageProperties)clickLayout.getTag());
			if(msg != null){
				this.adapter.getVoicePlayer().removePlayEventListener(msg.getId(), this);
			}
			ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
		}

		@Override
		public View getView() {
			return convertView;
		}
		
		@Override
		public void onPlayEvent(String messageId, int eventType) {
			// Event type 0 starts the animation and any other value stops it.
			if(eventType == 0){
				voiceAnimator.start();
			} else {
				voiceAnimator.stop();
			}
		}

		@Override
		public void transferComplete(DownloadFile downloadFile) {
			// Events for other message ids are ignored.
			if(currentMsg.getId().equals(downloadFile.getId())){
				ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
				updateStatus(currentMsg.getStatus(), currentMsg.getId());
				List<String> messageIds = new ArrayList<String>();
	    		messageIds.add(downloadFile.getId());
				// Autoplay happens only when the finished file's path equals the path this row
				// requested, so a download of the same id started elsewhere is not played
				// automatically.
				if(currentDownloadVoiceFilepath!=null && downloadFile.getFilePath()!=null 
						&& currentDownloadVoiceFilepath.equals(downloadFile.getFilePath())){
					playVoice(messageIds);
				}
			}
		}

		@Override
		public void transferFailed(DownloadFile downloadFile) {
			if(currentMsg.getId().equals(downloadFile.getId())){
				ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
				// After unregistering, the whole list is refreshed so the row redraws without the
				// spinner.
				notifView();
			}
		}


		@Override
		public void transferDataSending(DownloadFile downloadFile,
				long totolSize, long sended) {
			
		}

		@Override
		public void transferCanceled(DownloadFile downloadFile) {
			
		}
		
		private void notifView(){
			Handler h = new Handler(Looper.getMainLooper());
			// The refresh runs on the main looper 1000 ms later, whatever thread delivered the
			// failure.
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			}, 1000);
		}

		/**
		 * Text put before the time label; null or empty means no prefix.
		 */
		public abstract String appendExtraIndex();
	}
}
