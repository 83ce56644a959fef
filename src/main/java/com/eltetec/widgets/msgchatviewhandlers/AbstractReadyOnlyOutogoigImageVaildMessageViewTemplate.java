/*
 * Binds an outgoing image message whose file needs no download: it draws the thumbnail, the status
 * icon and the time label, and opens the image on click. The thumbnail comes from the message
 * image cache through a callback that draws it as the progress bar's background. Before drawing,
 * the callback checks the message id tag so that a recycled view keeps only the latest image. No
 * transfer listener is involved, so there is nothing to release in destroy.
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

public abstract  class AbstractReadyOnlyOutogoigImageVaildMessageViewTemplate extends AbstractMessageViewHandler {
	private View convertView;
	private TextView messageTime;
	private ProgressBar uploadProgress;
	private ImageView messageStatus;//消息状态标识图标

	public AbstractReadyOnlyOutogoigImageVaildMessageViewTemplate(View view,ChatMessageAdapter adapter) {
		this.adapter = adapter;
		this.convertView = view;
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		messageTime = (TextView) convertView.findViewById(R.id.chat_item_photo_right_time);
		uploadProgress = (ProgressBar) convertView.findViewById(R.id.chat_item_photo_right_pd);
		messageStatus = (ImageView)convertView.findViewById(R.id.chat_item_photo_right_status);
	}
	
	@Override
	public void bindMessage(final MessageProperties message,
			final int position, final ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		// The progress bar is the thumbnail frame here, so it is made visible even though no
		// progress is shown.
		uploadProgress.setVisibility(View.VISIBLE);
        MessageImageCache intance = application.getMessageService().getMessageImageCache();
        AsyncTask asyncTask = intance.getBitmap(adapter.getMessage(position),message,new MessageImageCache.BitmapCallback() {
            @Override
            public void run(Bitmap bitmap) {
                // The tags on the view hold the last bound message id and load task. If the view
                // was rebound to another message, this bitmap is stale and is not drawn.
                String msgId = (String)uploadProgress.getTag(R.id.msg_img_id);
                if(msgId!=null && !msgId.equals(message.getId())){
                    return;
                }
                BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
                uploadProgress.setBackgroundDrawable(bmpDrawable);
            }
        });
        // Records the load task and message id of this bind on the view, and the callback reads
        // the id back.
        uploadProgress.setTag(R.id.msg_img_asy,asyncTask);
        uploadProgress.setTag(R.id.msg_img_id, message.getId());
		
		
        // The icon is shown only for these two statuses; others keep the visibility and background
        // from an earlier bind.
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
			break;
		}
        messageTime.setVisibility(View.VISIBLE);
        // The subclass prefix goes before the hour and minute, e.g. "" + "09:30".
        messageTime
				.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex())
						+ DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

		// A click shows the bound message's image, and failures are only printed.
		uploadProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                try {
					showImg(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Registers nothing on bind, so there is nothing to release.
	 */
	@Override
	public void destroy() {
	}

	@Override
	public View getView() {
		return convertView;
	}

	/**
	 * Text placed before the time label; null or empty adds nothing.
	 */
	public abstract String appendExtraIndex();
}
