/*
 * Shows a received image message as a thumbnail with the sender, the time and a download
 * percentage. The progress bar doubles as the picture frame: its background receives the
 * thumbnail, which is loaded off the UI thread on each bind, and its value shows transfer
 * progress. Like the file handler, it registers itself as a transfer listener again on every bind.
 * The transfer session id is kept in the progress bar's tag so callbacks touch only their own row,
 * and destroy unregisters the handler.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.syrenia.im.protocol.packet.Message;

import java.util.UUID;

/**
 * 抽象 接收的 图片消息的 view create handler
 */
public abstract class AbstractImageReceivedMessageViewHandler extends
		AbstractMessageViewHandler implements FileTransferHandler {

	private View convertView;
	private ChatMessageAdapter adapter;
	private TextView senderName;
	private TextView messageTime;
	private ImageView senderIcon;

	private TextView downloadProgressText;
	private ProgressBar downloadProgress;
	private FrameLayout clickLayout;

	public AbstractImageReceivedMessageViewHandler(final ChatMessageAdapter adapter) {
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_photo_left, null);
		this.adapter = adapter;
		this.dateTimeView = (TextView) convertView
				.findViewById(R.id.chat_datetime);
		senderName = (TextView) convertView
				.findViewById(R.id.chat_item_photo_left_name);
		messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_photo_left_time);
		senderIcon = (ImageView) convertView
				.findViewById(R.id.chat_item_photo_left_icon);

		downloadProgressText = (TextView) convertView
				.findViewById(R.id.chat_item_photo_left_txtpro);
		downloadProgress = (ProgressBar) convertView
				.findViewById(R.id.chat_item_photo_left_pd);
		clickLayout = (FrameLayout) convertView
				.findViewById(R.id.chat_item_photo_left_click);
	}

	@Override
	public View getView() {
		return convertView;
	}

	@Override
	public void bindMessage(final ImMessage message, final int position,
			final ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		// Visibility is set in both branches, because the inflated row is reused for other
		// messages.
		if (isShowSender()) {
			senderIcon.setVisibility(View.VISIBLE);
			senderIcon.setTag(message);
			senderIcon.setOnClickListener(new IconClickImp());
			senderName.setVisibility(View.VISIBLE);
			String sender = getSenderName(message, position, adapter);
			senderName.setText(sender == null ? "" : sender);
			getSenderIcon(message, position, adapter, senderIcon);
		} else {

			senderIcon.setVisibility(View.GONE);

			senderName.setVisibility(View.GONE);
		}
		downloadProgress.setVisibility(View.VISIBLE);
		messageTime.setVisibility(View.VISIBLE);
		messageTime
				.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

		// The pending transfer record may be null here; the code below checks it before reading
		// the size or session id.
		final PendTransferFile transferFile = FileTransferService
				.newFileTransferService(
						adapter.getActivity().getApplicationContext())
				.getPendTransferFile(message.getMsgId());

		// 缩略图: 先取消息内嵌的字节, 再取本地文件, 最后用默认图
		new AsyncTask<Object, Integer, BitmapDrawable>() {

			// Runs on a background thread and never returns null. A failed decode leaves result
			// null, so the next source is tried.
			@Override     
			protected BitmapDrawable doInBackground(Object... arg0) {
				BitmapDrawable result = null;
				Message rm = MessageService
						.newMessageService(adapter.getActivity().getApplicationContext())
						.getRawMessage(message.getMsgId());
			
			    if(rm!=null){
			  	    		byte[] thB = rm.getByteArrayAttribute(259);
			    	if (thB!= null && thB.length > 0) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(thB, 0, thB.length);

							if (bitmap != null) {
								bitmap=BitmapCache.cutBitMap(bitmap);
								result = new BitmapDrawable(bitmap);
								
							}
						}
			    }
				if (result == null) {
					Bitmap bitmap;
					// Any exception while building the local thumbnail, including one from a null
					// transfer record, is caught, and the default image is used instead.
					try {
						bitmap = BitmapCache.createImageThumbnail(transferFile
								.getFilePath(), 256 * 1024, true);
						result = new BitmapDrawable(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (result == null) {
					result = new BitmapDrawable(BitmapFactory
							.decodeResource(adapter.getActivity().getResources(),
									R.drawable.chat_item_photo_default));
				}
				return result;
			}

			// Runs on the UI thread after bindMessage has returned, so the clickLayout tag set
			// further down already holds the message of the latest bind. The reference comparison
			// then drops results from earlier binds.
			@Override
			protected void onPostExecute(BitmapDrawable bitmapDrawable) {
				// The result is set only if this view is still bound to the same message.
				if (clickLayout.getTag() == message) {
					downloadProgress.setBackgroundDrawable(bitmapDrawable);
				}
			}
		}.execute();

		// The percent text is shown only for a download in progress that has a known record.
		// Otherwise the bar is emptied, so the thumbnail background shows without stale progress.
		if (message.getMsgSendStatus().equals(
				MessageSendStatusEnum.Sending.name())
				&& transferFile != null) {
			downloadProgressText.setVisibility(View.VISIBLE);
			updateProgress(transferFile.getFileSize(), transferFile.getSendSize());
		} else {
			downloadProgressText.setVisibility(View.GONE);
			downloadProgress.setProgress(0);

		}
		// Setting this tag is also what lets the thumbnail task tell that the row still shows this
		// message.
		clickLayout.setTag(message);
		clickLayout.setOnClickListener(new PhotoMsgItemClickImp());
		clickLayout.setOnLongClickListener(new PhotoMsgLongClikImp());

		// With no transfer record the tag is null, which the callbacks below test before comparing
		// ids.
		downloadProgress.setTag(transferFile != null ? transferFile.getSessionId() : null);
		// Removing first keeps a rebind from registering this handler twice.
		ServiceUtils.removeFileTransferListener(adapter.getActivity()
				.getApplicationContext(), this);
		ServiceUtils.addFileTransferListener(adapter.getActivity()
				.getApplicationContext(), this);

	}

	@Override
	public void destroy() {
		ServiceUtils.removeFileTransferListener(adapter.getActivity()
				.getApplicationContext(), this);
	}

	/**
	 * Floating-point division gives the fraction, and both the bar and the text take its truncated
	 * percent: 3 of 4 bytes gives 0.75, so 75 and "75%".
	 */
	private void updateProgress(long fileSize, long sent) {

		double pro = (double) sent / fileSize;
		downloadProgress.setProgress((int) (pro * 100));
		downloadProgressText.setText(((int) (pro * 100)) + "%");
	}

	/**
	 * Completion, cancel and error all clear the row the same way: they hide the percent text and
	 * empty the bar, leaving the thumbnail visible.
	 */
	@Override
	public void onComplete(FileTransferInfo info) {
		UUID sessionId = (UUID) downloadProgress.getTag();
		if (sessionId != null && sessionId.equals(info.getSessionId())) {
			downloadProgressText.setVisibility(View.GONE);
			downloadProgress.setProgress(0);
		}
	}

	@Override
	public void onCancel(FileTransferInfo info) {
		UUID sessionId = (UUID) downloadProgress.getTag();
		if (sessionId != null && sessionId.equals(info.getSessionId())) {
			downloadProgressText.setVisibility(View.GONE);
			downloadProgress.setProgress(0);
		}
	}

	/**
	 * The total size is read from the transfer info rather than from the fileSize argument.
	 */
	@Override
	public void onData(FileTransferInfo info, long fileSize, long sent) {
		UUID sessionId = (UUID) downloadProgress.getTag();
		if (sessionId != null && sessionId.equals(info.getSessionId())) {
			downloadProgressText.setVisibility(View.VISIBLE);
			updateProgress(info.getFileSize(), sent);
		}
	}

	@Override
	public void onError(FileTransferInfo info) {
		UUID sessionId = (UUID) downloadProgress.getTag();
		if (sessionId != null && sessionId.equals(info.getSessionId())) {
			downloadProgressText.setVisibility(View.GONE);
			downloadProgress.setProgress(0);
		}
	}

	/**
	 * Subclasses fill the avatar view and return the sender name. A null name is shown as empty
	 * text, and isShowSender decides whether either appears.
	 */
	public abstract void getSenderIcon(ImMessage message, int position,
			ChatMessageAdapter adapter, ImageView icon);

	public abstract String getSenderName(ImMessage message, int position,
			ChatMessageAdapter adapter);

	public abstract boolean isShowSender();

}
