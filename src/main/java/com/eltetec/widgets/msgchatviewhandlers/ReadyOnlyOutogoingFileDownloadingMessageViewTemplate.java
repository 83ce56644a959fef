/*
 * Decides which outgoing chat messages show as a file row that still needs downloading, and drives
 * that row. The template's accept filter selects the messages, and newMessageViewHandler inflates
 * the right-side file layout for its private handler. On each bind, the handler reads the
 * persisted download record for the message id and sets the button label and progress bar from its
 * status; at bind time it registers a UI-wrapped download listener only when a transfer is already
 * running. Button clicks start, pause or resume the download through the message service. Transfer
 * callbacks that carry the bound id update the row or schedule an adapter refresh.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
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
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class ReadyOnlyOutogoingFileDownloadingMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(
			ChatMessageAdapter chatMessageAdapter) {
		View inflate = chatMessageAdapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_file_right, null);
		return new FileDownloadMessageViewHandler(inflate, chatMessageAdapter);
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter chatMessageAdapter) {
		boolean status = false;
		// All three checks must pass: business type 31, outgoing direction, and a status of
		// SentToServer or SentToClient, so a message in any other status is rejected here.
		if (message.getMsgBusinessType().intValue() == 31
				&& MessageWay.Outgoing == message.getWay()
				&& (MessageStatus.SentToServer == message.getStatus() || MessageStatus.SentToClient == message
						.getStatus())) {
			status = true;
		}
		if (status) {
			// A null MIME type counts as a plain file, while image/ types and audio/exsyschat are
			// rejected; for example, application/pdf is kept and image/png is not.
			String type = message.getMimeType();
			if ((type == null)
					|| (type != null && (!type.startsWith("image/") && !type
							.equals("audio/exsyschat")))) {
				status = true;
			} else {
				status = false;
			}
		}
		if (status) {
			// The row is chosen only while the local copy fails FileUtils.validFile for the
			// recorded path and size, so a message whose file is valid no longer matches.
			status = FileUtils.validFile(message.getFilePath(),
					message.getFileSize()) ? false : true;
		}
		return status;
	}

	private class FileDownloadMessageViewHandler extends
			AbstractMessageViewHandler implements DownloadFileListener {

		private View convertView;
		/**
		 * UI-wrapped proxy of this handler; the same object must be passed to both the add and
		 * remove calls, so it is kept in a field rather than wrapped again for each registration.
		 */
		private DownloadFileListener downloadFileListener;

		private ImageView fileIcon;
		private TextView messageBody;
		private TextView messageTime;
		private ImageView messageStatus;
		private TextView startButton;
		private TextView fileSize;
		private LinearLayout clickLayout;
		/**
		 * Message from the latest bindMessage call; the transfer callbacks compare its id with the
		 * DownloadFile id so that events for other rows are ignored.
		 */
		private MessageProperties currentMsg = null;

		private ProgressBar uploadProgressBar;

		private ChatMessageAdapter adapter;

		private FileDownloadMessageViewHandler(View convertView,
				ChatMessageAdapter adapter) {
			this.convertView = convertView;
			this.adapter = adapter;
			this.dateTimeView = (TextView) convertView
					.findViewById(R.id.chat_datetime);
			this.fileIcon = (ImageView) convertView
					.findViewById(R.id.chat_item_file_right_fileicon);
			this.messageBody = (TextView) convertView
					.findViewById(R.id.chat_item_file_right_msgcount);
			this.messageTime = (TextView) convertView
					.findViewById(R.id.chat_item_file_right_time);
			this.messageStatus = (ImageView) convertView
					.findViewById(R.id.chat_item_file_right_status);
			this.startButton = (TextView) convertView
					.findViewById(R.id.chat_item_file_right_start);
			this.fileSize = (TextView) convertView
					.findViewById(R.id.chat_item_file_right_size);

			this.uploadProgressBar = (ProgressBar) convertView
					.findViewById(R.id.chat_item_file_right_progress_bar);
			this.clickLayout = (LinearLayout) convertView
					.findViewById(R.id.file_right_lin);
		}

		/**
		 * Maps a status to the button label and progress bar visibility; init and Received share
		 * the label that offers a fresh download, and only Receiving shows the bar.
		 */
		private void updateDownloadStatus(DownLoadFileStatus downLoadFileStatus) {
			switch (downLoadFileStatus) {
			case Pause:
				startButton.setText("继续下载");
				uploadProgressBar.setVisibility(View.GONE);
				break;
			case Receiving:
				startButton.setText("暂停下载");
				uploadProgressBar.setVisibility(View.VISIBLE);
				break;
			case init:
			case Received:
				startButton.setText("文件不存在,现在下载");
				uploadProgressBar.setVisibility(View.GONE);
				break;
			case ReceiveFailed:
				startButton.setText("文件下载失败");
				uploadProgressBar.setVisibility(View.GONE);
				break;
			}
		}

		/**
		 * Converts byte counts to a percentage, multiplying before dividing so integer arithmetic
		 * keeps precision: 500 of 2000 bytes gives 100*500/2000 = 25. A zero size shows 100
		 * instead of dividing by zero, and a null argument leaves the bar unchanged.
		 */
		private void updateProgress(Long fileSize, Long uploadSize) {
			if (fileSize != null && uploadSize != null) {
				if (fileSize == 0) {
					uploadProgressBar.setProgress(100);
				} else {
					int progress = (int) ((100 * uploadSize) / fileSize);
					uploadProgressBar.setProgress(progress);
				}
			}
		}

		@Override
		public void destroy() {
			// Drops the listener registration made for the last bind.
			ServiceUtils.removeDownloadFileListener(this.activity,
					downloadFileListener);
		}

		@Override
		public void bindMessage(final MessageProperties message, int position,
				ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			currentMsg = message;
			// The wrapper from the previous bind is removed before a new one is made, so only
			// the latest bind stays registered.
			if (downloadFileListener != null) {
				ServiceUtils.removeDownloadFileListener(this.activity,
						downloadFileListener);
			}
			downloadFileListener = UIListenerWrapper.wrap(
					DownloadFileListener.class, this);

			// Name and size come from attributes 255 and 256 of the protocol message at this
			// position, while time and status come from the MessageProperties; when that protocol
			// message is null, nothing on the row is rebound, click listeners included.
			final Message msg = adapter.getMessage(position);
			if (msg != null) {
				/************ 设置参数 ************/
				messageBody.setText(msg.getStringAttribute(255));

				String size = FileUtils.FormetFileSize(msg
						.getLongAttribute(256).longValue());
				fileSize.setText(size);

				messageTime.setVisibility(View.VISIBLE);
				String time = DateUtil.dateToString(message.getMsgTime(),
						"HH:mm");
				messageTime.setText(time);
				messageStatus.setVisibility(View.VISIBLE);
				// Only the two statuses that accept admits get an icon here; any other status
				// keeps the background that was already set.
				switch (message.getStatus()) {
				case SentToServer:
					messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
					break;
				case SentToClient:
					messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
					break;
				}
				// 主要逻辑控制
				try {
					// The persisted download record, keyed by the message id, decides the button
					// state; the status on the message itself is not used for this.
					DownloadFileTransferProperties dfProperties = this.application
							.getEntityManager().get(
									DownloadFileTransferProperties.class,
									message.getId());
					if (dfProperties != null) {
						fileIcon.setBackgroundResource(FileUtils
								.getMimeBgType(dfProperties.getMimeType()));

						switch (dfProperties.getDownLoadFileStatus()) {
						case Pause:
							updateDownloadStatus(DownLoadFileStatus.Pause);
							break;
						case Receiving:
							// At bind time the listener is registered only for a transfer that is
							// already running, so its progress callbacks keep updating this reused
							// row.
							ServiceUtils.addDownloadFileListener(this.activity,
									downloadFileListener);
							updateDownloadStatus(DownLoadFileStatus.Receiving);
							updateProgress(dfProperties.getFileSize(),
									dfProperties.getReceivedSize());
							break;
						case init:
						case Received:
							updateDownloadStatus(DownLoadFileStatus.Received);
							break;
						case ReceiveFailed:
							updateDownloadStatus(DownLoadFileStatus.ReceiveFailed);
							break;
						}
					} else {
						// With no download record yet, the row shows the same label as Received,
						// inviting a first download.
						updateDownloadStatus(DownLoadFileStatus.Received);
					}
					// A new click listener on each bind captures the current message pair, so a
					// recycled row acts on the message it now shows.
					startButton
							.setOnClickListener(new startButtonClickImp(message, msg));
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
				}
				// The long-click handler is bound by message id even when the download lookup
				// threw.
				clickLayout
						.setOnLongClickListener(new AbstractMessageViewHandler.fileMsgLongClikImp(
								message.getId()));
			}
		}

		@Override
		public View getView() {
			return convertView;
		}

		@Override
		public void transferComplete(DownloadFile downloadFile) {
			// On completion the handler unregisters and schedules a list refresh, so the row is
			// redrawn from the new state.
			if (this.currentMsg.getId().equals(downloadFile.getId())) {
				ServiceUtils.removeDownloadFileListener(this.activity,
						downloadFileListener);
				notifView();
			}
		}

		@Override
		public void transferFailed(DownloadFile downloadFile) {
			if (this.currentMsg.getId().equals(downloadFile.getId())) {
				// A failure event is ignored when the persisted status already reads Received; a
				// null from getFileStatus counts as not received.
				if (DownLoadFileStatus.Received != getFileStatus(currentMsg
						.getId())) {
					ServiceUtils.removeDownloadFileListener(this.activity,
							downloadFileListener);
					notifView();
				}
			}
		}

		@Override
		public void transferCanceled(DownloadFile downloadFile) {
			if (this.currentMsg.getId().equals(downloadFile.getId())) {
				if (DownLoadFileStatus.Received != getFileStatus(currentMsg
						.getId())) {
					// A cancel shows the paused label directly, with no list refresh.
					updateDownloadStatus(DownLoadFileStatus.Pause);
					ServiceUtils.removeDownloadFileListener(this.activity,
							downloadFileListener);
				}
			}
		}

		@Override
		public void transferDataSending(DownloadFile downloadFile,
				long fileSize, long sent) {
			if (this.currentMsg.getId().equals(downloadFile.getId())) {
				// Each progress event also forces the Receiving label and shows the bar, so a row
				// bound before the transfer started catches up.
				updateDownloadStatus(DownLoadFileStatus.Receiving);
				updateProgress(fileSize, sent);
			}
		}

		/**
		 * Returns null both when no record exists and when the lookup throws, so callers cannot
		 * tell the two cases apart.
		 */
		private DownLoadFileStatus getFileStatus(String id) {
			DownloadFileTransferProperties downloadFileTransferProperties = null;
			try {
				downloadFileTransferProperties = this.application
						.getEntityManager().get(
								DownloadFileTransferProperties.class, id);
			} catch (PersistException e) {
				Logger.e(e.getMessage(), e);
				return null;
			}
			return downloadFileTransferProperties == null ? null
					: downloadFileTransferProperties.getDownLoadFileStatus();
		}

		private void notifView() {
			// Posting to the main looper lets a callback from any thread refresh the adapter on
			// the UI thread, about one second later.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			}, 1000);
		}

		/**
		 * Acts on the persisted status at click time, not on the status seen at bind.
		 */
		class startButtonClickImp implements View.OnClickListener {

			private MessageProperties message;
			private Message msg;

			public startButtonClickImp(MessageProperties message, Message msg) {
				this.message = message;
				this.msg = msg;
			}

			@Override
			public void onClick(View v) {
				try {

					DownloadFileTransferProperties dfProperties = application
							.getEntityManager().get(
									DownloadFileTransferProperties.class,
									message.getId());
					if (dfProperties != null) {
						switch (dfProperties.getDownLoadFileStatus()) {
						// Resuming counts only when continueReceiveFile returns true; the listener
						// is then registered and the bar starts from the stored received size, and
						// otherwise a failure toast is shown.
						case Pause:
							if (application
									.getMessageService().continueReceiveFile(
											dfProperties.getId())) {
								ServiceUtils.addDownloadFileListener(activity,
										downloadFileListener);
								updateDownloadStatus(DownLoadFileStatus.Receiving);
								updateProgress(dfProperties.getFileSize(),
										dfProperties.getReceivedSize());
							} else {
								ToastUtil.showToast(activity, "下载文件失败");
							}
							break;
						case Receiving:
							// Pausing leaves the listener registered and shows the paused label at
							// once, without waiting for a callback.
							application.getMessageService().pauseReceiveFile(
									dfProperties.getId());
							updateDownloadStatus(DownLoadFileStatus.Pause);
							break;
						case init:
						case Received:
							// Starting returns the target path, or null on failure; the path is
							// stored on the MessageProperties before the listener is registered.
							String filePath = application
									.getMessageService()
									.startReceiveReadyOnlyFile(msg);
							if (filePath != null) {
								message.setFilePath(filePath);
								ServiceUtils
										.addDownloadFileListener(activity,
												downloadFileListener);
								updateDownloadStatus(DownLoadFileStatus.Receiving);
							} else {
								ToastUtil.showToast(activity, "下载文件失败");
							}
							break;
						// ReceiveFailed falls into this branch, so a click on a failed row does
						// nothing.
						default:
							break;
						}
					} else {
						// With no record, the download starts exactly as in the init and Received
						// case.
						String filePath = application.getMessageService()
								.startReceiveReadyOnlyFile(msg);
						if (filePath != null) {
							message.setFilePath(filePath);
							ServiceUtils.addDownloadFileListener(activity,
									downloadFileListener);
							updateDownloadStatus(DownLoadFileStatus.Receiving);
						} else {
							ToastUtil.showToast(activity, "下载文件失败");
						}
					}
				} catch (PersistException e) {
					Logger.e(e.getMessage(), e);
				}
			}
		}
	}
}
