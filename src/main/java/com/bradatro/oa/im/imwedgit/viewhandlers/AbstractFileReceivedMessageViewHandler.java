/*
 * Shows a received file message with its name, size, time and a single action button, and drives
 * the download of that file. bindMessage reads the pending transfer record for the message id and
 * keys the button's action on the message's status string: a download that has not started or was
 * cancelled is started, one in progress is cancelled, and a finished one is opened. The handler
 * also listens for transfer events, and each bind registers it again. The session id kept as the
 * progress bar's tag decides which events belong to this row, and destroy unregisters the handler.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.bradatro.oa.im.imutil.FileUtils;
import com.eltetec.utils.filemanage.OpenFileUtil;
import com.bradatro.oa.im.imwedgit.BindData2HoldView;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.util.ToastUtil;

import java.io.File;
import java.util.UUID;

/**
 * 抽象 接收的 文件消息的 view create handler
 */
public abstract class AbstractFileReceivedMessageViewHandler extends
		AbstractMessageViewHandler implements FileTransferHandler {
	private View convertView;
	private ChatMessageAdapter adapter;
	private TextView senderName;
	private ImageView fileIcon;
	private TextView messageBody;
	private TextView messageTime;
	private ImageView senderIcon;
	private TextView startButton;
	private ProgressBar downloadProgress;
	private TextView fileSize;
	private LinearLayout clickLayout;

	public AbstractFileReceivedMessageViewHandler(ChatMessageAdapter adapter) {
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_file_left, null);
		this.adapter = adapter;
		this.dateTimeView = (TextView) convertView
				.findViewById(R.id.chat_datetime);
		senderName = (TextView) convertView
				.findViewById(R.id.chat_item_file_left_name);
		fileIcon = (ImageView) convertView
				.findViewById(R.id.chat_item_file_left_fileicon);
		messageBody = (TextView) convertView
				.findViewById(R.id.chat_item_file_left_msgcount);
		messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_file_left_time);
		senderIcon = (ImageView) convertView
				.findViewById(R.id.chat_item_file_left_icon);
		startButton = (TextView) convertView
				.findViewById(R.id.chat_item_file_left_start);

		downloadProgress = (ProgressBar) convertView
				.findViewById(R.id.chat_item_file_left_fileicon_progress_bar);

		fileSize = (TextView) convertView
				.findViewById(R.id.chat_item_file_left_size);
		clickLayout = (LinearLayout) convertView
				.findViewById(R.id.file_left_lin);
	}

	/**
	 * Undoes the listener registration made by bindMessage, so transfer events stop reaching this
	 * handler's views.
	 */
	@Override
	public void destroy() {
		ServiceUtils.removeFileTransferListener(adapter.getActivity()
				.getApplicationContext(), this);
	}

	/**
	 * Maps a status string to the button label and progress bar visibility. The bar is visible
	 * only while downloading, both success statuses count as finished, and an unknown status
	 * leaves the view as it was.
	 */
	private void updateStatus(String status) {
		if (status.equals(MessageSendStatusEnum.init.toString())) {// 未下载

			startButton.setText("下载文件");
			downloadProgress.setVisibility(View.GONE);
		} else if (status.equals(MessageSendStatusEnum.Sending.toString())) {// 下载中

			startButton.setText("取消下载");
			downloadProgress.setVisibility(View.VISIBLE);
		} else if (status
				.equals(MessageSendStatusEnum.SendSuccess_c2s.toString())
				|| status
						.equals(MessageSendStatusEnum.SendSuccess_c2c
								.toString())) {// 下载完成

			startButton.setText("查看文件");
			downloadProgress.setVisibility(View.GONE);

		} else if (status.equals(MessageSendStatusEnum.cancel.toString())) {// 取消

			startButton.setText("继续下载");
			downloadProgress.setVisibility(View.GONE);
		} else if (status.equals(MessageSendStatusEnum.SendFail.toString())) {// 下载失败

			startButton.setText("文件下载失败");
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts bytes into a whole percent, multiplying before dividing so small fractions are not
	 * lost: 512 of 2048 bytes gives 51200 / 2048 = 25. A zero size shows 100 rather than dividing
	 * by zero.
	 */
	private void updateProgress(long fileSize, long sent) {
		if (fileSize == 0) {
			downloadProgress.setProgress(100);
		} else {
			downloadProgress.setProgress((int) (sent * 100 / fileSize));
		}
	}

	@Override
	public void bindMessage(final ImMessage message, final int position,
			final ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		// 发送者名 发送者icon
		if (isShowSender()) {
			String sender = getSenderName(message, position, adapter);
			senderName.setText(sender == null ? "" : sender);
			getSenderIcon(message, position, adapter, senderIcon);
		} else {
			senderName.setVisibility(View.GONE);
			senderIcon.setVisibility(View.GONE);
		}
		// The pending transfer record supplies the file name, path, size, sent bytes and session
		// id. It is read without a null check, so a record must exist for the message id.
		final PendTransferFile transferFile = FileTransferService
				.newFileTransferService(
						adapter.getActivity().getApplicationContext())
				.getPendTransferFile(message.getMsgId());

		messageBody.setText(transferFile.getFileName());
		messageTime.setVisibility(View.VISIBLE);
		messageTime
				.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
		fileIcon.setVisibility(View.VISIBLE);
		fileIcon.setBackgroundResource(FileUtils.getMimeBgID(new File(
				transferFile.getFilePath())));
		senderIcon.setTag(message);
		senderIcon.setOnClickListener(new IconClickImp());
		fileSize.setText(FileUtils.FormetFileSize(transferFile.getFileSize()));
		// The bar is filled only while downloading; for any other status updateStatus has already
		// hidden it.
		updateStatus(message.getMsgSendStatus());
		if (message.getMsgSendStatus().equals(
				MessageSendStatusEnum.Sending.name())) {
			updateProgress(transferFile.getFileSize(), transferFile.getSendSize());
		}
		// The transfer callbacks compare against the session id in this tag, and it is replaced
		// when a new download starts.
		downloadProgress.setTag(transferFile.getSessionId());
		startButton.setTag(message);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A click does nothing unless the storage check passes.
				if (FileUtils.isStorageCardRd(adapter.getActivity())) {
					// 258: 文件ID属性
					UUID fileId = UUID.fromString(MessageService
							.newMessageService(
									adapter.getActivity()
											.getApplicationContext())
							.getRawMessage(message.getMsgId())
							.getStringAttribute(258));

					if (message.getMsgSendStatus().equals(
							MessageSendStatusEnum.init.name())
							|| message.getMsgSendStatus().equals(
									MessageSendStatusEnum.cancel.name())) {
						// Starting a download replaces the tag with the new session id from
						// receiveFile, so later callbacks match the new transfer. It then marks
						// the message Sending in memory and resets the bar to 0%.
						UUID sessionId = BindData2HoldView.receiveFile(
								adapter.getActivity(), message, fileId,
								transferFile,
								MessageSendStatusEnum.Sending.toString());
						downloadProgress.setTag(sessionId);
						message.setMsgSendStatus(MessageSendStatusEnum.Sending
								.name());
						updateStatus(MessageSendStatusEnum.Sending.name());
						updateProgress(transferFile.getFileSize(), 0);

					} else if (message.getMsgSendStatus().equals(
							MessageSendStatusEnum.Sending.name())) {
						// Cancels the session stored in the tag by the last bind or start, then
						// shows the cancelled state, so the next click starts the download again.
						UUID sessionId = (UUID) downloadProgress.getTag();

						ServiceUtils.cancelIncomingFileTransfer(adapter
								.getActivity().getApplicationContext(),
								sessionId);
						message.setMsgSendStatus(MessageSendStatusEnum.cancel
								.name());
						updateStatus(MessageSendStatusEnum.cancel.name());
					} else if (message.getMsgSendStatus()
							.equals(MessageSendStatusEnum.SendSuccess_c2s
									.name())
							|| message
									.getMsgSendStatus()
									.equals(MessageSendStatusEnum.SendSuccess_c2c
											.name())) {
						// An empty path returns without any feedback; a path to a missing file
						// shows a toast instead of opening anything.
						if (TextUtils.isEmpty(transferFile.getFilePath())) {

							return;
						}

						File file = new File(transferFile.getFilePath());
						if (file.exists()) {
							OpenFileUtil.openFile(adapter.getActivity(), file);
						} else {

							ToastUtil.showToast(adapter.getActivity(), 0, "文件不存在");
						}
					}
				}
			}
		});
		// Removing first keeps a rebind from adding this handler a second time.
		ServiceUtils.removeFileTransferListener(adapter.getActivity()
				.getApplicationContext(), this);

		ServiceUtils.addFileTransferListener(adapter.getActivity()
				.getApplicationContext(), this);
		clickLayout.setTag(message);
		clickLayout.setOnLongClickListener(new fileMsgLongClikImp());
	}

	/**
	 * Each callback acts only when the event's session id equals the one in the progress tag, so
	 * events for other rows' transfers are ignored; completion shows the finished label.
	 */
	@Override
	public void onComplete(FileTransferInfo info) {
		UUID sessionId = (UUID) downloadProgress.getTag();
		if (sessionId.equals(info.getSessionId())) {
			updateStatus(MessageSendStatusEnum.SendSuccess_c2c.name());
		}

	}

	@Override
	public void onCancel(FileTransferInfo info) {
		UUID sessionId = (UUID) downloadProgress.getTag();
		if (sessionId.equals(info.getSessionId())) {
			updateStatus(MessageSendStatusEnum.cancel.name());
		}
	}

	/**
	 * Re-applies the downloading label as well as the percent, so the button reads as a cancel
	 * action whenever data arrives.
	 */
	@Override
	public void onData(FileTransferInfo info, long fileSize, long sent) {
		UUID sessionId = (UUID) downloadProgress.getTag();
		if (sessionId.equals(info.getSessionId())) {
			updateStatus(MessageSendStatusEnum.Sending.name());
			updateProgress(fileSize, sent);
		}
	}

	/**
	 * A failure shows the failed label with the bar hidden.
	 */
	@Override
	public void onError(FileTransferInfo info) {
		UUID sessionId = (UUID) downloadProgress.getTag();
		if (sessionId.equals(info.getSessionId())) {
			updateStatus(MessageSendStatusEnum.SendFail.name());
		}

	}

	/**
	 * Subclasses load the sender's avatar into the given view and supply the sender name; a null
	 * name is shown as empty text.
	 */
	public abstract void getSenderIcon(ImMessage message, int position,
			ChatMessageAdapter adapter, ImageView icon);

	public abstract String getSenderName(ImMessage message, int position,
			ChatMessageAdapter adapter);

	public abstract boolean isShowSender();

	@Override
	public View getView() {
		return convertView;
	}

}
