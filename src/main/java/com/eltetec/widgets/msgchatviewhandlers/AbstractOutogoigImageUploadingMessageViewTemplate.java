/*
 * Binds a chat row showing the user's own image message while it uploads, and keeps the row in
 * step with the upload and the delivery receipts. Every bindMessage registers a wrapped
 * MessageListener and loads the thumbnail through the image cache with a reused-row id check. By
 * message status it then either registers the wrapped OutgoingFileListener and shows saved upload
 * progress (Sending) or shows the failed icon (SendFailed). Upload and message callbacks match the
 * event id against currentMsg, unregister where needed, and call notifyDataSetChanged. destroy
 * removes both wrappers, and subclasses supply the time-label prefix.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.entity.MessageProperties;
import com.eltetec.entity.OutgoingFileTransferProperties;
import com.eltetec.res.R;
import com.eltetec.services.file.upload.OutgoingFile;
import com.eltetec.services.file.upload.OutgoingFileListener;
import com.eltetec.services.message.MessageImageCache;
import com.eltetec.services.message.MessageListener;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.util.List;

/**
 * 群聊、好友聊天 我的正在上传图片消息
 * 
 */

public abstract class AbstractOutogoigImageUploadingMessageViewTemplate
		extends AbstractMessageViewHandler implements
		MessageListener, OutgoingFileListener {

	private View convertView;
	private TextView messageTime;
	private ProgressBar uploadProgress;
	private TextView uploadProgressText;
	private ImageView messageStatus;
	private MessageListener messageListener;
	private OutgoingFileListener outgoingFileListener;
	/**
	 * Message last bound to this row; every callback compares its event id with this message's id
	 * before acting.
	 */
	private MessageProperties currentMsg = null;

	public AbstractOutogoigImageUploadingMessageViewTemplate(View view,
			ChatMessageAdapter adapter) {
		this.adapter = adapter;
		this.convertView = view;
		this.dateTimeView = (TextView) convertView
				.findViewById(R.id.chat_datetime);
		this.messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_photo_right_time);
		this.uploadProgress = (ProgressBar) convertView
				.findViewById(R.id.chat_item_photo_right_pd);
		this.messageStatus = (ImageView) convertView
				.findViewById(R.id.chat_item_photo_right_status);
		this.uploadProgressText = (TextView) convertView
				.findViewById(R.id.chat_item_photo_right_txtpro);
	}

	/**
	 * Sets icon, bar and label for the two upload states: Sending resets the bar to 0 and shows
	 * the label, and SendFailed hides the label. Any other status leaves the row as it is.
	 */
	private void updateStatus(MessageStatus status) {
		switch (status) {
		case Sending:
			messageStatus.setVisibility(View.VISIBLE);
			messageStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
			uploadProgress.setProgress(0);
			uploadProgressText.setVisibility(View.VISIBLE);
			break;
		case SendFailed:
			messageStatus.setVisibility(View.VISIBLE);
			messageStatus.setBackgroundResource(R.drawable.msg_unsend);
			uploadProgressText.setVisibility(View.GONE);
			uploadProgress.setProgress(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Whole percentage of bytes sent, truncated: 1 of 3 bytes gives 0.333..., so the bar is set to
	 * 33 and the text to "33%". Nothing changes when either count is null.
	 */
	private void updateProgress(Long fileSize, Long sent) {
		if (fileSize != null && sent != null) {
			double pro = (double) sent / fileSize;
			uploadProgressText.setVisibility(View.VISIBLE);
			uploadProgressText.setVisibility(View.VISIBLE);
			uploadProgress.setProgress((int) (pro * 100));
			uploadProgressText.setText((int) (pro * 100) + "%");
		}
	}

	@Override
	public void bindMessage(final MessageProperties message, int indexInAdapter,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, indexInAdapter, adapter);

		currentMsg = message;
		// The wrappers are made on the first bind and reused, so destroy removes the instances
		// registered by every bind.
		if (messageListener == null) {
			messageListener = UIListenerWrapper.wrap(MessageListener.class, this);
		}
		// Add Listener
		ServiceUtils.addMessageEventHandler(activity, messageListener);

		if (outgoingFileListener == null) {
			outgoingFileListener = UIListenerWrapper.wrap(
					OutgoingFileListener.class, this);
		}
		// 发送或接收图片消息
		AsyncTask asyncTask = application.getMessageService()
				.getMessageImageCache()
				.getBitmap(adapter.getMessage(indexInAdapter), message,
						new MessageImageCache.BitmapCallback() {

							@Override
							public void run(Bitmap bitmap) {
								String tagId = (String) uploadProgress
										.getTag(R.id.msg_img_id);
								if (tagId != null && !tagId.equals(message.getId())) {
									// 滑出视图外，忽略结果
									return;
								}
								uploadProgress
										.setBackgroundDrawable(new BitmapDrawable(
												bitmap));
							}

						});
		// 把任务绑定到视图上
		uploadProgress.setTag(R.id.msg_img_asy, asyncTask);
		uploadProgress.setTag(R.id.msg_img_id, message.getId());

		messageTime.setVisibility(View.VISIBLE);
		messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex())
				+ DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

		try {
			switch (message.getStatus()) {
			case Sending:
				// 添加监听事件
				ServiceUtils.addOutgoingFileListener(activity,
						outgoingFileListener);
				updateStatus(MessageStatus.Sending);

				OutgoingFileTransferProperties outgoingFile = application
						.getEntityManager().get(
								OutgoingFileTransferProperties.class,
								message.getId());
				// A record with a status means the upload has begun, so its sent and total sizes
				// are shown and the click handlers below are still attached.
				if (outgoingFile != null
						&& outgoingFile.getOutogingFileStatus() != null) {
					updateProgress(outgoingFile.getFileSize(),
							outgoingFile.getSent());
					break;
				}
				// With no usable upload record, the handlers a previous bind left on this reused
				// view are cleared, and bindMessage returns before new ones are set.
				uploadProgress.setOnClickListener(null);
				uploadProgress.setOnLongClickListener(null);
				return;

			case SendFailed:
				updateStatus(MessageStatus.SendFailed);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// A failed lookup is logged and binding continues to the click handlers.
			Logger.e(e.getMessage(), e);
		}

		uploadProgress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickPhotoMsgView(message.getId());
				// Clicking registers the upload listener again, so events reach this row after a
				// transfer callback has removed it.
				ServiceUtils.addOutgoingFileListener(activity,
						outgoingFileListener);
			}
		});
		uploadProgress
				.setOnLongClickListener(new PhotoMsgLongClikImp(message.getId()));
	}

	/**
	 * Removes both wrappers, passing the application context of the adapter's activity rather than
	 * the activity field used when adding them.
	 */
	@Override
	public void destroy() {
		// 移除监听事件
		ServiceUtils.removeMessageEventHandler(adapter.getActivity()
				.getApplicationContext(), messageListener);
		ServiceUtils.removeOutgoingFileListener(adapter.getActivity()
				.getApplicationContext(), outgoingFileListener);
	}

	@Override
	public View getView() {
		return this.convertView;
	}

	@Override
	public void transferComplete(OutgoingFile outgoingFile) {
		// Only the upload listener is removed; the message listener stays so the delivery receipts
		// still arrive.
		if (currentMsg.getId().equals(outgoingFile.getId())) {
			ServiceUtils.removeOutgoingFileListener(activity,
					outgoingFileListener);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void transferFailed(OutgoingFile outgoingFile) {
		// A failure is ignored once the message is SentToServer or SentToClient, so a late upload
		// error for a delivered message neither unregisters nor refreshes.
		if (currentMsg.getId().equals(outgoingFile.getId())
				&& MessageStatus.SentToServer != currentMsg.getStatus()
				&& MessageStatus.SentToClient != currentMsg.getStatus()) {
			ServiceUtils.removeOutgoingFileListener(activity,
					outgoingFileListener);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void transferCanceled(OutgoingFile outgoingFile) {

	}

	@Override
	public void transferDataSending(OutgoingFile outgoingFile, long fileSize,
			long sent) {
		if (currentMsg.getId().equals(outgoingFile.getId())) {
			// Runs on every progress event, so the bar is set to 0 just before updateProgress sets
			// the real value.
			updateStatus(MessageStatus.Sending);
			updateProgress(fileSize, sent);
		}
	}

	@Override
	public void onSendingMessage(Message message) {

	}

	@Override
	public void onReceiveMessage(Message message) {

	}

	@Override
	public void onReceiveSynchronizeMessage(Message message) {

	}

	/**
	 * 回执
	 */
	@Override
	public void onReceiveServerReceipt(Message message) {
		// The packet id is compared as a string with the stored id. A server receipt is ignored
		// when currentMsg is already SentToClient; otherwise the message listener is removed and
		// the list refreshed.
		if (message.getId().toString().equals(currentMsg.getId())
				&& MessageStatus.SentToClient != currentMsg.getStatus()) {
			// 移除监听事件
			ServiceUtils.removeMessageEventHandler(activity, messageListener);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 回执
	 */
	@Override
	public void onReceiveClientReceipt(Message message) {
		// A client receipt matches on id alone and unregisters whatever the current status is.
		if (message.getId().toString().equals(currentMsg.getId())) {
			// 移除监听事件
			ServiceUtils.removeMessageEventHandler(activity, messageListener);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onSendFailed(Message message) {
		// A send failure refreshes the list but keeps the message listener registered, so later
		// receipts for the same message still arrive.
		if (message.getId().toString().equals(currentMsg.getId())
				&& MessageStatus.SentToServer != currentMsg.getStatus()
				&& MessageStatus.SentToClient != currentMsg.getStatus()) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onReceivedOfflineMessages(List<OfflinePacket> msgs) {

	}
	
	/**
	 * Text put before the HH:mm time; a null or empty value adds no prefix.
	 */
	public abstract String appendExtraIndex();
	
}
