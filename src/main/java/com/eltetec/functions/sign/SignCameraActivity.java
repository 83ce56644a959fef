/*
 * Takes an attendance photo for a sign record, processes it and submits the record. onCreate takes
 * the ImSign from the intent or saved state, then either launches the system camera with a fixed
 * output file or, after recreation, reuses the saved path. Once a photo exists, showPic waits 500
 * ms and compressImg writes it to a new file. 200 ms later the handler draws a watermark with the
 * sign time, shows the photo zoomable, and shrinks the file again if it is still over 100 KB. Each
 * of these steps replaces mFileUriPath with its output file, or with null on failure, and the load
 * button merges the typed note into the remark, checks the photo file exists and passes the record
 * to the builder chosen by sType.
 */
package com.eltetec.functions.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.entity.ImSign;
import com.eltetec.functions.sign.builder.SignInBuilder;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

/***
 * o 考勤中图片展示页面
 * 
 * */
public class SignCameraActivity extends BaseActivity {

	/**
	 * Path of the current photo file; reassigned by each processing step, saved across recreation,
	 * and set to null when a compression fails.
	 */
	private String mFileUriPath;
	private ImSign imSign ;
	/**
	 * Request code that ties onActivityResult back to the camera launch.
	 */
	private static final int OPEN_CAMERA = 10001;
	/**
	 * Watermarked preview shown in the image view; recycled in onDestroy if still live.
	 */
	private Bitmap bitmap;
	private SType sType;
	
