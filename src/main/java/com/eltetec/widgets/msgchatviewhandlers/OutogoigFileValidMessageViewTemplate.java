/*
 * Draws outgoing type-31 file rows that the server or the peer has acknowledged, and whose local
 * file passes FileUtils.validFile for its recorded path and size. Image types and
 * "audio/exsyschat" are left out. It shares the chat_item_file_right layout with the uploading
 * template. The handler fills in the name, size, time and an icon taken from the local file, picks
 * a status icon for server or client delivery, and hides the progress bar. Its button opens the
 * local file. It registers no listeners, so destroy has nothing to release.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.filemanage.OpenFileUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.io.File;

/**
 * 发送成功的文件类型消息
 * 
 */
public class OutogoigFileValidMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		View convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_file_right, null);
		return new FileValidMessageViewHandler(convertView, adapter);
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// Status must be SentToServer or SentToClient. After the mime filter, which lets a null
		// mime type through, the answer is whatever validFile returns for the stored path and
		// size.
		boolean acceptState = 31 == message.getMsgBusinessType()
				&& message.getWay() == MessageWay.Outgoing
				&& (message.getStatus() == MessageStatus.SentToServer || message
						.getStatus() == MessageStatus.SentToClient) ? true
				: false;
		if (acceptState) {
			acceptState = true;
			String mimeType = message.getMimeType();
			if (mimeType != null)
				acceptState = (mimeType.startsWith("image/") || mimeType
						.equals("audio/exsyschat")) ? false : true;
			if (acceptState)
				return FileUtils.validFile(message.getFilePath(),
						message.getFileSize());
		}
		return acceptState;
	}

	/**
	 * Unlike the uploading handler, this one keeps no listener fields, so a bind needs no cleanup.
	 */
	private class FileValidMessageViewHandler extends AbstractMessageViewHandler  {

		private View convertView;
		private ImageView fileIcon;
		private TextView messageBody;
		private TextView messageTime;
		private ImageView messageStatus;
		private TextView startButton;
		private TextView fileSize;
		private ProgressBar uploadProgressBar;
		private LinearLayout clickLayout;

		private FileValidMessageViewHandler(View convertView,
				ChatMessageAdapter adapter) {
			super();
			this.convertView = convertView;
			this.adapter = adapter;
			dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
			fileIcon = (ImageView) convertView.findViewById(R.id.chat_item_file_right_fileicon);
			messageBody = (TextView) convertView.findViewById(R.id.chat_item_file_right_msgcount);
			messageTime = (TextView) convertView.findViewById(R.id.chat_item_file_right_time);
			messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_file_right_status);
			startButton = (TextView) convertView.findViewById(R.id.chat_item_file_right_start);
			fileSize =(TextView) convertView.findViewById(R.id.chat_item_file_right_size);
			uploadProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_file_right_progress_bar);
			clickLayout = (LinearLayout) convertView.findViewById(R.id.file_right_lin);
		}

		@Override
		public void destroy() {
		}
		private ChatMessageAdapter adapter;
		@Override
		public void bindMessage(final MessageProperties message, int position,
				ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			Message m = adapter.getMessage(position);
			if (m != null) {
				messageBody.setText(m.getStringAttribute(255));
				fileSize.setText(FileUtils.FormetFileSize(m.getLongAttribute(256)));
				// The icon is derived from the local file path itself, because no transfer record
				// is consulted for it.
				fileIcon.setBackgroundResource(FileUtils.getMimeBgFile(new File(message.getFilePath())));
				messageTime.setVisibility(View.VISIBLE);
				messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
				messageStatus.setVisibility(View.VISIBLE);
				// Each delivered status has its own drawable. Any other status keeps whatever
				// drawable the view already had.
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
				// Shows the button and hides the progress bar, the parts of the shared layout that
				// the uploading state changes.
				startButton.setVisibility(View.VISIBLE);
				uploadProgressBar.setVisibility(View.GONE);
				try {
					DownloadFileTransferProperties downloadFileTransferProperties = application
							.getEntityManager().get(
									DownloadFileTransferProperties.class,
									message.getId());
					// A download record selects one label and its absence selects the other, but
					// the click opens the message's file path in both cases.
					boolean isHasFile = downloadFileTransferProperties!=null;
					startButton.setText(isHasFile? "查看文件" :"上传成功");
					startButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							OpenFileUtil.openFile(activity, new File(message.getFilePath()));
						}
					});
				} catch (PersistException e) {
					Logger.e(e.getMessage(), e);
				}
				// The long-click menu is keyed to the message id, as in the other file rows.
				clickLayout.setOnLongClickListener(new fileMsgLongClikImp(message.getId()));
			}
		}

		public View getView() {
			return this.convertView;
		}

	}

}
