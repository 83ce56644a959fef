/*
 * Binds a chat row showing the user's own image message while its file downloads, and follows that
 * download. bindMessage loads the thumbnail through the message image cache. It tags the progress
 * bar with the async task and the message id, so a late bitmap for a reused row is dropped. It
 * then reads the stored download record and, while that record is Receiving, registers the wrapped
 * listener and shows the saved percentage. Download callbacks act only when the file id equals the
 * bound message id; completion copies the file path into both message copies, unregisters, and
 * refreshes the list one second later. Subclasses supply appendExtraIndex, a prefix for the time
 * label.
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

import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.services.message.MessageImageCache;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 群聊、好友聊天 我的正在下载图片消息
 * 
 */

public abstract class AbstractOutogoigImageDownloadingMessageViewTemplate
		extends AbstractMessageViewHandler implements
		DownloadFileListener {

	/**
	 * Row view handed in by the adapter; the constructor looks up every widget below inside it
	 * once.
	 */
	private View convertView;
	private TextView messageTime;
	private ProgressBar uploadProgress;
	private TextView uploadProgressText;
	private ImageView messageStatus;
	/**
	 * Wrapper that is passed to the download service in place of this, so the service calls back
	 * through UIListenerWrapper.
	 */
	private DownloadFileListener downloadFileListener;
	/**
	 * Message last bound to this row. The transfer callbacks compare each file id with its id, so
	 * events for other messages, or for a message this reused row showed earlier, are ignored.
	 */
	private MessageProperties currentMsg = null;

	public AbstractOutogoigImageDownloadingMessageViewTemplate(View view,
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
	 * Turns byte counts into a whole percentage for the bar and its label, truncating: 599 of 600
	 * bytes gives 0.998..., so the bar is set to 99 and the text to "99%". Nothing changes when
	 * either count is null.
	 */
	private void updateProgress(Long fileSize, Long received) {
		if (fileSize != null && received != null) {
			double pro = (double) received / fileSize;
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

		// The listener is wrapped on the first bind and reused, so the wrapper registered here is
		// the one destroy and the transfer callbacks remove.
		if (downloadFileListener == null) {
			downloadFileListener = UIListenerWrapper.wrap(
					DownloadFileListener.class, this);
		}

		this.messageStatus.setVisibility(View.VISIBLE);
		
		// Only SentToServer and SentToClient choose an icon. Other statuses keep whatever
		// background the reused view had, although the icon was made visible above.
		switch (message.getStatus()) {			
			case SentToServer:				
				messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
				break;
			case SentToClient:				
				messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
				break;
			default:
		}
		
		// 发送或接收图片消息
		AsyncTask asyncTask = application.getMessageService()
				.getMessageImageCache()
				.getBitmap(adapter.getMessage(indexInAdapter), message,
						new MessageImageCache.BitmapCallback() {

							@Override
							public void run(Bitmap bitmap) {
								// The id tag is read when the bitmap arrives, not when it was
								// requested, so it names the message the row is bound to now.
								String tagId = (String) uploadProgress
										.getTag(R.id.msg_img_id);
								if (tagId != null && !tagId.equals(message.getId())) {
									// Row now shows another message; skip this bitmap
									return;
								}
								uploadProgress
										.setBackgroundDrawable(new BitmapDrawable(
												bitmap));
							}

						});
		// 把任务绑定到视图上
		uploadProgress.setTag(R.id.msg_img_asy, asyncTask);
		// Written after getBitmap returns. The callback accepts a missing tag, so only a different
		// id suppresses the bitmap.
		uploadProgress.setTag(R.id.msg_img_id, message.getId());

		messageTime.setVisibility(View.VISIBLE);
		// A null or empty prefix adds nothing, so the label is just the time, e.g. "14:05".
		messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex())
				+ DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

		try {
			// The download record is keyed by the message id. Only a Receiving record registers
			// the listener and shows its saved progress. A record in another state, or no record,
			// resets the bar to 0 and hides the percentage, so a reused row does not keep an old
			// value.
			DownloadFileTransferProperties dfProperties = application
					.getEntityManager().get(
							DownloadFileTransferProperties.class,
							message.getId());
			if (dfProperties != null) {
				if (dfProperties.getDownLoadFileStatus() == DownLoadFileStatus.Receiving) {
					// 添加监听事件
					ServiceUtils.addDownloadFileListener(activity,
							downloadFileListener);
					updateProgress(dfProperties.getFileSize(),
							dfProperties.getReceivedSize());
				} else {
					uploadProgress.setProgress(0);
					uploadProgressText.setVisibility(View.GONE);
				}
			} else {
				uploadProgress.setProgress(0);
				uploadProgressText.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// A failed lookup is only logged; binding continues, so the click handlers below are
			// still set.
			Logger.e(e.getMessage(), e);
		}

		uploadProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is added after clickPhotoMsgView even when the record was not
				// Receiving at bind time, so later transfer events for this message reach the row.
				clickPhotoMsgView(message.getId());
				// 添加监听事件
				ServiceUtils.addDownloadFileListener(activity,
						downloadFileListener);
			}
		});
		uploadProgress
		.setOnLongClickListener(new PhotoMsgLongClikImp(message.getId()));
	}

	/**
	 * Removes the same wrapper instance that bindMessage and onClick registered.
	 */
	@Override
	public void destroy() {
		// 移除监听事件
		ServiceUtils
				.removeDownloadFileListener(activity, downloadFileListener);
	}

	@Override
	public View getView() {
		return this.convertView;
	}

	@Override
	public void transferComplete(DownloadFile downloadFile) {
		
		// The path is written both to currentMsg and to the adapter's record for the same id, so
		// the adapter's copy also points at the downloaded file when the list refreshes.
		if (currentMsg.getId().equals(downloadFile.getId())) {
			currentMsg.setFilePath(downloadFile.getFilePath());
			MessageProperties p=adapter.getMessageProperties(downloadFile.getId());
			if(p!=null)
			{
				p.setFilePath(downloadFile.getFilePath());	
			}						
			ServiceUtils.removeDownloadFileListener(activity,
					downloadFileListener);
			notifView();
		}
	}

	@Override
	public void transferFailed(DownloadFile downloadFile) {
		// A failure leaves the file path unset; it only unregisters and schedules a list refresh.
		if (currentMsg.getId().equals(downloadFile.getId())) {
			ServiceUtils.removeDownloadFileListener(activity,
					downloadFileListener);
			notifView();
		}
	}

	@Override
	public void transferCanceled(DownloadFile downloadFile) {

	}

	@Override
	public void transferDataSending(DownloadFile downloadFile, long fileSize,
			long received) {
		// Progress events can come for any download; only the one for the bound message moves the
		// bar.
		if (currentMsg.getId().equals(downloadFile.getId())) {
			updateProgress(fileSize, received);
		}
	}

	/**
	 * Posts the refresh to the main looper one second later, so it runs on the UI thread whatever
	 * thread delivered the callback. Each call posts its own refresh.
	 */
	private void notifView() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		}, 1000);
	}
	
	
	/**
	 * Extra index. Nullable
	 * 
	 * @return null:not display;
	 */
	public abstract String appendExtraIndex();

}
