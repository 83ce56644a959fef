/*
 * Shows the thumbnail of an incoming image message named by the "msgId" extra and lets the user
 * download the full image. The persisted download record picks the starting state: a download
 * button for init or Received, a progress bar while Receiving, nothing on failure. While a
 * download runs, a wrapped form of this activity is registered as a download listener, and each
 * callback acts only for this message's id. When the transfer completes, the saved file path is
 * opened in the image viewer and this screen closes. The listener is removed on completion and
 * again in onDestroy.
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
import com.eltetec.res.R;
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.album.showimage.ShowImgUtil;

import java.util.ArrayList;

public class IncomingImageProgressActivity extends BaseActivity implements
		DownloadFileListener {

	private ImageView imageView;
	private ProgressBar progressBar;
	private Button handlerBtn;
	/**
	 * The wrapped listener is what gets registered and removed, so every add and remove must pass
	 * this field, not this.
	 */
	private DownloadFileListener downloadFileListener;

	private MessageProperties messageProperties;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a message id, or when no stored message matches it, the screen closes before any
		// view is built.
		if (!getIntent().hasExtra("msgId")) {
			this.finish();
			return;
		}
		try {
			messageProperties = application.getEntityManager()
					.get(MessageProperties.class,
							getIntent().getStringExtra("msgId"));
		} catch (PersistException e) {
			e.printStackTrace();
		}
		if (messageProperties == null) {
			this.finish();
			return;
		}
		initView();
		setImg();
		try {
			DownloadFileTransferProperties filetp = application.getEntityManager()
					.get(DownloadFileTransferProperties.class,
							messageProperties.getId());
			// With no download record or status, the screen shows only the thumbnail and no
			// download control.
			if (filetp == null || filetp.getDownLoadFileStatus() == null)
				return;
			updateDownloadStatus(filetp.getDownLoadFileStatus());
			if (filetp.getDownLoadFileStatus() == DownLoadFileStatus.Receiving) {
				updateProgress(filetp.getFileSize(), filetp.getReceivedSize());
				// Progress callbacks are only subscribed to when a transfer is already under way;
				// otherwise they start from the button click.
				ServiceUtils.addDownloadFileListener(this, downloadFileListener);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	private void updateDownloadStatus(DownLoadFileStatus status) {
		switch (status) {
		case init:
		// Both init and Received offer the download button.
		case Received: {// 显示下载按钮
			progressBar.setVisibility(View.GONE);
			handlerBtn.setVisibility(View.VISIBLE);
			handlerBtn.setText("下载图片");
			handlerBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A null file name means the transfer could not start. Otherwise the path is
					// kept on the message so that transferComplete can open it.
					String filename = application.getMessageService().startReceiveFile(
							messageProperties.getId());
					if (filename != null) {
						messageProperties.setFilePath(filename);
						ServiceUtils.addDownloadFileListener(
								IncomingImageProgressActivity.this,
								downloadFileListener);
						updateDownloadStatus(DownLoadFileStatus.Receiving);
					} else {
						ToastUtil.showToast(IncomingImageProgressActivity.this,
								 "下载图片失败");
					}
				}
			});
		}
			break;
		case Receiving: // 显示下载进度
		{
			progressBar.setVisibility(View.VISIBLE);
			handlerBtn.setVisibility(View.GONE);
		}
			break;
		case ReceiveFailed: { // 传输失败
			progressBar.setVisibility(View.GONE);
			handlerBtn.setVisibility(View.GONE);
		}
			break;
		}
	}

	@Override
	public void transferComplete(DownloadFile downloadFile) {
		if (messageProperties.getId().equals(downloadFile.getId())) {
			progressBar.setVisibility(View.GONE);
			handlerBtn.setVisibility(View.GONE);
			ServiceUtils.removeDownloadFileListener(this, downloadFileListener);
			ArrayList<String> temp = new ArrayList<String>();
			temp.add(messageProperties.getFilePath());
			ShowImgUtil.show(this, 0, temp);
			finish();
		}
	}

	@Override
	public void transferFailed(DownloadFile downloadFile) {
		// On failure both controls are hidden, so no retry is offered on this screen.
		if (messageProperties.getId().equals(downloadFile.getId())) {
			progressBar.setVisibility(View.GONE);
			handlerBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void transferCanceled(DownloadFile downloadFile) {
	}

	@Override
	public void transferDataSending(DownloadFile downloadFile, long fileSize,
			long received) {
		if (messageProperties.getId().equals(downloadFile.getId())) {
			// Each progress event also switches the view to the receiving layout, in case the
			// first event arrives before that state was shown.
			updateDownloadStatus(DownLoadFileStatus.Receiving);
			updateProgress(fileSize, received);
		}
	}

	private void updateProgress(Long fileSize, Long sent) {
		if (fileSize != null && sent != null) {
			// Percent done by long arithmetic before the int cast: 512 of 2048 bytes gives 51200 /
			// 2048 = 25.
			progressBar.setProgress((int) (sent * 100 / fileSize));
		}
	}

	private void initView() {
		setContentView(R.layout.activity_showim_pic);
		imageView = (ImageView) findViewById(R.id.activity_showim_pic_imageview);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.activity_showim_pic_progress);
		handlerBtn = (Button) findViewById(R.id.activity_showim_pic_handler);
		downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class,
				this);
	}

	private void setImg() {
		Bitmap bitmap = null;
		try {
			// 259: thumbnail image attribute of the message
			byte[] thB = application.getMessageService()
					.getMessage(getIntent().getStringExtra("msgId"))
					.getByteArrayAttribute(259);
			// An empty or missing thumbnail is skipped. BitmapFactory also returns null for bytes
			// it cannot decode, and every such case falls back to the default photo below.
			if (thB != null && thB.length != 0) {
				bitmap = BitmapFactory.decodeByteArray(thB, 0, thB.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bitmap == null)
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.chat_item_photo_default);
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener again covers leaving the screen before the download finishes.
		ServiceUtils.removeDownloadFileListener(this, downloadFileListener);
	}
}
