/*
 * Chooses and draws the right-side file row (chat_item_file_right) for outgoing messages of
 * business type 31 that are still Sending or have SendFailed, leaving out image types and
 * "audio/exsyschat". On each bind, the handler loads the stored OutgoingFileTransferProperties or
 * DownloadFileTransferProperties record for the message id, and from it sets the icon, button
 * label, progress bar and click actions. It also registers UIListenerWrapper-wrapped copies of
 * itself for message events and, while sending, for outgoing file events. The callbacks match
 * event ids against currentMsg. They either update the progress in place, or unregister and call
 * notifyDataSetChanged so the list redraws. destroy unregisters both wrappers.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.db.PersistException;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.entity.OutgoingFileTransferProperties;
import com.eltetec.res.R;
import com.eltetec.services.file.upload.OutgoingFile;
import com.eltetec.services.file.upload.OutgoingFileListener;
import com.eltetec.services.file.upload.OutogingFileStatus;
import com.eltetec.services.message.MessageListener;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.filemanage.OpenFileUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.io.File;
import java.util.List;

public class OutogoigFileUploadingMessageViewTemplate implements MessageViewTemplate {

	/**
	 * Each call inflates a fresh row with no parent and ties it to its own handler instance.
	 */
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		View convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_file_right, null);
		return new FileOutogoigMessageViewHandler(convertView, adapter);
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// Requires business type 31, the outgoing direction and a Sending or SendFailed status. A
		// null mime type still passes. "application/pdf" while Sending gives true, but "image/png"
		// gives false; the image uploading template takes that case instead.
		boolean acceptState = 31 == message.getMsgBusinessType()
				&& message.getWay() == MessageWay.Outgoing
				&& (message.getStatus() == MessageStatus.Sending || 
				message.getStatus() == MessageStatus.SendFailed) ? true : false;
		if (acceptState) {
			acceptState = true;
			String mimeType = message.getMimeType();
			if (mimeType != null)
				acceptState = (mimeType.startsWith("image/") || mimeType
						.equals("audio/exsyschat")) ? false : true;
		}
		return acceptState;
	}

	/**
	 * The handler itself implements both listener interfaces, but what gets registered with the
	 * service is the wrapper built around it. Removal therefore has to go through the stored
	 * wrapper fields, never through this.
	 */
	private class FileOutogoigMessageViewHandler extends
			AbstractMessageViewHandler implements MessageListener,
			OutgoingFileListener {

		/**
		 * Holds the wrapper that is currently registered, so it can be removed on rebind, on
		 * destroy and from within the callbacks.
		 */
		private MessageListener messageListener;
		private OutgoingFileListener outgoingFileListener;
		private View convertView;
		private ImageView fileIcon;
		private TextView messageBody;
		private TextView messageTime;
		private ImageView messageStatus;
		private TextView startButton;
		private TextView fileSize;
		private ProgressBar uploadProgressBar;
		private LinearLayout clickLayout;

		private FileOutogoigMessageViewHandler(View convertView,
				ChatMessageAdapter adapter) {
			super();
			this.convertView = convertView;
			this.adapter = adapter;
			dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
			fileIcon = (ImageView) convertView.findViewById(R.id.chat_item_file_right_fileicon);
			messageBody = (TextView) convertView.findViewById(R.id.chat_item_file_right_msgcount);
			messageTime = (TextView) convertView.findViewById(R.id.chat_item_file_right_time);
			messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_file_right_status);
			startButton = (TextView) convertView.findViewById(R.id.chat_item_file_right_start);
			fileSize =(TextView) convertView.findViewById(R.id.chat_item_file_right_size);
			uploadProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_file_right_progress_bar);
			clickLayout = (LinearLayout) convertView.findViewById(R.id.file_right_lin);
		}

		@Override
		public void destroy() {
			ServiceUtils.removeMessageEventHandler(adapter.getActivity()
					.getApplicationContext(), messageListener);
			ServiceUtils.removeOutgoingFileListener(adapter.getActivity()
					.getApplicationContext(), outgoingFileListener);
		}

		private ChatMessageAdapter adapter;
		/**
		 * Assigned at the start of bindMessage, before any listener is registered. Every callback
		 * compares incoming ids against it.
		 */
		private MessageProperties currentMsg = null;

		@Override
		public void bindMessage(final MessageProperties message, final int position,
				ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			currentMsg = message;
			// A new wrapper is made on every bind, so the wrappers from a previous bind are
			// unregistered from the service first.
			if (this.messageListener != null)
				ServiceUtils.removeMessageEventHandler(activity, this.messageListener);
			if (this.outgoingFileListener != null)
				ServiceUtils.removeOutgoingFileListener(activity, this.outgoingFileListener);
			this.messageListener = UIListenerWrapper.wrap(
					MessageListener.class, this);
			// The message listener is registered on every bind, whatever the status. The file
			// listener is only created here; it is registered later, in the Sending branch or
			// after a successful resume.
			ServiceUtils.addMessageEventHandler(activity, messageListener);
			this.outgoingFileListener = UIListenerWrapper.wrap(
					OutgoingFileListener.class, this);
			// The protocol message supplies attribute 255 for the body text and attribute 256,
			// which is formatted as the size. When it is null the row is left as it is and no
			// click handlers are set, although the message listener is already registered.
			Message m = adapter.getMessage(position);
			if (m != null) {
				messageBody.setText(m.getStringAttribute(255));
				fileSize.setText(FileUtils.FormetFileSize(m.getLongAttribute(256)));
				messageTime.setVisibility(View.VISIBLE);
				messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
				try {
		
					switch (message.getStatus()) {
					case Sending:
						ServiceUtils.addOutgoingFileListener(activity,
								this.outgoingFileListener);

						OutgoingFileTransferProperties outgoingFile = application
								.getEntityManager().get(
										OutgoingFileTransferProperties.class,
										message.getId());
						// Without a transfer record or its status the row keeps whatever the
						// recycled view showed, and its click and long-click handlers are cleared.
						if (outgoingFile == null
								|| outgoingFile.getOutogingFileStatus() == null) {
							startButton.setOnClickListener(null);
							clickLayout.setOnLongClickListener(null);
							return;
						}
						
						// The icon comes from the transfer record's mime type, not from the
						// message.
						fileIcon.setBackgroundResource(FileUtils.getMimeBgType(outgoingFile.getMimeType()));
							
						// A Sending record shows the sending look and its stored progress. A Pause
						// record shows the paused look with the bar hidden. Any other record
						// status leaves the labels as they were.
						if (OutogingFileStatus.Sending == outgoingFile
								.getOutogingFileStatus()) {
							updateStatus(MessageStatus.Sending, OutogingFileStatus.Sending,false);
							updateProgress(outgoingFile.getFileSize(),
									outgoingFile.getSent());
						} else if (OutogingFileStatus.Pause == outgoingFile
								.getOutogingFileStatus()) {
							updateStatus(MessageStatus.Sending, OutogingFileStatus.Pause,false);
						}
						// The record is read again at click time, so the button acts on the status
						// as it is then rather than as it was at bind time.
						startButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									OutgoingFileTransferProperties outgoingFile = application.getEntityManager().get(
											OutgoingFileTransferProperties.class,
											message.getId());
									if (OutogingFileStatus.Sending == outgoingFile
											.getOutogingFileStatus()) {
										// Pausing goes through the transfer record's id and
										// switches the row to the paused look at once, without
										// waiting for a callback.
										application.getMessageService().pauseSendFile(outgoingFile.getId());
										updateStatus(MessageStatus.Sending, OutogingFileStatus.Pause,false);
									}else if(OutogingFileStatus.Pause == outgoingFile
											.getOutogingFileStatus()){
										// Resuming passes the message fetched by id. The file
										// listener is added back and the row redrawn only when the
										// service reports success; otherwise a toast is shown and
										// the row stays paused.
										if(application.getMessageService().continueSendFileMessage(
												getMessage(message.getId()))){
											// Added again because transferCanceled and
											// transferFailed remove this listener.
											ServiceUtils.addOutgoingFileListener(activity,outgoingFileListener);
											updateStatus(MessageStatus.Sending, OutogingFileStatus.Sending,false);
											updateProgress(outgoingFile.getFileSize(),outgoingFile.getSent());
										}else{
											ToastUtil.showToast(activity,"继续发送失败");
										}
									}
								} catch (PersistException e) {
									e.printStackTrace();
								}
							}
						});
						break;
					case SendFailed:
						
						// A failed send looks for a download record under the same id. Whether one
						// exists decides the icon source, the failure label chosen in updateStatus
						// and whether a click does anything.
						DownloadFileTransferProperties downloadFileTransferProperties = application
								.getEntityManager().get(
										DownloadFileTransferProperties.class,
										message.getId());
						// The file icon is set from the record only when a record exists.
						boolean hasDownload=downloadFileTransferProperties != null;
						if (hasDownload)
							fileIcon.setBackgroundResource(FileUtils.getMimeBgFile(new File(downloadFileTransferProperties.getFilePath())));
						updateStatus(MessageStatus.SendFailed, 
								OutogingFileStatus.Fail,(downloadFileTransferProperties != null));
						// The click opens the message's own file path only when no download record
						// exists; otherwise it does nothing.
						startButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(!hasDownload){
									OpenFileUtil.openFile(activity, new File(message.getFilePath()));
								}
							}
						});
						break;
					default:
						break;
					}
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
				}
				// Reached for every status except the early return above, so the long-click menu
				// is keyed to the message id.
				clickLayout.setOnLongClickListener(new fileMsgLongClikImp(message.getId()));
			}
		}
		
		/**
		 * Maps a message status and file status to the button text, progress bar and status icon.
		 * Sending with Sending shows the bar and hides the icon. Sending with Pause hides both,
		 * though it sets the unsent drawable ready. SendFailed hides the bar and shows the unsent
		 * icon. Any other combination, such as Sending with Fail, changes nothing.
		 */
		private void updateStatus(MessageStatus msgStatus,OutogingFileStatus fileStatus,boolean hasDownloadFile){
			switch(msgStatus){
			case Sending:
				if(OutogingFileStatus.Sending == fileStatus){
					startButton.setText("暂停发送");
					uploadProgressBar.setVisibility(View.VISIBLE);
					messageStatus.setVisibility(View.GONE);
				}else if(OutogingFileStatus.Pause == fileStatus){
					startButton.setText("继续发送");
					uploadProgressBar.setVisibility(View.GONE);
					messageStatus.setVisibility(View.GONE);
					messageStatus.setBackgroundResource(R.drawable.msg_unsend);
				}
				break;
			case SendFailed:
				startButton.setText(hasDownloadFile?"文件下载失败":"文件发送失败");
				uploadProgressBar.setVisibility(View.GONE);
				messageStatus.setVisibility(View.VISIBLE);
				messageStatus.setBackgroundResource(R.drawable.msg_unsend);
				break;
			
			}
		}
		
		/**
		 * Either value being null leaves the bar untouched, and a zero size counts as finished at
		 * 100. The multiply is done in long, so large files do not overflow before the divide. For
		 * example, 1,500,000 bytes sent of 4,000,000 gives 150,000,000 / 4,000,000 = 37, with the
		 * fraction dropped.
		 */
		private void updateProgress(Long fileSize, Long sent) {
			if (fileSize == null || sent == null)
				return;
			if (fileSize == 0)
				uploadProgressBar.setProgress(100);
			else {
				int progress = (int) ((sent * 100l) / fileSize);
				uploadProgressBar.setProgress(progress);
			}
			
		}

		@Override
		public View getView() {
			return this.convertView;
		}

		/**
		 * Only receipts and send failures affect this row; the other message events are ignored.
		 */
		@Override
		public void onSendingMessage(Message message) {
			
		}

		@Override
		public void onReceiveMessage(Message message) {
			
		}

		@Override
		public void onReceiveSynchronizeMessage(Message message) {
			
		}

		@Override
		public void onReceiveServerReceipt(Message message) {
			// The event id is compared as a string with the bound id. A server receipt for a
			// message not yet marked SentToClient stops message events and redraws the list.
			if (message.getId().toString().equals(currentMsg.getId())
					&& currentMsg.getStatus() != MessageStatus.SentToClient) {
				ServiceUtils.removeMessageEventHandler(activity,messageListener);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onReceiveClientReceipt(Message message) {
			// A client receipt for this message always stops message events and redraws the list.
			if (message.getId().toString().equals(currentMsg.getId())) {
				ServiceUtils.removeMessageEventHandler(activity,messageListener);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSendFailed(Message message) {
			// Redraws only when the bound message is not already acknowledged. The listener stays
			// registered.
			if (message.getId().toString().equals(currentMsg.getId()) 
					&& currentMsg.getStatus() != MessageStatus.SentToServer
					&& currentMsg.getStatus() != MessageStatus.SentToClient) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onReceivedOfflineMessages(List<OfflinePacket> offlinePackets) {
			
		}

		@Override
		public void transferComplete(OutgoingFile outgoingFile) {
			// On completion, file events stop for this row and the list is redrawn.
			if (currentMsg.getId().equals(outgoingFile.getId())) {
				ServiceUtils.removeOutgoingFileListener(activity,outgoingFileListener);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void transferFailed(OutgoingFile outgoingFile) {
			// This is skipped if the bound message is already acknowledged, or if the stored
			// record, read fresh, says Sent. A missing record reads as null, which is not Sent, so
			// the refresh goes ahead.
			if (currentMsg.getId().equals(outgoingFile.getId())
					&& (currentMsg.getStatus() != MessageStatus.SentToServer
					&& currentMsg.getStatus() != MessageStatus.SentToClient)
					&& OutogingFileStatus.Sent != getOutogingFileStatus(currentMsg.getId())) {
				ServiceUtils.removeOutgoingFileListener(activity,outgoingFileListener);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void transferCanceled(OutgoingFile outgoingFile) {
			// A cancel is shown in place as paused, without a redraw. The file listener is
			// dropped, and the resume click adds it back.
			if (currentMsg.getId().equals(outgoingFile.getId())
					&& (currentMsg.getStatus() != MessageStatus.SentToServer
					&& currentMsg.getStatus() != MessageStatus.SentToClient)
					&& OutogingFileStatus.Sent != getOutogingFileStatus(currentMsg.getId())) {
				updateStatus(MessageStatus.Sending, OutogingFileStatus.Pause,false);
				ServiceUtils.removeOutgoingFileListener(activity,outgoingFileListener);
			}
		}

		@Override
		public void transferDataSending(OutgoingFile outgoingFile, long total,
				long sent) {
			// Each progress event for this message forces the sending look and sets the bar. For
			// example, 512 of 2048 gives 25.
			if (currentMsg.getId().equals(outgoingFile.getId())) {
				updateStatus(MessageStatus.Sending, OutogingFileStatus.Sending,false);
				updateProgress(total, sent);
			}
		}
		
		/**
		 * Returns null when no record exists or the lookup throws, after logging the failure.
		 */
		private OutogingFileStatus getOutogingFileStatus(String msgId){
			try {
				OutgoingFileTransferProperties outgoingFileTransferProperties = application.getEntityManager().get(OutgoingFileTransferProperties.class, msgId);
				if(outgoingFileTransferProperties != null){
					return outgoingFileTransferProperties.getOutogingFileStatus();
				}
			} catch (PersistException e) {
				Logger.e(e.getMessage(),e);
			}
			return null;
		}
	}


}
