/*
 * Renders a chat row for an outgoing file message whose local file is missing or incomplete, and
 * lets the user start, pause and resume its download. accept selects these messages, and
 * newMessageViewHandler inflates a row and wraps it in the inner handler. bindMessage fills the
 * row, reads the stored download record for the message id and wires the start button to the
 * message service. While a transfer runs, the handler listens for download events through a
 * UIListenerWrapper proxy and ignores events for other ids. It removes that listener on
 * completion, failure, cancel, rebind or destroy, and on completion or failure it asks the adapter
 * to redraw, after which accept rejects the message if its file has become valid.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.os.Handler;
import android.os.Looper;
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
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class OutogoigFileDownloadingMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		// Inflating with a null parent creates the row detached; the adapter attaches it when it
		// hands the view to the list.
		View view = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_file_right, null);
		return new FileDownloadMessageViewHandler(view, adapter);
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		
		// Business type 31, outgoing direction and a status of sent to server or sent to client
		// must all match; any other status leaves the message to other templates.
		boolean messageTypeFilte = message.getMsgBusinessType().intValue() == 31
				&& MessageWay.Outgoing == message.getWay()
				&& (MessageStatus.SentToServer == message.getStatus() ||MessageStatus.SentToClient == message.getStatus());
		if(messageTypeFilte){
			boolean mimetypeFilte = true;
			String contentType =message.getMimeType();
			// Images and the chat audio type are excluded; a null MIME type keeps the filter true,
			// so such a message can still be accepted.
			if(contentType!=null&&(contentType.startsWith("image/")|| contentType.equals("audio/exsyschat")))
				mimetypeFilte= false;
			if(mimetypeFilte){
				// True only when FileUtils.validFile rejects the path and size pair, for example a
				// document message with no local copy yet, so the row offers a download.
				return FileUtils.validFile(message.getFilePath(), message.getFileSize())?false:true;
			}
			else{
				return false;
			}
			
		}
		return false;
	}
	
	/**
	 * One instance holds one row and is rebound as rows are recycled, so currentMsg and
	 * downloadFileListener always refer to the latest binding.
	 */
	private class FileDownloadMessageViewHandler extends AbstractMessageViewHandler implements DownloadFileListener
	{

		private View convertView;
		private TextView messageBody;
		private TextView messageTime;
		private ImageView messageStatus;
	    private ProgressBar uploadProgressBar;
	    private TextView startButton;
	    private ImageView fileIcon;
	    private TextView fileSize;
	    private MessageProperties currentMsg = null;
	    private ChatMessageAdapter adapter;
	    
	    /**
	     * The wrapped proxy registered with the download service, kept so the same object can be
	     * removed later.
	     */
	    private DownloadFileListener downloadFileListener ;
	    private LinearLayout clickLayout;



		private FileDownloadMessageViewHandler(View convertView, ChatMessageAdapter adapter) {
			super();
			this.convertView = convertView;
			this.adapter = adapter;
			dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
			fileIcon = (ImageView)convertView.findViewById(R.id.chat_item_file_right_fileicon);
			messageBody = (TextView) convertView.findViewById(R.id.chat_item_file_right_msgcount);
			messageTime = (TextView) convertView.findViewById(R.id.chat_item_file_right_time);
			messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_file_right_status);
		    startButton = (TextView)convertView.findViewById(R.id.chat_item_file_right_start);
		    fileSize =  (TextView)convertView.findViewById(R.id.chat_item_file_right_size);
		    uploadProgressBar = (ProgressBar)convertView.findViewById(R.id.chat_item_file_right_progress_bar);
	        clickLayout = (LinearLayout)convertView.findViewById(R.id.file_right_lin);

		}
		

		/**
		 * init and Received share the start label, and only Receiving shows the progress bar; a
		 * status outside these cases leaves the row unchanged.
		 */
		private void updateDownloadStatus(DownLoadFileStatus status) {

			switch (status)
			{
				case init:
				case Received:
					startButton.setText("文件不存在,现在下载");
					uploadProgressBar.setVisibility(View.GONE);
					break;
				case Receiving:
					startButton.setText("暂停下载");
					uploadProgressBar.setVisibility(View.VISIBLE);
					break;
				case Pause:
					startButton.setText("继续下载");
					uploadProgressBar.setVisibility(View.GONE);
					break;
				case ReceiveFailed:
					startButton.setText("文件下载失败");
					uploadProgressBar.setVisibility(View.GONE);
					break;
			}
			
		}
		
		/**
		 * Integer percentage: with sent 512 and fileSize 2048, 51200 / 2048 gives 25. A zero size
		 * shows a full bar instead of dividing by zero, and null values leave the bar as it is.
		 */
		private void updateProgress(Long fileSize,Long sent)
	    {
	    	if(fileSize==null||sent==null)
	    		return;
	    	if(fileSize==0){
	           uploadProgressBar.setProgress(100);
	    	}
	    	else
	    		uploadProgressBar.setProgress((int) ((sent*100)/fileSize));
	    }


		
		@Override
		public void destroy() {
			// Unregisters this row's proxy; activity comes from the superclass.
			ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
		}

		@Override
		public void bindMessage(final MessageProperties message,
				final int position,ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			this.currentMsg = message;
			// The previous proxy is removed first so a recycled row stops getting events under a
			// stale wrapper; a fresh wrapper is created on every bind.
			if(downloadFileListener!=null)
				ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
			downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class, this);
			
			// Name and size come from the adapter's protocol message; if it is absent the method
			// returns early, keeping the earlier texts and click listeners.
			Message wapMessage =adapter.getMessage(position);
			if(wapMessage==null)
				return;
			// 255: file name attribute, 256: file size attribute
			this.messageBody.setText(wapMessage.getStringAttribute(255));
			this.fileSize.setText(FileUtils.FormetFileSize(wapMessage.getLongAttribute(256)));
			
			this.messageTime.setVisibility(View.VISIBLE);
			this.messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
			

			this.messageStatus.setVisibility(View.VISIBLE);
			// Only the two statuses that accept allows are handled.
			switch (message.getStatus())
			{
				case SentToServer:
					this.messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
					break;
				case SentToClient:
					this.messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
					break;
			}
			
			try
			{
				// The download record is keyed by message id; with no record the row shows the
				// start label.
				DownloadFileTransferProperties dfProperties = application.getEntityManager().get(DownloadFileTransferProperties.class, message.getId());
				if (dfProperties!=null)
				{		
					this.fileIcon.setBackgroundResource(FileUtils.getMimeBgType(dfProperties.getMimeType()));
					// The listener is registered only when a transfer is already running, so its
					// progress events reach this row.
					switch (dfProperties.getDownLoadFileStatus())
					{
						case init:
						case Received:
							updateDownloadStatus(DownLoadFileStatus.Received);
							break;
						case Receiving:
							ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
							updateDownloadStatus(DownLoadFileStatus.Receiving);
							updateProgress(dfProperties.getFileSize(),dfProperties.getReceivedSize());
							break;
						case Pause:
							updateDownloadStatus(DownLoadFileStatus.Pause);
							break;
						case ReceiveFailed:
							updateDownloadStatus(DownLoadFileStatus.ReceiveFailed);
							break;
					}
				}
				else
					updateDownloadStatus(DownLoadFileStatus.Received);
				
				
				// The record is read again at click time because its status may have changed since
				// bind.
				this.startButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							DownloadFileTransferProperties dfProperties = application.getEntityManager().get(DownloadFileTransferProperties.class, message.getId());
							if(dfProperties!=null)
							{
								switch (dfProperties.getDownLoadFileStatus())
								{
									case init:
									case Received:
										// A non-null path means the download started: the path is
										// stored on the in-memory message and the listener is
										// registered before the row switches to Receiving; null
										// shows a toast.
										String filePath =application.getMessageService().startReceiveFile(dfProperties.getId()) ;
										if(filePath!=null)
										{
											message.setFilePath(filePath);
											ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
											updateDownloadStatus(DownLoadFileStatus.Receiving);
										}
										else
											ToastUtil.showToast(activity, "下载文件失败");
										break;
									case Receiving:
										application.getMessageService().pauseReceiveFile(dfProperties.getId());
										updateDownloadStatus(DownLoadFileStatus.Pause);
										break;
									case Pause:
										// continueReceiveFile reports success as a boolean; a
										// ReceiveFailed record matches no case, so a click on it
										// does nothing.
										if(application.getMessageService().continueReceiveFile(dfProperties.getId()))
										{
											ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
											updateDownloadStatus(DownLoadFileStatus.Receiving);
											updateProgress(dfProperties.getFileSize(),dfProperties.getReceivedSize());
										}
										else
											ToastUtil.showToast(activity, "下载文件失败");
										break;
								}
								
							}
							else
							{
								// Without a stored record the download is started from the message
								// id itself.
								String filePath =application.getMessageService().startReceiveFile(message.getId()) ;
								if(filePath!=null)
								{
									message.setFilePath(filePath);
									ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
									updateDownloadStatus(DownLoadFileStatus.Receiving);
								}
								else
									ToastUtil.showToast(activity, "下载文件失败");
							}
							
						}catch(PersistException e)
						{
							Logger.e(e.getMessage(), e);
						}
					}
					
				});
			}catch(Exception e){
				Logger.e(e.getMessage(), e);
			}
			
			// Replaced on every bind so it carries the id of the message now shown.
			clickLayout.setOnLongClickListener(new fileMsgLongClikImp(message.getId()));
			
		}

		@Override
		public View getView() {
			return convertView;
		}


		@Override
		public void transferComplete(DownloadFile downloadFile) {
			// The service delivers events for every transfer; comparing ids limits handling to the
			// bound message.
			if(currentMsg.getId().equals(downloadFile.getId()))
			{
				ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
				notifView();
			}		
		}


		@Override
		public void transferFailed(DownloadFile downloadFile) {
			if(currentMsg.getId().equals(downloadFile.getId()))
			{
				// A failure event is ignored if the stored record already says Received, leaving
				// the row and listener as they are.
				if(DownLoadFileStatus.Received==getFileStatus(currentMsg.getId()))
					return;
				ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
				notifView();
			}
		}


		@Override
		public void transferCanceled(DownloadFile downloadFile) {
			// A cancel switches the label to paused without a redraw, unless the record already
			// says Received.
			if(currentMsg.getId().equals(downloadFile.getId()))
			{
				if(DownLoadFileStatus.Received==getFileStatus(currentMsg.getId()))
					return;
				updateDownloadStatus(DownLoadFileStatus.Pause);
				ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
			}
			
		}


		@Override
		public void transferDataSending(DownloadFile downloadFile,
				long fileSize, long received) {
			// Each progress event also sets the Receiving label and shows the bar.
			if(currentMsg.getId().equals(downloadFile.getId()))
			{
				updateDownloadStatus(DownLoadFileStatus.Receiving);
				updateProgress(fileSize,received);
			}
				
			
		}
		
		/**
		 * Returns null both on a persistence error and when no record exists; callers compare with
		 * ==, so null never counts as Received.
		 */
		private DownLoadFileStatus getFileStatus(String msgId)
		{
			DownloadFileTransferProperties downloadFile;
			try {
				downloadFile = application.getEntityManager().get(DownloadFileTransferProperties.class, msgId);
			} catch (PersistException e) {
				Logger.e(e.getMessage(), e);
				return null;
			}
			if(downloadFile!=null)
				return downloadFile.getDownLoadFileStatus();
			return null;
		}
		
		private void notifView()
		{
			// Posting to the main looper runs the adapter update on the UI thread whatever thread
			// sent the event, one second later.
			Handler h =new Handler(Looper.getMainLooper());
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					
				}
			}, 1000);
		}
		
		
	}

}
