/*
 * Builds and binds the left-side chat row for a received, read-only voice message, and ties that
 * row to the voice player and the file download service. The constructor inflates the layout once
 * and caches its views. bindMessage fills those views for a position and re-registers this handler
 * as a download listener and as a play listener for the bound message id. A click plays the
 * incoming voice messages from that position or starts a download, and transferComplete plays the
 * file when its path matches the one that click requested.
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
 * Subclasses decide whether sender details are shown, how the sender's name and icon are supplied,
 * and what prefix goes before the message time.
 */
public abstract class AbstractReadOnlyChatVoiceReceivedMessageViewTemplate extends
		AbstractMessageViewHandler implements VoicePlayer.PlayEventListener,DownloadFileListener {

	private TextView isRead, messageTime;
	private TextView voiceLen;
	private ImageView progress;
	private VoiceAnimator voiceAnimator;
	private ProgressBar loadingIndicator;
	private ImageView senderIcon;
	private View convertView;
	private TextView senderName;
	private MessageProperties currentMsg;
	private ChatMessageAdapter adapter;
	private RelativeLayout clickLayout;
	private Message msg;
	/**
	 * Created lazily in bindMessage and then reused, so each add and remove call on the download
	 * service passes the same wrapped object.
	 */
	private DownloadFileListener downloadFileListener;
	/**
	 * Set only by a click that starts a download; transferComplete auto-plays only when the
	 * finished file's path equals this value.
	 */
	private String currentDownloadVoiceFilepath = null;

	/**
	 * The row layout is inflated with no parent, and every child view is looked up once here and
	 * reused on each bind.
	 */
	public AbstractReadOnlyChatVoiceReceivedMessageViewTemplate(
			ChatMessageAdapter adapter) {
		this.adapter = adapter;
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_record_left, null);
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		senderName = (TextView) convertView
				.findViewById(R.id.chat_item_record_left_name);
		senderIcon = (ImageView) convertView
				.findViewById(R.id.chat_item_record_left_icon);
		isRead = (TextView) convertView
				.findViewById(R.id.chat_item_record_left_isread);
		progress = (ImageView) convertView
				.findViewById(R.id.chat_item_record_left_progress);

		messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_record_left_time);
		voiceLen = (TextView) convertView
				.findViewById(R.id.chat_item_record_left_seconds);
		clickLayout = (RelativeLayout) convertView
				.findViewById(R.id.chat_item_record_left_wid_rel);
		loadingIndicator = (ProgressBar) convertView
				.findViewById(R.id.chat_item_record_left_time_load);
		voiceAnimator = new VoiceAnimator(adapter.getActivity(), progress);
	}

	public abstract boolean isShowSender();

	public abstract String getSenderName(MessageProperties message,
			int position, ChatMessageAdapter adapter);

	public abstract void getSenderIcon(MessageProperties message,
			int position, ChatMessageAdapter adapter, ImageView senderIcon);


	/**
	 * A null or empty result adds no prefix; any other text is placed directly before the HH:mm
	 * time.
	 */
	public abstract String appendExtraIndex();

	/**
	 * 更新下载文件状态
	 */
	private void updateDownloadStatus(DownLoadFileStatus fileStatus) {
		// Only init and Receiving register the download listener; every other status just falls
		// through. The loading indicator is hidden in all cases.
		switch (fileStatus) {
			case init:
			case Receiving:
				ServiceUtils.addDownloadFileListener(activity,
						downloadFileListener);
				break;
		}
		loadingIndicator.setVisibility(View.GONE);
	}

	@Override
	public void bindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		currentMsg = message;
		//赋值下载文件监听
		if (this.downloadFileListener == null) {
			this.downloadFileListener = (DownloadFileListener) UIListenerWrapper
					.wrap(DownloadFileListener.class, this);
		}

		try {
			if (isShowSender()) {
				senderIcon.setVisibility(View.VISIBLE);
				senderIcon.setTag(message);
				senderIcon
						.setOnClickListener(new CustomerChatIconClickImpl());
				senderName.setVisibility(View.VISIBLE);

				String name = getSenderName(message, position, adapter);
				senderName.setText(name == null ? "" : name);
				getSenderIcon(message, position, adapter, senderIcon);
			} else {
				senderIcon.setVisibility(View.GONE);
				senderName.setVisibility(View.GONE);
			}

			// The progress image is reset to a fixed frame on every bind, before the message data
			// is read.
			progress.setBackgroundResource(R.drawable.record_3);
			msg = (Message) adapter.getMessage(position);
			// With no message at this position, only the sender section is updated.
			if (msg != null) {
				Integer len = msg.getShortAttribute(254);
				// For example, a value of 12 shows 12"; a null or zero value leaves a single
				// space.
				if (len != null && len > 0) {
					voiceLen.setText(len + "\"");
				} else {
					voiceLen.setText(" ");
				}
				/**是否已读*/
				Integer read = msg.getIntAttribute(253);
				// A null attribute counts as unread, so the unread mark stays visible.
				if (read != null && read == VoicePlayer.read()) {
					isRead.setVisibility(View.GONE);
				} else {
					isRead.setVisibility(View.VISIBLE);
				}
				/**文件下载状态处理*/
				DownloadFileTransferProperties downloadFile = application
						.getEntityManager().get(
								DownloadFileTransferProperties.class,
								message.getId());
				// Without a stored download record the time is hidden and the tag and click handler
				// cleared.
				if (downloadFile != null
						&& downloadFile.getDownLoadFileStatus() != null) {
					// The status goes through updateDownloadStatus first, which may register the
					// download listener before the remove-and-add below.
					updateDownloadStatus(downloadFile.getDownLoadFileStatus());
					messageTime.setVisibility(View.VISIBLE);
					messageTime.setText((TextUtils
							.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex())
									+ DateUtil.dateToString(
									message.getMsgTime(), "HH:mm"));
					clickLayout.setTag(message);
					clickLayout
							.setOnClickListener(new VoiceClickImpl(message));
					// Each listener is removed before it is added again, so binding the same row
					// again does not depend on the registries ignoring duplicates.
					ServiceUtils.removeDownloadFileListener(activity,
							downloadFileListener);
					adapter.getVoicePlayer().removePlayEventListener(
							message.getId(), this);

					ServiceUtils.addDownloadFileListener(activity,
							downloadFileListener);
					adapter.getVoicePlayer().addPlayEventListener(
							message.getId(), this);
				} else {
					messageTime.setVisibility(View.GONE);
					clickLayout.setTag(null);
					clickLayout.setOnClickListener(null);
				}
			}
		} catch (Exception e) {
			// Any failure while binding is only logged, which can leave the row partly updated.
			Logger.e(e.getMessage(),e);
		}

	}

	public void rebindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		voiceAnimator.stop();
		// The tag is the message that bindMessage stored together with the click handler. Its play
		// listener is removed before the base class rebinds the row.
		MessageProperties old = (MessageProperties) clickLayout.getTag();
		if (old != null) {
			adapter.getVoicePlayer().removePlayEventListener(old.getId(), this);
		}
		super.rebindMessage(message, position, adapter);
	}

	/**
	 * Stops the animation and unhooks both listeners. The play listener is found through the click
	 * area's tag, and the download listener is the shared wrapped instance.
	 */
	public void destroy() {
		this.voiceAnimator.stop();
		MessageProperties message = (MessageProperties) clickLayout.getTag();
		if (message != null) {
			adapter.getVoicePlayer()
					.removePlayEventListener(message.getId(), this);
		}
		//移除下载文件监听
		ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
	}

	public View getView() {
		return convertView;
	}

	/**
	 * Event type 0 starts the animation, hides the unread mark and writes the read value into
	 * attribute 253 of the adapter's message with that id. Any other event type stops the
	 * animation.
	 */
	public void onPlayEvent(String messageId, int eventType) {
		// 0 表示开始播放
		if (eventType == 0) {
			this.voiceAnimator.start();
			isRead.setVisibility(View.GONE);
			if (msg != null) {
				adapter.getMessage(messageId).setIntAttribute(253,
						VoicePlayer.read());
			}

		} else {
			this.voiceAnimator.stop();
		}
	}

	/**
	 * 下载文件所需监听事件实现
	 */
	@Override
	public void transferComplete(DownloadFile downloadFile) {
		// Events for other message ids are ignored, because the listener hears every download.
		if (currentMsg.getId().equals(downloadFile.getId())) {
			Message m= adapter.getMessage(downloadFile.getId());
			if (m!=null){
				Integer len=m.getShortAttribute(254);
				if (len!=null){
					adapter.getMessage(downloadFile.getId()).setShortAttribute(254,len);
				}
			}
			// The listener is unregistered, and passing Received to updateDownloadStatus only
			// hides the loading indicator.
			ServiceUtils
					.removeDownloadFileListener(activity, downloadFileListener);
			this.updateDownloadStatus(DownLoadFileStatus.Received);
			// Auto-play covers only this one message, unlike a click on a valid file, which plays
			// the adapter's list of ids.
			List<String> messageIds = new ArrayList<String>();
			messageIds.add(downloadFile.getId());
			if (currentDownloadVoiceFilepath != null
					&& downloadFile.getFilePath() != null
					&& currentDownloadVoiceFilepath.equals(downloadFile.getFilePath())) {
				playVoice(messageIds);
			}
		}
	}

	/**
	 * Failures from the player are logged rather than thrown into the download callback.
	 */
	private void playVoice(List<String> messageIds) {
		try {
			adapter.getVoicePlayer().startPlay(messageIds);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	@Override
	public void transferDataSending(DownloadFile downloadFile, long fileSize,
			long offset) {
	}

	@Override
	public void transferFailed(DownloadFile downloadFile) {
		// On failure the listener is removed and a delayed refresh rebinds the rows from the
		// stored download state.
		if (currentMsg.getId().equals(downloadFile.getId())) {
			ServiceUtils
					.removeDownloadFileListener(activity, downloadFileListener);
			notifView();
		}
	}

	@Override
	public void transferCanceled(DownloadFile downloadFile) {
	}
	/**
	 * 通知视图刷新
	 */
	private void notifView() {
		// The refresh is posted to the main looper with a one-second delay, and it refreshes the
		// whole adapter rather than this single row.
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		}, 1000);
	}

	/**
	 * 语音点击事件：文件有效则播放，否则开始下载
	 */
	class VoiceClickImpl implements View.OnClickListener {
		private MessageProperties messageProperties;

		public VoiceClickImpl(MessageProperties messageProperties) {
			this.messageProperties = messageProperties;
		}

		@Override
		public void onClick(View view) {
			try {
				if (messageProperties != null) {
					//校验文件是否合法
					if (FileUtils.validFile(messageProperties.getFilePath(),msg.getLongAttribute(256))) {
						int position = adapter.getPosition(messageProperties.getId());
						// The ids come from the adapter for this message's position and are handed
						// to the player as one playback list.
						List<String> messageIds = adapter.getIncomingVoiceMessageIds(position);
						adapter.getVoicePlayer().startPlay(messageIds);
					} else {
						DownloadFileTransferProperties downloadFile = application
								.getEntityManager().get(
										DownloadFileTransferProperties.class,
										messageProperties.getId());
						// A download starts only when the status is Received or init. While
						// Receiving, or with no record, the click does nothing.
						if (downloadFile != null && downloadFile.getDownLoadFileStatus() != null
								&& (downloadFile.getDownLoadFileStatus() == DownLoadFileStatus.Received
								|| downloadFile.getDownLoadFileStatus() == DownLoadFileStatus.init)) {
							String fPath = application.getMessageService()
									.startReceiveReadyOnlyFile(msg);
							// The returned path is stored in three places: the auto-play check,
							// this click's message and the bound message, so a later click or bind
							// sees the new location. A null path shows the failure toast instead.
							if (fPath != null) {
								currentDownloadVoiceFilepath = fPath;
								messageProperties.setFilePath(fPath);
								currentMsg.setFilePath(fPath);
								ServiceUtils.addDownloadFileListener(activity,
										downloadFileListener);
								updateDownloadStatus(DownLoadFileStatus.Receiving);
							} else {
								ToastUtil.showToast(activity, "下载文件失败");
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.e(e.getMessage(),e);
			}
		}
	}
}
