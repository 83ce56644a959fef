/*
 * Shows a contact's avatar full screen, found by the "imNumber" extra. It first puts the locally
 * stored small photo, or the default icon, into a zoom view. Then, if the local ContactIcon record
 * has a non-empty local CRC, it shows a progress bar and asks the server for the large image. On
 * success the bytes are saved to a file named from the number plus "big", an image viewer opens on
 * that one path, and this screen finishes. On failure only a toast appears and the small image
 * stays.
 */
package com.eltetec.widgets.activitys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.entity.ContactIcon;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.ToastUtil;
import com.bradatro.oa.im.photomanage.ZoomImageView;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdId;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.ArrayList;

public class ShowImgActivity extends BaseActivity {

	/**
	 * Key for both the local ContactIcon lookup and the download request.
	 */
	private String imNumber = null;
	private ProgressBar progressBar = null;
	private ZoomImageView zoomImageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.activity_showimg);

			if (!getIntent().hasExtra("imNumber")) {
				ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
				this.finish();
			}

			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			imNumber = getIntent().getStringExtra("imNumber");
			zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);

			// 第一步从本地获取最小的图片;
			setMinBg();

			// 有图片就去下载最大的图片
			if (hasIcon()) {
				progressBar.setVisibility(View.VISIBLE);// 打开进度条
				// 下载最大的图片
				downLoadMaxIcon();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能描述：判断有没有最大的图片头像
	 *
	 */
	private boolean hasIcon() {
		// Stays false unless a record exists with a non-empty local CRC; a lookup error also
		// yields false.
		Boolean tag = false;
		try {

			ContactIcon icon = (ContactIcon) application.getEntityManager().get(
					ContactIcon.class, imNumber);

			if (icon != null) {
				if (!TextUtils.isEmpty(icon.getLocCrc())) {
					tag = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}

	/**
	 * 功能描述：先设置本地最小的图片显示出来
	 *
	 */
	private void setMinBg() {

		Bitmap bitmap = null;

		try {
			ContactIcon icon = (ContactIcon) application.getEntityManager().get(
					ContactIcon.class, imNumber);
			if (icon != null && !TextUtils.isEmpty(icon.getPhotoUrl())) {
				bitmap = BitmapUtil
						.createImageThumbnail(icon.getPhotoUrl(), 1 * 1024 * 1024, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally so the view always gets a bitmap: if the lookup threw or found no
			// photo, the default drawable is used.
			try {
				// 显示默认图片
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.icon_default);
				}

				// 添加图片
				zoomImageView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 功能描述：进入页面请求最大的服务图片头像 --页面显示的时候就需要开始下载了
	 *
	 */
	public void downLoadMaxIcon() {
		Invoke invoke = new Invoke(this, null);
		// Attribute 1 of the request carries the number; attribute 1 of the response carries the
		// image bytes.
		invoke.getAccountCommandCall().commandInvoke(CmdId.download_icon, new AttributeInit() {
			@Override
			public void init(Command command) {
				command.setStringAttribute(1, imNumber);
			}
		}, new SuccessCallback<Command>() {
			@Override
			public void onResult(Command response) {
				final byte[] data = response.getByteArrayAttribute(1);
				// Saving the file and changing views are moved onto the UI thread, since the
				// callback may arrive on another thread.
				ShowImgActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							String url = BitmapUtil.saveSignBitmap(application
									.getFileService().creatImPhotoIcon(imNumber + "big")
									.getAbsolutePath(), data);
							ArrayList<String> list = new ArrayList<String>();
							list.add(url);
							progressBar.setVisibility(View.GONE);//关闭进度条
							// The viewer opens at index 0 of the one-item list. This screen then
							// finishes, so going back returns to the caller.
							ShowImgUtil.show(ShowImgActivity.this, 0, list);
							ShowImgActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable error) {
				ShowImgActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The progress bar is left as it is; only a toast reports the failure.
						ToastUtil.showToast(ShowImgActivity.this, 0,"图片下载失败");
					}
				});
			}
		});

	}

}
