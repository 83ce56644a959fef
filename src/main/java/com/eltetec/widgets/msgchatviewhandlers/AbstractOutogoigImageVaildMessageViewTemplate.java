/*
 * Binds a chat row showing the user's own image message after it has been sent, with no transfer
 * to follow. bindMessage shows the thumbnail from the message image cache, guarded by an id tag so
 * a bitmap that arrives after the row was reused is dropped. It sets the delivery icon from the
 * status, writes the time label with the subclass's prefix, and wires click and long-click to the
 * photo actions. No service listeners are registered.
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

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageImageCache;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 群聊、好友聊天 我的已发送图片消息
 * 
 */

public abstract class AbstractOutogoigImageVaildMessageViewTemplate
		extends AbstractMessageViewHandler {

	private View convertView;
	private TextView messageTime;
	private ProgressBar uploadProgress;
	/**
	 * Delivery icon; bindMessage sets it only for SentToServer and SentToClient.
	 */
	private ImageView messageStatus;

	public AbstractOutogoigImageVaildMessageViewTemplate(View view,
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
	}

	@Override
	public void bindMessage(final MessageProperties message, int indexInAdapter,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, indexInAdapter, adapter);
		// The progress bar also holds the image: the bitmap becomes its background in the callback
		// below.
		uploadProgress.setVisibility(View.VISIBLE);

		// 发送或接收图片消息
		AsyncTask asyncTask = application.getMessageService()
				.getMessageImageCache()
				.getBitmap(adapter.getMessage(indexInAdapter), message,
						new MessageImageCache.BitmapCallback() {

							@Override
							public void run(Bitmap bitmap) {
								String tagId = (String) uploadProgress
										.getTag(R.id.msg_img_id);
								// If the view now carries another message's id, the row was
								// recycled and this image is not applied.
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
		// Written after getBitmap returns. The callback accepts a null tag, so only another
		// message's id blocks the bitmap.
		uploadProgress.setTag(R.id.msg_img_id, message.getId());

		// Only the two delivered statuses show an icon. For other statuses messageStatus keeps the
		// icon and visibility a previous bind left on the reused view.
		switch (message.getStatus()) {
		case SentToServer:
			messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
			messageStatus.setVisibility(View.VISIBLE);
			break;
		case SentToClient:
			messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
			messageStatus.setVisibility(View.VISIBLE);
			break;
		default:
		}

		messageTime.setVisibility(View.VISIBLE);
		// A null or empty prefix adds nothing, so the label is just the time, e.g. "09:30".
		messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex())
				+ DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

		uploadProgress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the transfer rows, a click only opens the photo and registers no
				// listener.
				clickPhotoMsgView(message.getId());
			}
		});
		uploadProgress
				.setOnLongClickListener(new PhotoMsgLongClikImp(message.getId()));
	}

	/**
	 * Nothing to release, since this handler registers no listeners.
	 */
	@Override
	public void destroy() {
	}

	@Override
	public View getView() {
		return this.convertView;
	}

	/**
	 * Extra index. Nullable
	 * 
	 * @return null:not display;
	 */
	public abstract String appendExtraIndex();

}
