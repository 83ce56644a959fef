/*
 * Lets the user pick a new icon image and hands back the path of a square, cropped copy. The
 * activity opens straight into a dialog offering camera or album. A camera shot or a picked file
 * is passed to a 512x512 system crop, or to ShowCutIconActivity when no app can handle that crop.
 * The final path goes back to the caller as the cropUrl extra with RESULT_OK. Any result other
 * than RESULT_OK finishes the activity.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.eltetec.res.R;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.widgets.ImSimpleDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设置图片
 */
public class SetIconActivity extends BaseActivity {
	public final static int SET_ICON = 1000;
	/**
	 * Request codes handled in onActivityResult; the album picker uses the literal 2003.
	 */
	public final static int OPEN_CAMERA = 2001;
	public final static int CROP_IMAGE = 2002;

	/**
	 * Path the camera writes to, set before the camera starts and read when OPEN_CAMERA returns.
	 */
	private String openUrl;
	/**
	 * Output file of the system crop; it is null when ShowCutIconActivity does the crop, so that
	 * activity's own result supplies the path instead.
	 */
	private String cropUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The choice dialog is the only UI; it opens as soon as the activity is created.
		showD();
	}
	
    private void showD(){
    	final ImSimpleDialog dialogView = new ImSimpleDialog(SetIconActivity.this);
    	dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				 // Back dismisses the dialog and finishes the activity, so no empty screen is left
				 // behind; other keys get default handling.
				 if (keyCode == KeyEvent.KEYCODE_BACK) {
					 if (dialogView!= null&&dialogView.isShowing()){
		    			 dialogView.dismiss();
					 	}
					 SetIconActivity.this.finish();
					 return true;
		        }

				return false;
			}
		});
 		List<ImSimpleDialog.Item> items =new ArrayList<ImSimpleDialog.Item>();
		items.add(new ImSimpleDialog.Item( getResources().getString(R.string.take_camera), 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 dialogView.dismiss();
						startSystemCameraActivity();
					}
				}));
    	items.add(new ImSimpleDialog.Item(getResources().getString( R.string.take_album),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 dialogView.dismiss();
						getPhotoFromAlbum();
					}
				}));
    	dialogView.createItems(items).showD(0.8, 0.0, false);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, including cancelling the camera, album or crop, ends this activity.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case SetIconActivity.OPEN_CAMERA:
				try{
					// A failure while starting the crop only shows a toast; the activity stays
					// open.
					handOpenCameraResult();
				}catch(Exception ex){
					ToastUtil.showToast(SetIconActivity.this ,0,  getResources().getString(R.string.toast_hand_fail));
					ex.printStackTrace();
				}
				return;
			case SetIconActivity.CROP_IMAGE:
				// The launching intent is reused to carry the result back to the caller.
				Intent intent = getIntent();
				// An empty cropUrl means ShowCutIconActivity did the crop, so the path is taken
				// from the returned data.
				if (TextUtils.isEmpty(cropUrl)) {
					String path = data.getStringExtra("cropUrl");
					intent.putExtra("cropUrl", path);
				} else {
					intent.putExtra("cropUrl", cropUrl);
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case 2003:
				// The picker returns its chosen paths under img_select.
				if(data == null || data.getStringArrayListExtra("img_select") == null)
				return;
				
				ArrayList<String> filePathList = data.getStringArrayListExtra("img_select");
				
				if(filePathList == null || filePathList.size() == 0 )
					return;
				
				for(String filePath : filePathList){
					if(!TextUtils.isEmpty(filePath))
					try{
						File file = new File(filePath);
						if(file.exists()){
							cropImageUri(filePathList.get(0));
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				return;
			}
			break;
		default:
			finish();
			return;
		}
		// Reached only after a CROP_IMAGE result or a RESULT_OK with an unhandled request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void cropImageUri(String path) throws Exception{
		try{
			// Requests a 1:1 crop scaled to 512x512 and written to a new file, instead of being
			// returned as data.
			Intent intent = new Intent("com.android.camera.action.CROP");
			Uri uri = Uri.fromFile(new File(path));
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 512);
			intent.putExtra("outputY", 512);
			intent.putExtra("scale", true);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			// The name is the current time in yyyyMMdd_HHmmss form plus .jpg.
			String filter = sdf.format(new Date()) + ".jpg";
			cropUrl = application.getFileService().creatImPhotoSendFile(filter).getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropUrl)));
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			// When no installed app answers the crop action, the in-app cropper is used with the
			// source path; cropUrl is cleared so the result path comes from its data.
			if(isIntentAvailable(this, intent)){
				startActivityForResult(intent, CROP_IMAGE);
			}else{
				cropUrl = null;
				Intent it = new Intent(this, ShowCutIconActivity.class);
				it.putExtra("url", path);
				startActivityForResult(it,  CROP_IMAGE);
			}
		}catch(Exception e){
			cropUrl = null;
			Intent it = new Intent(this, ShowCutIconActivity.class);
			it.putExtra("url", path);
			startActivityForResult(it,  CROP_IMAGE);
		}
	}
	
	/**
	 * True when at least one activity resolves the intent.
	 */
	public static boolean isIntentAvailable(Activity activity, Intent intent) {
	   final PackageManager packageManager = activity.getPackageManager();
	   List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
	     PackageManager.GET_ACTIVITIES);
	   return list.size() > 0;
	}

	private void getPhotoFromAlbum() {
		if (FileUtils.isStorageCardRd(this)) {
			Intent intent = new Intent(this, PhotoSelectActivity.class);
			// The picker is limited to one image.
			intent.putExtra("maxCount", 1);
			startActivityForResult(intent, 2003);
		}
	}

	private void handOpenCameraResult() throws Exception {
		// openUrl is empty when no camera shot was set up, so no crop is attempted.
		if (!TextUtils.isEmpty(openUrl)) {
			cropImageUri(openUrl);
		} else {
			ToastUtil.showToast(SetIconActivity.this, "操作失败");
		}
	}

	private void startSystemCameraActivity(){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String filter = sdf.format(new Date()) + ".jpg";
			// The camera writes the full image to this timestamped file through EXTRA_OUTPUT.
			File file = new File(application.getFileService().creatImPhotoSendFile(filter).getAbsolutePath());
			Uri tempUri = Uri.fromFile(file);
			if (tempUri == null) {
				ToastUtil.showToast(SetIconActivity.this, "操作失败");
				return;
			}

			openUrl = tempUri.getPath();
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
			startActivityForResult(intent, OPEN_CAMERA);
		} catch (Exception ex) {
			// If the output file or the camera launch fails, the activity shows a toast and
			// finishes.
			ex.printStackTrace();
			ToastUtil.showToast(SetIconActivity.this, "操作失败");
			finish();
		}
	}

}
