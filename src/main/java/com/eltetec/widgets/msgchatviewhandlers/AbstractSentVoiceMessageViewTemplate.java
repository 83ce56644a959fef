/*
 * Renders one outgoing voice-message row and keeps it in step with delivery, upload, download and
 * playback. The constructor inflates the row once and caches its child views. bindMessage refills
 * the views, registers fresh wrapped listeners with ServiceUtils, and registers this row with the
 * adapter's voice player. A tap plays the local file when it checks out; otherwise, for delivered
 * messages, it starts a download, and a matching completed download is played. Callbacks act only
 * on currentMsg's id and mostly just drop their listener and call notifView; destroy must be
 * called to unregister everything.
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
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.services.file.upload.OutgoingFile;
import com.eltetec.services.file.upload.OutgoingFileListener;
import com.eltetec.services.message.MessageListener;
import com.eltetec.services.message.MessageStatus;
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

/**
 * 消息项的展现模板
 * 
 * 语音消息
 * 
 **/
public abstract class AbstractSentVoiceMessageViewTemplate extends AbstractMessageViewHandler implements VoicePlayer.PlayEventListener, MessageListener,
		OutgoingFileListener, DownloadFileListener {
	/**
	 * Supplies the voice player for playback registration and is the list that notifView
	 * refreshes.
	 */
	private ChatMessageAdapter adapter;
	private View convertView;

	private TextView messageTime;
	private ImageView messageStatus;
	private RelativeLayout clickLayout;
	private ImageView progress;
	private TextView voiceLen;
	private ProgressBar progressBar;
	private VoiceAnimator voiceAnimator;

	/**
	 * The inflated row is reused across binds, so every visible state is reset in bindMessage or
	 * updateStatus; dateTimeView is the inherited field.
	 */
	public AbstractSentVoiceMessageViewTemplate(ChatMessageAdapter adapter) {
		this.adapter = adapter;
		this.convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_record_right, null);

		this.dateTimeView = (TextView) convertView
				.findViewById(R.id.chat_datetime);
		this.progress = (ImageView) convertView
				.findViewById(R.id.chat_item_record_right_progress);
		this.messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_record_right_time);
		this.voiceLen = (TextView) convertView
				.findViewById(R.id.chat_item_record_right_seconds);
		this.messageStatus = (ImageView) convertView
				.findViewById(R.id.chat_item_record_right_status);
		this.clickLayout = (RelativeLayout) convertView
				.findViewById(R.id.chat_item_record_right_rel);

		this.progressBar = (ProgressBar) convertView
				.findViewById(R.id.chat_item_record_right_time_load);

		// Animates the progress image; onPlayEvent starts and stops it.
		voiceAnimator = new VoiceAnimator(adapter.getActivity(), progress);
	}

	/**
	 * The same wrapper instances must be given to the remove calls as to the add calls, which is
	 * why they are kept in fields.
	 */
	private DownloadFileListener downloadFileListener;
	private MessageListener messageListener;
	private OutgoingFileListener outgoingFileListener;
	/**
	 * Path returned by startReceiveFile for the download this row started; transferComplete plays
	 * the file only when the finished file's path equals it.
	 */
	private String currentDownloadVoiceFilepath;

	/**
	 * Message from the latest bind; every transfer and receipt callback compares ids against it.
	 */
	private MessageProperties currentMsg;

	@Override
	public void bindMessage(final MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		this.currentMsg = message;

		// New wrappers are built on every bind, so the wrappers registered by an earlier bind are
		// removed first; destroy() then removes the ones built here.
		if (this.messageListener != null) {
			ServiceUtils.removeMessageEventHandler(activity, messageListener);
			ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
			ServiceUtils.removeOutgoingFileListener(activity, outgoingFileListener);
		}
		this.messageListener = UIListenerWrapper.wrap(MessageListener.class,
				this);
		this.outgoingFileListener = UIListenerWrapper.wrap(
				OutgoingFileListener.class, this);
		this.downloadFileListener = UIListenerWrapper.wrap(
				DownloadFileListener.class, this);

		// Only the message listener is added on every bind; the outgoing and download listeners
		// are added by updateStatus or the tap handler, depending on status.
		ServiceUtils.addMessageEventHandler(activity, messageListener);
		// Resets the image to a static frame so a reused row doesn't keep an animation frame from
		// an earlier message.
		progress.setBackgroundResource(R.drawable.record_3);

		messageTime.setVisibility(View.VISIBLE);
		// A null or empty prefix adds nothing, so the text is for example "14:05"; otherwise the
		// prefix is placed directly before the time.
		messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex())
				+ DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
		final Message m = adapter.getMessage(position);
		// With no protocol message the method returns before duration, status, tap handler and
		// play listener are set.
		if (m == null) {
			return;
		}
		// 语音时长（秒）
		Integer len = m.getShortAttribute(254);
		if (len != null) {
			// For example a value of 5 shows as 5"; without the attribute a single space is shown
			// rather than empty text.
			voiceLen.setText(len + "\"");
		} else {
			voiceLen.setText(" ");
		}

		// Status chooses the status icon and spinner and decides whether the upload or download
		// listener is registered.
		updateStatus(message.getStatus(), message.getId());
		// rebindMessage and destroy read this tag back to find which message id to unregister from
		// the voice player.
		clickLayout.setTag(message);
		clickLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				try {
					// Reloads the stored message so the tap sees the saved file path rather than
					// the one captured at bind time; a missing record ignores the tap.
					MessageProperties messageProperties = application.getEntityManager().get(MessageProperties.class, message.getId());		
					if (messageProperties == null) {
						return;
					}

					// Checks the file path together with attribute 256 of the protocol message;
					// playback takes a one-element id list.
					if (FileUtils.validFile(messageProperties.getFilePath(),
							m.getLongAttribute(256))) {
						final List<String> messageIds = new ArrayList<String>();
						messageIds.add(message.getId());
						playVoice(messageIds);
					} else {
						// Switches on the status captured at bind time, not on the reloaded
						// record's status.
						switch (message.getStatus()) {
						case SendFailed:
							ToastUtil.showToast(activity, "无法播放语音文件");
							break;
						case SentToClient:
						case SentToServer:
							DownloadFileTransferProperties dfProperties = application
									.getEntityManager().get(
											DownloadFileTransferProperties.class,
											message.getId());
							// Starts a download only when there is no transfer record or it is not
							// Receiving, so repeated taps during a download don't start another.
							if (dfProperties == null
									|| dfProperties.getDownLoadFileStatus() != DownLoadFileStatus.Receiving) {
								String filePath = application
										.getMessageService().startReceiveFile(
												messageProperties.getId());
								// A null path means the download did not start and only a toast is
								// shown; on success the path is stored in the field, the bound
								// message and currentMsg.
								if (filePath != null) {
									currentDownloadVoiceFilepath = filePath;
									message.setFilePath(filePath);
									currentMsg.setFilePath(filePath);
									ServiceUtils
											.addDownloadFileListener(
													activity,
													downloadFileListener);

									// Uses the reloaded status; if the transfer record now reads
									// Receiving, the spinner is shown.
									updateStatus(messageProperties.getStatus(),
											messageProperties.getId());
								} else {
									ToastUtil.showToast(activity,/* 下载文件失败 */
											"下载文件失败");
								}
							}
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					// Any failure in the tap handler is printed and swallowed, leaving the row
					// unchanged.
					e.printStackTrace();
				}
			}

		});
		// Removing before adding keeps one registration per id when the same message is bound
		// again.
		adapter.getVoicePlayer().removePlayEventListener(message.getId(), this);
		adapter.getVoicePlayer().addPlayEventListener(message.getId(), this);
	}

	/**
	 * Failures from the player are logged, not rethrown.
	 */
	private void playVoice(final List<String> messageIds) {
		try {
			adapter.getVoicePlayer().startPlay(messageIds);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	@Override
	public void rebindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// Stops the animation and drops the play listener of the message stored in the tag before
		// the superclass handles the new message.
		voiceAnimator.stop();
		MessageProperties old = (MessageProperties) clickLayout.getTag();
		if (old != null) {
			adapter.getVoicePlayer().removePlayEventListener(old.getId(), this);
		}
		super.rebindMessage(message, position, adapter);
	}

	/**
	 * Sending shows the spinner and registers for upload events. SentToServer and SentToClient
	 * show their own icons and show the spinner only while a download is Receiving. SendFailed
	 * hides the spinner. Any other status leaves the views untouched, and exceptions are logged.
	 */
	private void updateStatus(MessageStatus status, String msgId) {
		try {
			switch (status) {
			case Sending:
				progressBar.setVisibility(View.VISIBLE);
				messageStatus.setImageResource(R.drawable.syrenia_msg_sending);

				ServiceUtils
						.addOutgoingFileListener(activity, outgoingFileListener);
				break;
			case SentToServer:
			case SentToClient:
				int id = (status == MessageStatus.SentToServer) ? R.drawable.syrenia_msg_c2s
						: R.drawable.syrenia_msg_c2c;
				messageStatus.setImageResource(id);

				DownloadFileTransferProperties dfProperties = application
						.getEntityManager().get(
								DownloadFileTransferProperties.class, msgId);
				if (dfProperties != null
						&& dfProperties.getDownLoadFileStatus() == DownLoadFileStatus.Receiving) {
					progressBar.setVisibility(View.VISIBLE);
					ServiceUtils.addDownloadFileListener(activity,
							downloadFileListener);
				} else {
					progressBar.setVisibility(View.GONE);
				}
				break;
			case SendFailed:
				progressBar.setVisibility(View.GONE);
				messageStatus.setImageResource(R.drawable.msg_unsend);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	@Override
	public void destroy() {
		// Undoes the registrations made by bindMessage, updateStatus and the tap handler.
		voiceAnimator.stop();
		MessageProperties message = (MessageProperties) clickLayout.getTag();
		if (message != null) {
			adapter.getVoicePlayer().removePlayEventListener(message.getId(),
					this);
		}
		ServiceUtils.removeMessageEventHandler(activity, messageListener);
		ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
		ServiceUtils.removeOutgoingFileListener(activity,
				outgoingFileListener);
	}

	@Override
	public View getView() {
		return convertView;
	}

	@Override
	public void onPlayEvent(String messageId, int eventType) {
		// 0 starts the animation; any other value stops it.
		if (eventType == 0) {
			voiceAnimator.start();
		} else {
			voiceAnimator.stop();
		}
	}

	@Override
	public void transferComplete(DownloadFile downloadFile) {
		// Download events for other messages are ignored.
		if (currentMsg.getId().equals(downloadFile.getId())) {
			ServiceUtils.removeDownloadFileListener(activity,
					downloadFileListener);
			// Refreshes the spinner and icon from currentMsg's status, before any playback.
			updateStatus(currentMsg.getStatus(), currentMsg.getId());
			List<String> messageIds = new ArrayList<String>();
			messageIds.add(downloadFile.getId());

			// Null on either side, or a different path, means no playback.
			if (currentDownloadVoiceFilepath != null && downloadFile.getFilePath() != null && currentDownloadVoiceFilepath.equals(downloadFile.getFilePath())) {
				playVoice(messageIds);
			}
		}
	}

	@Override
	public void transferFailed(DownloadFile downloadFile) {
		if (currentMsg.getId().equals(downloadFile.getId())) {
			ServiceUtils.removeDownloadFileListener(activity,
					downloadFileListener);
			// A failed download only removes the listener and schedules a list refresh.
			notifView();
		}

	}

	/**
	 * Canceled and progress events are not handled, so the spinner is not updated by them.
	 */
	@Override
	public void transferCanceled(DownloadFile downloadFile) {
	}

	@Override
	public void transferDataSending(DownloadFile downloadFile, long fileSize,
			long received) {
	}

	@Override
	public void transferComplete(OutgoingFile outgoingFile) {
		// A finished upload unregisters the upload listener and schedules a refresh.
		if (currentMsg.getId().equals(outgoingFile.getId())) {
			ServiceUtils.removeOutgoingFileListener(activity,
					outgoingFileListener);
			notifView();
		}
	}

	@Override
	public void transferFailed(OutgoingFile outgoingFile) {
		if (currentMsg.getId().equals(outgoingFile.getId())) {
			ServiceUtils.removeOutgoingFileListener(activity,
					outgoingFileListener);

			notifView();
		}
	}

	@Override
	public void transferCanceled(OutgoingFile outgoingFile) {
	}

	@Override
	public void transferDataSending(OutgoingFile outgoingFile, long fileSize,
			long sent) {
	}

	/**
	 * Sending and incoming-message events don't affect this row.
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
		// Ids are compared as text; after a receipt the listener is removed, so later receipts
		// don't refresh this row.
		if (message.getId().toString().equals(currentMsg.getId())) {
			ServiceUtils.removeMessageEventHandler(activity, messageListener);
			notifView();
		}
	}

	@Override
	public void onReceiveClientReceipt(Message message) {
		if (message.getId().toString().equals(currentMsg.getId())) {
			ServiceUtils.removeMessageEventHandler(activity, messageListener);
			notifView();
		}
	}

	@Override
	public void onSendFailed(Message message) {
		// A failure is ignored once currentMsg already reads SentToServer or SentToClient; unlike
		// receipts, this path keeps the listener registered.
		if (message.getId().toString().equals(currentMsg.getId())
				&& MessageStatus.SentToServer != currentMsg.getStatus()
				&& MessageStatus.SentToClient != currentMsg.getStatus()) {
			notifView();
		}
	}

	@Override
	public void onReceivedOfflineMessages(List<OfflinePacket> offlinePackets) {
	}

	/**
	 * Posts to the main looper with a 1000 ms delay, so callbacks on any thread can use it; the
	 * whole adapter is refreshed, not only this row.
	 */
	private void notifView() {
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		}, 1000);
	}

	/**
	 * 列表项中显示附加信息
	 */
	public abstract String appendExtraIndex();
}
