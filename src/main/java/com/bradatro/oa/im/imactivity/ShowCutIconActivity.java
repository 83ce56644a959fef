/*
 * Serves as an in-app cropper: it shows the image named by the "url" extra in a CropImageView
 * locked to a square. When the confirm button is pressed, it writes the cropped bitmap to a new
 * timestamp-named file. The file's absolute path goes back in the "cropUrl" extra of the launching
 * intent with RESULT_OK, the form SetIconActivity reads on CROP_IMAGE. A missing or empty "url"
 * shows a failure toast and finishes at once.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.eltetec.utils.cropper.CropImageView;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.bradatro.oa.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowCutIconActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (!getIntent().hasExtra("url")
					|| TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
				ToastUtil.showToast(this, 0,
						getResources().getString(R.string.toast_hand_fail));
				finish();
				return;
			}
			setContentView(R.layout.activity_show_cut_icon);
			final CropImageView cropImageView = (CropImageView) findViewById(R.id.CropImageView);
			// The bitmap is rotated 90 degrees, and the crop box is fixed at 80:80, which is a 1:1
			// ratio.
			cropImageView.rotateImage(90);
			cropImageView.setFixedAspectRatio(true);
			cropImageView.setAspectRatio(80, 80);
			cropImageView.setImageBitmap(BitmapCache.createImageThumbnail(
					getIntent().getStringExtra("url"), 1024 * 1024, false));
			Button sure = (Button) findViewById(R.id.sure);
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileOutputStream fOut = null;
					try {
						Bitmap imageBitmap = cropImageView
								.getCroppedImage();
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyyMMdd_HHmmss");
						Date lweekdate = new Date(System
								.currentTimeMillis());
						String time = formatter.format(lweekdate);
						File f = FileUtils.creatImPhotoIcon(time + ".jpg");
						fOut = new FileOutputStream(f);
						// Quality 100 has no effect with PNG, which is lossless.
						imageBitmap.compress(Bitmap.CompressFormat.PNG,
								100, fOut);
						// Success is reported only if the written file exists and is non-empty.
						if (f.exists() && f.length() > 0) {
							Intent intent = getIntent();
							intent.putExtra("cropUrl", f.getAbsolutePath());
							setResult(RESULT_OK, intent);
						} else {
							ToastUtil.showToast(
									ShowCutIconActivity.this,
									0,
									getResources().getString(
											R.string.toast_hand_fail));
							finish();
						}

					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(
								ShowCutIconActivity.this,
								0,
								getResources().getString(
										R.string.toast_hand_fail));
						finish();
					} finally {
						// Flushing and closing here also covers the success path, which calls
						// finish only in this block.
						try {
							fOut.flush();
							fOut.close();
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, 0,
					getResources().getString(R.string.toast_hand_fail));
		}

	}
}
