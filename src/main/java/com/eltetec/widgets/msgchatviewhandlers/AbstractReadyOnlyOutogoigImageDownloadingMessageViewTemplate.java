/*
 * Binds an outgoing image message row: a status icon, a time label with an optional prefix, a
 * thumbnail, and the progress of a download of the image file. The thumbnail is loaded through the
 * message image cache and drawn as the background of the progress bar, which also takes the
 * clicks. A click shows the image if the local file is valid, and otherwise starts a download and
 * registers this handler for transfer events. The handler is itself the download listener, but
 * only a wrapper made on each bind is registered and removed. Transfer callbacks act only when the
 * task id matches the last bound message, and end by refreshing the adapter after a delay.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.services.message.MessageImageCache;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.util.ArrayList;

public abstract class AbstractReadyOnlyOutogoigImageDownloadingMessageViewTemplate extends AbstractMessageViewHandler implements DownloadFileListener {
	private View convertView;
	private TextView messageTime;
	private ProgressBar uploadProgress;
	private ImageView messageStatus;// 消息状态标识图标
	private TextView uploadProgressText;
	/**
	 * Wrapper created on each bind; registration and removal must use this same instance, so the
	 * previous one is removed before it is replaced.
	 */
	private DownloadFileListener downloadFileListener;
	/**
	 * Message of the last bind; the transfer callbacks compare its id with the task id.
	 */
	private MessageProperties currentMsg = null;

	/**
	 * Looks up the child views once, so the layout passed in must contain all these ids.
	 */
	public AbstractReadyOnlyOutogoigImageDownloadingMessageViewTemplate(
			View view, ChatMessageAdapter adapter) {
		this.adapter = adapter;
		this.convertView = view;
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_photo_right_time);
		uploadProgress = (ProgressBar) convertView
				.findViewById(R.id.chat_item_photo_right_pd);
		messageStatus = (ImageView) convertView
				.findViewById(R.id.chat_item_photo_right_status);
		uploadProgressText = (TextView) convertView
				.findViewById(R.id.chat_item_photo_right_txtpro);
	}

	/**
	 * 进度更新.
	 */
	private void updateProgress(Long totle, Long sum) {
		// Null sizes skip the update. The percent is truncated, e.g. 512 of 2048 gives 0.25 and
		// shows "25%".
		if (totle != null && sum != null) {
			double pro = (double) sum / totle;
			uploadProgressText.setVisibility(View.VISIBLE);
			uploadProgressText.setVisibility(View.VISIBLE);
			uploadProgress.setProgress((int) (pro * 100));
			uploadProgressText.setText((int) (pro * 100) + "%");
		}
	}

	@Override
	public void bindMessage(final MessageProperties message,
			final int position, final ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		currentMsg = message;
		// A recycled view still holds the listener from its previous message, so that one is
		// unregistered first.
		if (downloadFileListener != null) {
			ServiceUtils.removeDownloadFileListener(activity,
					downloadFileListener);
		}
		downloadFileListener = UIListenerWrapper.wrap(
				DownloadFileListener.class, this);
		messageStatus.setVisibility(View.VISIBLE);
		// Only these two statuses set the icon; other statuses keep the background from an earlier
		// bind.
		switch (message.getStatus()) {
		case SentToServer:
			messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
			break;
		case SentToClient:
			messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
			break;
		default:
			break;
		}
		uploadProgress.setTag(R.id.msg_img_id, message.getId());
		MessageImageCache intance = application.getMessageService()
				.getMessageImageCache();
		AsyncTask asyncTask = intance.getBitmap(
				adapter.getMessage(position), message,
				new MessageImageCache.BitmapCallback() {
					@Override
					public void run(Bitmap bmp) {
						// The tags hold the id and task of the last bind. If the view now shows
						// another message, this bitmap is not drawn.
						String msgId = (String) uploadProgress.getTag(R.id.msg_img_id);
						if (msgId != null && !msgId.equals(message.getId())) {
							return;
						}
						BitmapDrawable bg = new BitmapDrawable(bmp);
						uploadProgress.setBackgroundDrawable(bg);
					}
				});
		// The id tag is set before and the task tag after each getBitmap call so the callback
		// above can compare against the latest bind.
		uploadProgress.setTag(R.id.msg_img_asy, asyncTask);
		messageTime.setVisibility(View.VISIBLE);
		// The subclass prefix goes before the hour and minute, e.g. an empty prefix gives "14:05".
		messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? ""
				: appendExtraIndex())
				+ DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

		// The transfer record is keyed by message id. Only a running download registers the
		// listener and shows the saved progress; any other state resets the bar. Exceptions are
		// only logged, so the click listener below is still set.
		try {
			// 如果文件正在下载，需要显示它的下载进度
			DownloadFileTransferProperties downloadFile = application
					.getEntityManager().get(
							DownloadFileTransferProperties.class,
							message.getId());
			if (downloadFile != null) {
				if (downloadFile.getDownLoadFileStatus() == DownLoadFileStatus.Receiving) {
					ServiceUtils.addDownloadFileListener(activity,
							downloadFileListener);
					updateProgress(downloadFile.getFileSize(),
							downloadFile.getReceivedSize());
				} else {
					uploadProgress.setProgress(0);
					uploadProgressText.setVisibility(View.GONE);

				}
			} else {
				uploadProgress.setProgress(0);
				uploadProgressText.setVisibility(View.GONE);

			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		// The click handler gets both the stored properties and the adapter's protocol message,
		// which is what starting a download takes.
		uploadProgress.setOnClickListener(new ImageClickImpl(message, adapter
				.getMessage(position)));
	}

	class ImageClickImpl implements View.OnClickListener {
		private MessageProperties properties;
		private Message message;

		ImageClickImpl(MessageProperties properties, Message m) {
			this.properties = properties;
			this.message = m;
		}

		@Override
		public void onClick(View view) {
			// The local copy is shown only if the path and the expected size pass the file check.
			if(FileUtils.validFile(properties.getFilePath(), properties.getFileSize())) {
				try {
					showImg(properties);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			} else {
				try {
					// 如果没有下载，则先下载文件。
					DownloadFileTransferProperties downloadFile = application
							.getEntityManager().get(
									DownloadFileTransferProperties.class,
									properties.getId());
					// New or previously received transfers start a fresh download; a running one
					// needs nothing more.
					switch (downloadFile.getDownLoadFileStatus()) {
					case init:
					case Received:
						// 触发异步下载，并注册事件
						String filePath = application.getMessageService()
								.startReceiveReadyOnlyFile(message);
						// A null path means the download could not start, so no listener is added
						// and a toast is shown.
						if (filePath != null) {
							ServiceUtils.addDownloadFileListener(activity,
									downloadFileListener);
						} else {
							ToastUtil.showToast(activity, "下载文件失败");
						}
						break;
					case Receiving:
						break;
					}

				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public void destroy() {
		// Unregisters the wrapper from the last bind.
		ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
	}

	@Override
	public View getView() {
		return convertView;
	}

	@Override
	public void transferComplete(DownloadFile transferTask) {
		// Events for other messages are ignored. On a match, the listener is removed, the
		// downloaded file opens in the viewer as a one-item list at index 0, and the list is
		// refreshed.
		if (currentMsg.getId().equals(transferTask.getId())) {
			ServiceUtils
					.removeDownloadFileListener(activity, downloadFileListener);
			ArrayList<String> ssImage = new ArrayList<String>();
			ssImage.add(transferTask.getFilePath());
			ShowImgUtil.show(activity, 0, ssImage);
			notifView();
		}
	}

	@Override
	public void transferFailed(DownloadFile transferTask) {
		// A failure unregisters and refreshes the list without opening anything.
		if (currentMsg.getId().equals(transferTask.getId())) {
			ServiceUtils
					.removeDownloadFileListener(activity, downloadFileListener);
			notifView();
		}
	}

	/**
	 * Cancel events are ignored, so the listener stays registered.
	 */
	@Override
	public void transferCanceled(DownloadFile transferTask) {

	}

	@Override
	public void transferDataSending(DownloadFile transferTask, long total,
			long sum) {
		if (currentMsg.getId().equals(transferTask.getId())) {
			updateProgress(total, sum);
		}
	}

	/**
	 * Posts to the main looper so the adapter refresh runs on the UI thread 1000 ms later.
	 */
	private void notifView() {
		// 延迟1s刷新界面.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		}, 1000);

	}

	/**
	 * Text placed before the time label; null or empty adds nothing.
	 */
	public abstract String appendExtraIndex();
}
