/*
 * Renders a received voice message row and keeps it live while the clip downloads and plays.
 * bindMessage stores the message id and transfer session id in view tags, then registers this
 * handler both as a file-transfer listener and as a play-event listener for that message. Transfer
 * callbacks match their session against the progress tag and refresh the read dot, duration,
 * bubble width and loading spinner through updateStatus. updateStatus reads the raw message from
 * MessageService on each call. rebindMessage and destroy stop the animation and unregister the
 * listeners that bindMessage added.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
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
import com.bradatro.oa.im.imwedgit.VoicePlayer;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.PxUtil;
import com.syrenia.im.protocol.packet.Message;

import java.util.List;
import java.util.UUID;

public abstract class AbstractVoiceReceivedMessageViewHandler extends AbstractMessageViewHandler implements FileTransferHandler,VoicePlayer.PlayEventListener{
	private View convertView;
	private RelativeLayout clickLayout;
	private TextView senderName;
	private ImageView senderIcon;
	private TextView isRead;
	private ImageView progress;
	private TextView voiceLen;
	private TextView widthAdjuster;
	private TextView messageTime;
	/**
	 * Kept for updateStatus, destroy and the transfer callbacks, which have no adapter parameter.
	 */
	private ChatMessageAdapter adapter;
	private ProgressBar loadingIndicator;
	/**
	 * Drives the playback animation on the progress image; it is started and stopped by
	 * onPlayEvent, rebindMessage and destroy.
	 */
	private VoiceAnimator voiceAnimator;
	
	public AbstractVoiceReceivedMessageViewHandler(final ChatMessageAdapter adapter) {
		this.adapter = adapter;
		convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_record_left, null);
		
		dateTimeView = (TextView)convertView.findViewById(R.id.chat_datetime);
		senderName = (TextView)convertView.findViewById(R.id.chat_item_record_left_name);
		senderIcon = (ImageView)convertView.findViewById(R.id.chat_item_record_left_icon);
		isRead = (TextView)convertView.findViewById(R.id.chat_item_record_left_isread);
		progress = (ImageView)convertView.findViewById(R.id.chat_item_record_left_progress);
		messageTime = (TextView)convertView.findViewById(R.id.chat_item_record_left_time);
		voiceLen = (TextView)convertView.findViewById(R.id.chat_item_record_left_seconds);
		clickLayout = (RelativeLayout)convertView.findViewById(R.id.chat_item_record_left_wid_rel);
		widthAdjuster = (TextView)convertView.findViewById(R.id.chat_item_record_left_widcontr);
		loadingIndicator = (ProgressBar)convertView.findViewById(R.id.chat_item_record_left_time_load);
		
		voiceAnimator = new VoiceAnimator(adapter.getActivity(), progress);
	}

	public abstract boolean isShowSender();
	public abstract String getSenderName(ImMessage message,int messagePosition,ChatMessageAdapter adapter);
	public abstract void getSenderIcon(ImMessage message,int messagePosition,ChatMessageAdapter adapter,ImageView icon);
	
	/**
	 * Reads the message id from voiceLen's tag, so bindMessage must set that tag before the first
	 * call. Any exception, including a failed lookup, is logged and leaves the views as they were.
	 */
	private void updateStatus(String status){
		try{
			String taskId = (String)voiceLen.getTag();
			Message msg = MessageService.newMessageService(adapter.getActivity().getApplicationContext()).getRawMessage(taskId);
			// attribute 110: read flag (1 = read)
			int mread = msg.getIntAttribute(110);
			if(mread==1){
				isRead.setVisibility(View.GONE);
			}else{
				isRead.setVisibility(View.VISIBLE);
			}
			
			// attribute 254: voice length in seconds
			int seconds = msg.getIntAttribute(254);
			if(seconds>0){
				// A 12-second clip shows 12 followed by a double quote; zero or a missing length
				// shows a single space, which keeps the text view's height.
				voiceLen.setText(seconds + "\"");
			}else{
				voiceLen.setText(" ");
			}
			
			int w = 0;
			// The three ranges cover every int: 12 s gives 80 dp, 45 s gives 100 dp and 90 s gives
			// 150 dp, so w is never left at 0. Zero or negative lengths fall into the 80 dp case.
			if(seconds < 30){
				w = PxUtil.dip2px(adapter.getActivity(), 80);
			}else if(seconds >=30 && seconds <= 60){
				w = PxUtil.dip2px(adapter.getActivity(), 100);
			}else if(seconds > 60){
				w = PxUtil.dip2px(adapter.getActivity(), 150);
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)widthAdjuster.getLayoutParams();
			params.width = w;
			widthAdjuster.setLayoutParams(params);
			
			// Only Sending shows the spinner. Other statuses that are not listed, such as cancel
			// from onCancel, leave the spinner as it was.
			if(status.equals(MessageSendStatusEnum.init.toString())){
				loadingIndicator.setVisibility(View.GONE);
			}else if(status.equals(MessageSendStatusEnum.SendSuccess_c2s.toString()) || status.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())){
				loadingIndicator.setVisibility(View.GONE);
			}else if(status.equals(MessageSendStatusEnum.SendFail.toString())){
				loadingIndicator.setVisibility(View.GONE);
			}else if(status.equals(MessageSendStatusEnum.Sending.toString())){
				loadingIndicator.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			LogUtil.print(e);
		}
	}
	
	@Override
	public void bindMessage(final ImMessage message,final int position, final ChatMessageAdapter adapter) {
		super.bindMessage(message,position,adapter);
		
		try{
			// Looks up the pending download record for this message; its session id becomes the
			// progress tag used to filter transfer events.
			PendTransferFile pendFile = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext()).getPendTransferFile(message.getMsgId());
			
			// Must come before updateStatus below, which reads this tag to find the message.
			voiceLen.setTag(message.getMsgId());
			
			boolean isSender = isShowSender();
			if(isSender){
				senderIcon.setVisibility(View.VISIBLE);
				senderIcon.setTag(message);
				senderIcon.setOnClickListener(new IconClickImp());
				
				senderName.setVisibility(View.VISIBLE);
				String sn = getSenderName(message,position,adapter);
				senderName.setText((sn==null?"":sn));
				getSenderIcon(message,position,adapter,senderIcon);
			}else{
				senderIcon.setVisibility(View.GONE);
				senderName.setVisibility(View.GONE);
			}
			
			// Resets the waveform image to its idle frame in case the recycled row was showing an
			// animation frame.
			progress.setBackgroundResource(R.drawable.record_3);
			
			//status.
			updateStatus(message.getMsgSendStatus());
			
			messageTime.setVisibility(View.VISIBLE);
			messageTime.setText(DateUtil.dateToString(message.getMsgTime(),"HH:mm"));
			
			//register body click listener.
			clickLayout.setTag(message);
			// Playback starts from the list of incoming voice message ids that the adapter derives
			// from this position. The handler's own icon reacts only when the player reports an
			// event for its message id.
			clickLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
						List<String> messageIds = adapter.getIncomingVoiceMessageIds(position);
						adapter.getVoicePlayer().startPlay(messageIds);
					}catch(Exception e){
						LogUtil.print(e);
					}
				}
			});
			
			progress.setTag(pendFile.getSessionId());
			
			//state event.
            ServiceUtils.removeFileTransferListener(adapter.getActivity().getApplicationContext(), this);
            adapter.getVoicePlayer().removePlayEventListener(message.getMsgId(), this);
            ServiceUtils.addFileTransferListener(adapter.getActivity().getApplicationContext(), this);
            adapter.getVoicePlayer().addPlayEventListener(message.getMsgId(), this);
		}catch(Exception e){
			LogUtil.print(e);
		}
	}
	
	@Override
	public void rebindMessage(ImMessage message, int position,ChatMessageAdapter adapter) {
		
		//stop the voice animation.
		voiceAnimator.stop();
		
		ImMessage tm = (ImMessage)clickLayout.getTag();
		if(tm!=null){
			adapter.getVoicePlayer().removePlayEventListener(tm.getMsgId(), this);
		}
		super.rebindMessage(message, position, adapter);
	}

	@Override
	public void destroy() {
		//stop the voice animation.
		voiceAnimator.stop();
		
		ImMessage tm = (ImMessage)clickLayout.getTag();
		if(tm!=null){
			adapter.getVoicePlayer().removePlayEventListener(tm.getMsgId(), this);
		}
		ServiceUtils.removeFileTransferListener(adapter.getActivity().getApplicationContext(), this);
	}
	
	@Override
	public View getView() {
		return convertView;
	}
	
	@Override
	public void onPlayEvent(String messageId, int eventType) {
		// 0: playback started
		if(eventType == 0){
			voiceAnimator.start();
			isRead.setVisibility(View.GONE);
		}else{
			voiceAnimator.stop();
		}
	}
	
	//start Handle the Voice Message file transfer event(download)
	@Override
	public void onComplete(FileTransferInfo transfer) {
		// Every registered handler receives every transfer event, so each callback acts only when
		// the event's session id equals the one bound to this row.
		UUID fileSessionId = (UUID)progress.getTag();
		if(fileSessionId.equals(transfer.getSessionId())){
			updateStatus(MessageSendStatusEnum.SendSuccess_c2c.name());
		}
	}

	@Override
	public void onCancel(FileTransferInfo transfer) {
		UUID fileSessionId = (UUID)progress.getTag();
		if(fileSessionId.equals(transfer.getSessionId())){
			updateStatus(MessageSendStatusEnum.cancel.name());
		}
	}

	@Override
	public void onData(FileTransferInfo transfer, long count, long MessageSendStatus) {
		UUID fileSessionId = (UUID)progress.getTag();
		if(fileSessionId.equals(transfer.getSessionId())){
			updateStatus(MessageSendStatusEnum.Sending.name());
		}
	}

	@Override
	public void onError(FileTransferInfo transfer) {
		UUID fileSessionId = (UUID)progress.getTag();
		if(fileSessionId.equals(transfer.getSessionId())){
			updateStatus(MessageSendStatusEnum.SendFail.name());
		}
	}
	//end Handle the Voice Message file transfer event(download)
}