	/**
	 * Last stage of the photo chain, reached through message 10 from compressImg; it is created
	 * with the activity on the main thread, so its messages run there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (!TextUtils.isEmpty(mFileUriPath)) {
						// The watermark text is the sign time as month, day and 24-hour time with
						// seconds; any exception here, such as an unreadable file, ends the whole
						// message in the outer catch.
						bitmap = BitmapUtil.watermarkBitmap(SignCameraActivity.this,
								BitmapUtil.revitionImageSize(mFileUriPath),
								mFileUriPath,
								DateUtil.dateToString(imSign.getTime(),
										"M月d日 HH:mm:ss"));
                        // Set before the second shrink, so the record keeps pointing at the
                        // compressed file even if that shrink fails.
                        imSign.setPicPath(mFileUriPath);
						File pFile = new File(mFileUriPath);
						if (pFile.exists()) {
							ImageView imageView = ((ImageView) findViewById(R.id.image));
							// Wraps the view so the photo can be pinched and zoomed; the tap
							// listener does nothing.
							PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
							mAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
								
								@Override
								public void onPhotoTap(View view, float x, float y) {
									
								}
							});
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
						try {
							// The limit is 100 * 1024 = 102400 bytes: a 150 KB file is rewritten
							// to a new UUID-named file with argument 100 and becomes the current
							// path, while a 90 KB file is left as is.
							if (new File(mFileUriPath).exists()
									&& new File(mFileUriPath).length() > 100 * 1024) {
								File file = application.getFileService().creatSignPhotoFile(UUID.randomUUID().toString());
								BitmapUtil.compressFileToFile(new File(mFileUriPath), file,
										100);
								mFileUriPath = file.getAbsolutePath();
								imSign.setPicPath(mFileUriPath);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							// A failed shrink clears only mFileUriPath, so saved state loses the
							// path while imSign still holds the earlier one.
							mFileUriPath = null;
						}							
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An absent extra defaults to Sign; a name SType does not define makes valueOf throw,
		// which nothing here catches.
		if (getIntent().hasExtra("SIGN_TYPE")) {
			sType = SType.valueOf(getIntent().getStringExtra("SIGN_TYPE"));
		} else {
			sType = SType.Sign;
		}
	
		// The record comes from the intent first, then from saved state; with neither, the screen
		// reports failure and closes before any layout is set.
		if (!getIntent().hasExtra("imSign")) {
			if (savedInstanceState != null && savedInstanceState.containsKey("imSign")) {
				imSign = (ImSign) savedInstanceState.getSerializable("imSign");
			} else {
				ToastUtil.showToast(SignCameraActivity.this, 0, getResources()
						.getString(R.string.sign_fail));
				finish();
				return;
			}
		} else {
			imSign = (ImSign) getIntent().getSerializableExtra("imSign");
		}
		
		// Gives the record a time so the watermark always has one to print.
		if (imSign.getTime() == null) {
			imSign.setTime(new Date());
		}
		
		// Every visit resets the record to the init state.
		imSign.setState(ImSignStateEnum.init);
		
		setContentView(R.layout.aciticty_sign_camera);
		initView();
		// After recreation the saved photo path is processed again instead of opening the camera.
		if (savedInstanceState != null && savedInstanceState.containsKey("mFileUriPath")) {
			mFileUriPath = savedInstanceState.getString("mFileUriPath");
			showPic();
		} else {
			startSystemCameraActivity();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!TextUtils.isEmpty(mFileUriPath)) {
			outState.putString("mFileUriPath", mFileUriPath);
		}
		if (imSign != null) {
			outState.putSerializable("imSign", imSign);
		}	
	}

	/**
	 * 启动系统相机
	 */
	private void startSystemCameraActivity() {
		try {
			((TextView) findViewById(R.id.take_camera)).setVisibility(View.VISIBLE);
            // The output file is named from the current time as yyyyMMdd_HHmmss.jpg, and its path
            // is stored before the camera runs so the result handling knows where the picture
            // went; any exception is swallowed and the hint stays visible.
            File file = application.getFileService().creatSignPhotoFile(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
            mFileUriPath = file.getAbsolutePath();           
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            File f = new File(mFileUriPath);
            // Passing a file Uri as EXTRA_OUTPUT makes the camera write the full image to that
            // path rather than return a thumbnail.
            Uri fileUri = Uri.fromFile(f);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, OPEN_CAMERA);
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case OPEN_CAMERA:
			try {
				final TextView textView = (TextView) findViewById(R.id.take_camera);
				// On cancel the hint stays visible and tapping it relaunches the camera with a new
				// time-based file.
				if (resultCode == RESULT_OK) {
                    textView.setVisibility(View.GONE);
					showPic();
				} else {
					textView.setVisibility(View.VISIBLE);
					textView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startSystemCameraActivity();
						}
					});
				}
			} catch (Exception e) {
				
			}
			break;
		}
	}
	
	private void showPic() {
		try {
			// Created on the main thread, so the delayed message runs there; processing starts 500
			// ms after this call.
			Handler uiHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (!TextUtils.isEmpty(mFileUriPath)) {
						imSign.setPicPath(mFileUriPath);
						compressImg();
					}
				}
			};
			Message m = uiHandler.obtainMessage(1);
			uiHandler.sendMessageDelayed(m, 500);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void compressImg() {
		try {
			// Writes the photo to a new UUID-named file with arguments 400 and 1024*1024, then
			// makes that file the current path.
			File file = application.getFileService().creatSignPhotoFile(UUID.randomUUID().toString());
			BitmapUtil.compressFileToFile(new File(mFileUriPath), file,
					400, 1024*1024);
			mFileUriPath = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			mFileUriPath = null;
		} finally {
			// The finally block always queues the handler step, even after a failure; with a null
			// path the handler then does nothing.
			Message message = handler.obtainMessage(10);
			handler.sendMessageDelayed(message, 200);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		try {
			((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			((TextView) findViewById(R.id.syrenia_topview_title)).setText("签到：等待上传照片");
			((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
			final EditText editAddress = (EditText) findViewById(R.id.address);
			TextView add = (TextView) findViewById(R.id.address_txt);
			// Both coordinates zero counts as no location, and the note then becomes required on
			// submit.
			if (imSign.getLatitude() == 0 && imSign.getLongitude() == 0) {
				editAddress.setHint(getResources().getString(R.string.sign_null_location));
				add.setText("地址:没有取到地址信息,请填写备注");
			} 
			// With a known location a remark is shown as the address, otherwise the field only
			// hints for a note; one zero and one nonzero coordinate match neither branch.
			if (imSign.getLatitude() != 0 && imSign.getLongitude() != 0) {
				if (!TextUtils.isEmpty(imSign.getRemark()))
					add.setText("地址:" + imSign.getRemark());
				else
					editAddress.setHint("备注");
			}
			
			((Button)findViewById(R.id.load)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						if (imSign.getLatitude() == 0 && imSign.getLongitude() == 0) {
							if (TextUtils.isEmpty(editAddress.getText().toString())) {
								ToastUtil.showToast(SignCameraActivity.this, 1, "请填写备注");
								return;
							}
						}
						
						// Remark merge: an existing remark A and a typed note B give A(B); when
						// only one is present it is used alone.
						StringBuffer buffer = new StringBuffer();
						if (!TextUtils.isEmpty(imSign.getRemark())) {
							buffer.append(imSign.getRemark());
						}
						if (!TextUtils.isEmpty(editAddress.getText().toString())) {
							if (!TextUtils.isEmpty(imSign.getRemark())) {
								buffer.append("(").append(editAddress.getText().toString()).append(")");
							} else {
								buffer.append(editAddress.getText().toString());
							}
						}
						
						imSign.setRemark(buffer.toString());				
						
						if (imSign == null) {
							ToastUtil.showToast(SignCameraActivity.this, 0, "签到失败");
							return;
						} 
						
						// Submission stops unless the record's photo path names an existing file.
						if (TextUtils.isEmpty(imSign.getPicPath())	|| !new File(imSign.getPicPath()).exists()) {
							ToastUtil.showToast(SignCameraActivity.this, 0, "照片不存在,签到失败");
							return;
						}
						
						// Each submit gives the record a new id and file session id.
						imSign.setState(ImSignStateEnum.init);
						imSign.setId(UUID.randomUUID().toString());
						imSign.setFileSessionId(UUID.randomUUID().toString());
						
						// SIGN_BUNDLE is handed to the builder unchanged; getBundleExtra yields
						// null when the caller sent none.
						Bundle bundle = getIntent().getBundleExtra("SIGN_BUNDLE"); 
						SignInBuilder.createSignIn(sType).finishSign(SignCameraActivity.this,bundle,imSign);						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});;
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
