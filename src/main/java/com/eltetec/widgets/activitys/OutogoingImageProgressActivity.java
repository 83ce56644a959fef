/*
 * Shows an image message full screen and tracks its upload or download. onCreate loads the message
 * by the "msgId" extra and closes if it is absent; otherwise the message status chooses the path:
 * Sending shows upload progress, SentToClient and SentToServer check the download record in
 * toService, and SendFailed hides the controls. The activity implements both listener interfaces
 * but registers the wrapped copies built in initView, and each callback ignores files whose id
 * differs from the message's. A finished download opens the image viewer and closes this screen;
 * onDestroy unregisters both listeners.
 */
package com.eltetec.widgets.activitys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eltetec.db.PersistException;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.entity.OutgoingFileTransferProperties;
import com.eltetec.res.R;
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.services.file.upload.OutgoingFile;
import com.eltetec.services.file.upload.OutgoingFileListener;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.album.showimage.ShowImgUtil;

import java.util.ArrayList;

public class OutogoingImageProgressActivity extends BaseActivity implements
		OutgoingFileListener, DownloadFileListener {
	private ImageView imageView;
	private ProgressBar progressBar;
	private Button handlerBtn;
	private MessageProperties messageProperties;
	private DownloadFileListener downloadFileListener;
	private OutgoingFileListener outgoingFileListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!getIntent().hasExtra("msgId")) {
			finish();
		} else {
			try {
				messageProperties = application.getEntityManager().get(
						MessageProperties.class,
						getIntent().getStringExtra("msgId"));
			} catch (PersistException e) {
				e.printStackTrace();
			}
			if (messageProperties == null) {
				finish();
			} else {
				// Must run before setImg and the status handling, which use the views and the
				// wrapped listeners it creates.
				initView();
				setImg();
				switch (messageProperties.getStatus()) {
				case Sending:
					onsending();
					break;
				case SentToClient:
				case SentToServer:
					toService();
					break;
				case SendFailed:
					onsendFail();
				default:
					break;
				}
			}
		}
	}

	/**
	 * init and Received show a download button; Receiving shows the progress bar; ReceiveFailed
	 * hides both; Pause and any other status leave the views as they are.
	 */
	private void updateDownloadStatus(DownLoadFileStatus fileStatus) {
		switch (fileStatus) {
		case init:
		case Received:
			progressBar.setVisibility(View.GONE);
			handlerBtn.setVisibility(View.VISIBLE);
			handlerBtn.setText("图片不存在,现在下载");
			handlerBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String t = application.getMessageService().startReceiveFile(
							messageProperties.getId());
					// A non-null path means the download started: the path is stored for
					// transferComplete and the listener is attached before switching the view to
					// progress.
					if (t != null) {
						messageProperties.setFilePath(t);
						ServiceUtils.addDownloadFileListener(
								OutogoingImageProgressActivity.this,
								downloadFileListener);
						updateDownloadStatus(DownLoadFileStatus.Receiving);
					} else {
						ToastUtil.showToast(
								OutogoingImageProgressActivity.this, "下载图片失败");
					}
				}
			});
			break;
		case Receiving:
			progressBar.setVisibility(View.VISIBLE);
			handlerBtn.setVisibility(View.GONE);
			break;
		case ReceiveFailed:
			progressBar.setVisibility(View.GONE);
			handlerBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * A message with no download record is treated as Received, so the user is offered the
	 * download button.
	 */
	private void toService() {
		try {
			DownloadFileTransferProperties dfProperties = application
					.getEntityManager().get(
							DownloadFileTransferProperties.class,
							messageProperties.getId());
			if (dfProperties != null) {
				switch (dfProperties.getDownLoadFileStatus()) {
				case init:
				case Received:
					updateDownloadStatus(DownLoadFileStatus.Received);
					break;
				case Receiving:
					// Re-attaches to a download already running and fills the bar from the stored
					// sizes.
					ServiceUtils.addDownloadFileListener(this,
							downloadFileListener);
					updateDownloadStatus(DownLoadFileStatus.Receiving);
					updateProgress(dfProperties.getFileSize(),
							dfProperties.getReceivedSize());
					break;
				case ReceiveFailed:
					updateDownloadStatus(DownLoadFileStatus.ReceiveFailed);
					break;
				case Pause:
					updateDownloadStatus(DownLoadFileStatus.Pause);
					break;
				default:
					break;
				}
			} else {
				updateDownloadStatus(DownLoadFileStatus.Received);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	private void onsendFail() {
		progressBar.setVisibility(View.GONE);
		handlerBtn.setVisibility(View.GONE);
		handlerBtn.setClickable(false);
	}

	private void onsending() {
		progressBar.setVisibility(View.VISIBLE);
		handlerBtn.setVisibility(View.GONE);
		ServiceUtils
				.addOutgoingFileListener(this, outgoingFileListener);
		try {
			OutgoingFileTransferProperties outgoingFile = application
					.getEntityManager().get(
							OutgoingFileTransferProperties.class,
							messageProperties.getId());
			// The stored sent count gives the bar its starting value; later updates arrive through
			// transferDataSending.
			updateProgress(outgoingFile.getFileSize(), outgoingFile.getSent());
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void transferComplete(DownloadFile downloadFile) {
		if (messageProperties.getId().equals(downloadFile.getId())) {
			progressBar.setVisibility(View.GONE);
			handlerBtn.setVisibility(View.GONE);
			/** 消除文件下载监听 */
			ServiceUtils.removeDownloadFileListener(this,
					downloadFileListener);
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(messageProperties.getFilePath());
			// Opens the viewer on the single downloaded path, starting at index 0.
			ShowImgUtil.show(this, 0, paths);
			finish();
		}
	}

	@Override
	public void transferFailed(DownloadFile downloadFile) {
		if (messageProperties.getId().equals(downloadFile.getId())) {
			progressBar.setVisibility(View.GONE);
			handlerBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void transferCanceled(DownloadFile downloadFile) {

	}

	@Override
	public void transferDataSending(DownloadFile downloadFile, long size,
			long current) {
		if (messageProperties.getId().equals(downloadFile.getId())) {
			updateDownloadStatus(DownLoadFileStatus.Receiving);
			updateProgress(size, current);
		}
	}

	@Override
	public void transferComplete(OutgoingFile outgoingFile) {
		// Only unregisters; the views are left unchanged once the upload completes.
		if (messageProperties.getId().equals(outgoingFile.getId())) {
			/** 消除发送文件监听 */
			ServiceUtils.removeOutgoingFileListener(this,
					outgoingFileListener);
		}
	}

	@Override
	public void transferFailed(OutgoingFile outgoingFile) {
		if (messageProperties.getId().equals(outgoingFile.getId())) {
			progressBar.setVisibility(View.GONE);
			handlerBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void transferCanceled(OutgoingFile outgoingFile) {

	}

	@Override
	public void transferDataSending(OutgoingFile outgoingFile, long size,
			long current) {
		if (messageProperties.getId().equals(outgoingFile.getId())) {
			updateProgress(size, current);
		}
	}

	private void updateProgress(Long size, Long current) {
		if (size != null && current != null) {
			// Multiplies in long before dividing, so 500 of 2000 bytes gives 500*100/2000 = 25
			// percent; a null size or current skips the update.
			progressBar.setProgress((int) (current * 100 / size));
		}
	}

	private void initView() {
		setContentView(R.layout.activity_showim_pic);
		imageView = (ImageView) findViewById(R.id.activity_showim_pic_imageview);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.activity_showim_pic_progress);
		handlerBtn = (Button) findViewById(R.id.activity_showim_pic_handler);
		/** 文件发送监听 */
		outgoingFileListener = UIListenerWrapper.wrap(OutgoingFileListener.class, this);
		/** 文件下载监听 */
		downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class, this);
	}

	@Override
	protected void onDestroy() {
		// Both listeners are removed whichever one was registered.
		super.onDestroy();
		/** 消除发送文件监听 */
		ServiceUtils.removeOutgoingFileListener(this,
				outgoingFileListener);
		/** 消除文件下载监听 */
		ServiceUtils.removeDownloadFileListener(this,
				downloadFileListener);
	}

	private void setImg() {
		byte[] byteArray = null;
		Bitmap bitmap = null;
		boolean isDefaultImg = false;
		try {
			// 259: 消息中的缩略图属性
			byteArray = application.getMessageService().getMessage(
					getIntent().getStringExtra("msgId"))
					.getByteArrayAttribute(259);
			if (byteArray == null || byteArray.length == 0) {
				isDefaultImg = true;
			} else {
				bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
						byteArray.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when reading the message throws, so the view always gets the thumbnail or,
			// when decoding yields null, the default drawable.
			try {
				if (isDefaultImg || bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.chat_item_photo_default);
				}
				imageView.setBackgroundColor(Color.BLACK);
				imageView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
