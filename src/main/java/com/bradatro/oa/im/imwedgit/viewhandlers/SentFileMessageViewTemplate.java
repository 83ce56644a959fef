/*
 * Renders a file transfer in a right-hand chat row and lets the user cancel, start or open it.
 * accept claims sent business-type-31 messages whose transfer record is neither an image nor
 * "audio/exsyschat". bindMessage fills the row from the PendTransferFile, tags the progress bar
 * with the session id and the start button with the message, then registers for message and
 * file-transfer events. The callbacks match events against those tags and route every visual
 * change through updateStatus and updateProgress; destroy unregisters both listeners.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.bradatro.oa.im.imutil.FileUtils;
import com.eltetec.utils.filemanage.OpenFileUtil;
import com.bradatro.oa.im.imwedgit.BindData2HoldView;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.util.ToastUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;

import java.io.File;
import java.util.UUID;

/**
 * 发出的文件
 * 
 */
public class SentFileMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		// The row is inflated with a null parent, so it is not attached here; the handler keeps
		// this view and returns it from getView.
		View convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_file_right, null);
		return new SentFileMessageViewHandler(convertView, adapter);
	}

	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		// Only sent messages of business type 31 qualify, and the transfer record is looked up
		// only after both cheap checks pass.
		if (message.getMsgBusinessType() == 31
				&& !message.isMsgReceive()) {
			PendTransferFile tranferFile = FileTransferService
					.newFileTransferService(
							adapter.getActivity().getApplicationContext())
					.getPendTransferFile(message.getMsgId());
			if (tranferFile != null) {
				// Example: a null MIME type or "application/pdf" returns true, while "image/jpeg"
				// and "audio/exsyschat" return false. A missing transfer record also returns
				// false.
				if (tranferFile.getMimeType() == null
						|| (!tranferFile.getMimeType().startsWith("image/") && !tranferFile
								.getMimeType().equals(
										"audio/exsyschat")))
					return true;
			}
		}
		return false;
	}

	/**
	 * One instance serves one inflated row. bindMessage may run again for another message, so the
	 * view tags, not fields, carry the message and session id that the event callbacks compare
	 * against.
	 */
	private class SentFileMessageViewHandler extends
			AbstractMessageViewHandler implements EventMsgHandler,FileTransferHandler {

		@Override
		public View getView() {
			return convertView;
		}

		private View convertView;

		private SentFileMessageViewHandler(View convertView,
				ChatMessageAdapter adapper) {
			this.convertView = convertView;
			this.adapter = adapper;
			this.dateTimeView = (TextView) (convertView
					.findViewById(R.id.chat_datetime));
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

		private ImageView fileIcon;
		private TextView messageBody;
		private TextView messageTime;
		private ImageView messageStatus;
		private TextView startButton;
		private TextView fileSize;
		private ProgressBar uploadProgressBar;
		private ChatMessageAdapter adapter;
		private LinearLayout clickLayout;

		/**
		 * Maps a status name to the button text, progress-bar visibility and status icon. It
		 * changes only views and never msg, so callers that want to keep a new state must set it
		 * on the message themselves. A status that matches none of the branches leaves the views
		 * as they were.
		 */
		private void updateStatus(ImMessage msg, String status) {
			if (status.equals(MessageSendStatusEnum.init.toString())) {
				startButton.setText("下载文件");
				uploadProgressBar.setVisibility(View.GONE);
				messageStatus.setVisibility(View.GONE);
			} else if (status.equals(MessageSendStatusEnum.Sending.toString())) {
				startButton.setText("取消");
				uploadProgressBar.setVisibility(View.VISIBLE);
				messageStatus.setVisibility(View.GONE);
			} else if (status.equals(MessageSendStatusEnum.SendSuccess_c2s.toString())) {
				// Example: onComplete passes SendSuccess_c2s. If the stored status is already
				// SendSuccess_c2c, this branch does nothing and the c2c icon stays.
				String str = msg.getMsgSendStatus();
				if (!TextUtils.isEmpty(str)
						&& str.equals(MessageSendStatusEnum.SendSuccess_c2c
								.toString())) {
					// 如果已经发过来了，这里就不能再设置为成功发到服务器端状态，否则就永远不会变为发送到对方状态了
				} else {
					messageStatus
							.setBackgroundResource(R.drawable.syrenia_msg_c2s);
					startButton.setText("查看文件");
					uploadProgressBar.setVisibility(View.GONE);
					messageStatus.setVisibility(View.VISIBLE);
				}
			} else if (status.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
				startButton.setText("查看文件");
				uploadProgressBar.setVisibility(View.GONE);
				messageStatus.setVisibility(View.VISIBLE);
				messageStatus
						.setBackgroundResource(R.drawable.syrenia_msg_c2c);
			} else if (status.equals(MessageSendStatusEnum.cancel.toString())) {
				startButton.setText("已经取消");
				uploadProgressBar.setVisibility(View.GONE);
				messageStatus.setVisibility(View.GONE);
				messageStatus.setBackgroundResource(R.drawable.msg_unsend);
			} else if (status.equals(MessageSendStatusEnum.SendFail.toString())) {
				startButton.setText("文件发送失败");
				uploadProgressBar.setVisibility(View.GONE);
				messageStatus.setVisibility(View.VISIBLE);
				messageStatus.setBackgroundResource(R.drawable.msg_unsend);
			}
		}

		/**
		 * Example: 512 of 2048 bytes gives 100*512/2048 = 25. Multiplying in long before dividing
		 * keeps small fractions from truncating to 0, and a zero total shows 100 instead of
		 * dividing by zero.
		 */
		private void updateProgress(long alllen, long nowlen) {
			if (alllen == 0)
				uploadProgressBar.setProgress(100);
			else
				uploadProgressBar.setProgress((int) (100 * nowlen / alllen));
		}

		/**
		 * Unregisters the handler from both listener lists that bindMessage added it to.
		 */
		@Override
		public void destroy() {
			ServiceUtils.removeMessageEventHandler(adapter.getActivity()
					.getApplicationContext(), this);
			ServiceUtils.removeFileTransferListener(adapter.getActivity()
					.getApplicationContext(), this);
		}

		@Override
		public void bindMessage(ImMessage message, int position,
				ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			// The pending-transfer record, keyed by message id, supplies the row's name, size,
			// file-type icon, progress and session id.
			PendTransferFile tranferFile = FileTransferService
					.newFileTransferService(
							adapter.getActivity().getApplicationContext())
					.getPendTransferFile(message.getMsgId());
			messageBody.setText(tranferFile.getFileName());
			fileSize.setText(FileUtils.FormetFileSize(tranferFile
					.getFileSize()));
			fileIcon.setBackgroundResource(FileUtils
					.getMimeBgID(new File(tranferFile.getFilePath())));
			updateStatus(message, message.getMsgSendStatus());
			// Progress is restored from the stored sent byte count only while the transfer is
			// Sending; updateStatus hides the bar in the other states.
			if (message.getMsgSendStatus().equals(
					MessageSendStatusEnum.Sending.name())) {
				updateProgress(tranferFile.getFileSize(),
						tranferFile.getSendSize());
			}

			messageTime.setVisibility(View.VISIBLE);
			messageTime.setText(DateUtil.dateToString(message.getMsgTime(),
					"HH:mm"));
			// These two tags give the row its identity for the callbacks below. The session id
			// filters transfer events, and the message is what statuses are applied to.
			uploadProgressBar.setTag(tranferFile.getSessionId());
			startButton.setTag(message);

			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FileUtils.isStorageCardRd(adapter.getActivity())) {
						Message oMessage = MessageService.newMessageService(
								adapter.getActivity()
										.getApplicationContext())
								.getRawMessage(message.getMsgId());
						// The file id is read as a UUID string from attribute 258 of the raw
						// protocol message; UUID.fromString throws if the string is not a valid
						// UUID.
						UUID fileId = UUID.fromString(oMessage
								.getStringAttribute(258));
						// For an outgoing transfer, the button cancels while the status is Sending
						// and otherwise opens the local file. A cancel also resets the bar to 0 of
						// the file size.
						if (tranferFile.getWay() == FileTransferInfo.FileTransferWay.Outgoing) { // 外发文件
							if (message
									.getMsgSendStatus()
									.equals(
											MessageSendStatusEnum.Sending
													.toString())) { // 确保在传输中状态下才能取消
								ServiceUtils.cancelOutgoingFileTransfer(
										activity, fileId);
								message
										.setMsgSendStatus(MessageSendStatusEnum.cancel
												.name());
								updateStatus(message,
										MessageSendStatusEnum.cancel.name());
								updateProgress(tranferFile.getFileSize(), 0);
							} else {
								if (!TextUtils.isEmpty(tranferFile
										.getFilePath())) {
									File file = new File(tranferFile
											.getFilePath());
									if (file.exists()) { // 如果文件存在才进行打开文件
										OpenFileUtil.openFile(activity, file);
									} else {
										ToastUtil
												.showToast(activity, 0, "文件不存在");
									}
								}
							}
						} else if (tranferFile.getWay() == FileTransferInfo.FileTransferWay.Incoming) {// 收文件
							// For an incoming transfer, the same button starts a download from
							// init or cancel, cancels while Sending, and opens the file once
							// either success status is reached.
							if (message.getMsgSendStatus().equals(
									MessageSendStatusEnum.init.name())
									|| message.getMsgSendStatus().equals(
											MessageSendStatusEnum.cancel
													.name())) { // 未传输或取消状态
								// Starting a receive yields a new session id. Storing it in the
								// bar's tag lets the transfer callbacks match this row and lets a
								// later cancel target this session.
								UUID newSessionId = BindData2HoldView.receiveFile(adapter.getActivity(), message,
										fileId,
										tranferFile,
										MessageSendStatusEnum.Sending
												.toString());
								uploadProgressBar.setTag(newSessionId);
								message
										.setMsgSendStatus(MessageSendStatusEnum.Sending
												.name());
								updateStatus(message,
										MessageSendStatusEnum.Sending.name());
								updateProgress(tranferFile.getFileSize(), 0);
							} else if (message.getMsgSendStatus().equals(
									MessageSendStatusEnum.Sending.name())) {
								ServiceUtils.cancelIncomingFileTransfer(
										adapter.getActivity()
												.getApplicationContext(),
										(UUID) uploadProgressBar.getTag());
								message
										.setMsgSendStatus(MessageSendStatusEnum.cancel
												.name());
								updateStatus(message,
										MessageSendStatusEnum.cancel.name());
							} else if (message.getMsgSendStatus().equals(
									MessageSendStatusEnum.SendSuccess_c2s
											.name().toString())
									|| message
											.getMsgSendStatus()
											.equals(
													MessageSendStatusEnum.SendSuccess_c2c
															.name().toString())) {
								// An empty path does nothing; a path to a missing file shows a
								// toast instead of opening it.
								if (!TextUtils.isEmpty(tranferFile
										.getFilePath())) {
									File file = new File(tranferFile
											.getFilePath());
									if (file.exists()) { // 如果文件存在才进行打开文件
										OpenFileUtil.openFile(adapter
												.getActivity(), file);
									} else {
										ToastUtil.showToast(adapter
												.getActivity(), 0, "文件不存在");
									}
								}

							}
						}
					}
				}
			});

			// Removing before adding keeps the handler registered once, even when bindMessage runs
			// again on the same row.
			ServiceUtils.removeMessageEventHandler(adapter.getActivity()
					.getApplicationContext(), this);
			ServiceUtils.removeFileTransferListener(adapter.getActivity()
					.getApplicationContext(), this);
			ServiceUtils.addMessageEventHandler(adapter.getActivity()
					.getApplicationContext(), this);
			ServiceUtils.addFileTransferListener(adapter.getActivity()
					.getApplicationContext(), this);
			clickLayout.setTag(message);
			clickLayout
					.setOnLongClickListener(new fileMsgLongClikImp());
		}

		/**
		 * Incoming chat messages are not handled by this row, so it returns false for every one.
		 */
		@Override
		public boolean onReceiveMessage(Object messageItem) {
			return false;
		}

		@Override
		public void onServerReceiptMessage(Message message) {
		}

		@Override
		public void onClientReceiptMessage(MessageReceipt messageReceipt) {
			// A receipt for the bound message upgrades the row to SendSuccess_c2c. Receipts for
			// other messages are ignored; the check compares the UUID's string form with the
			// message id.
			ImMessage msg = (ImMessage) startButton.getTag();
			if (messageReceipt.getMessageId().toString().equals(msg.getMsgId())) {
				updateStatus(msg, MessageSendStatusEnum.SendSuccess_c2c.name());
			}
		}

		@Override
		public void onDeliverFailedMessage(Message message) {
		}

		/**
		 * Each transfer callback first compares the event's session id with the bar's tag, so
		 * events for other rows' transfers change nothing. Completion shows SendSuccess_c2s,
		 * subject to the c2c guard in updateStatus.
		 */
		@Override
		public void onComplete(FileTransferInfo e) {
			UUID tageUuid = (UUID) uploadProgressBar.getTag(); // 文件sessionID
			ImMessage msg = (ImMessage) startButton.getTag();
			if (tageUuid.equals(e.getSessionId())) {
				updateStatus(msg, MessageSendStatusEnum.SendSuccess_c2s.name());
			}
		}

		/**
		 * A cancel reported by the transfer service shows the cancelled state without changing the
		 * message's stored status.
		 */
		@Override
		public void onCancel(FileTransferInfo e) {
			UUID tageUuid = (UUID) uploadProgressBar.getTag(); // 文件sessionID
			ImMessage msg = (ImMessage) startButton.getTag();
			if (tageUuid.equals(e.getSessionId())) {
				updateStatus(msg, MessageSendStatusEnum.cancel.name());
			}
		}

		/**
		 * arg2 is passed as the bytes done and the event's file size as the total. Each chunk also
		 * reapplies the Sending state, so the bar stays visible.
		 */
		@Override
		public void onData(FileTransferInfo e, long arg1, long arg2) {
			UUID tageUuid = (UUID) uploadProgressBar.getTag(); // 文件sessionID
			ImMessage msg = (ImMessage) startButton.getTag();
			if (tageUuid.equals(e.getSessionId())) {
				updateStatus(msg, MessageSendStatusEnum.Sending.name());
				updateProgress(e.getFileSize(), arg2);
			}
		}

		/**
		 * A transfer error shows the send-failed icon and text for the matching session.
		 */
		@Override
		public void onError(FileTransferInfo e) {
			UUID tageUuid = (UUID) uploadProgressBar.getTag(); // 文件sessionID
			ImMessage msg = (ImMessage) startButton.getTag();
			if (tageUuid.equals(e.getSessionId())) {
				updateStatus(msg, MessageSendStatusEnum.SendFail.name());
			}
		}
	}
}
