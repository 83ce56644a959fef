/*
 * Takes a business-card photo with the system camera into a new file, then opens
 * PersonalContactAddCardScanActivity on that path with request 1002. When that screen returns OK,
 * this activity returns RESULT_OK with its own launch intent and closes. A result other than OK
 * from either screen ends this activity at once. The path and startActivityType are saved so the
 * second step can still run after the activity is recreated.
 */
package com.eltetec.services.businesscard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactAddCardScanActivity;
import com.eltetec.services.connectservice.EltetecApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BusCardScanActivity extends Activity {

	private static final int HWCLOUD_CAMERA = 10;
	private EltetecApplication application;
	protected HWCloudService hwCloudService;
	protected String cardScanImgPath;
	private String startActivityType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
		application = (EltetecApplication) getApplication();
		hwCloudService = new HWCloudService(this);
		startActivityType = getIntent().getStringExtra("startActivityType");
		// The process may be recreated while the camera or the parse screen is open; the saved path
		// and type are restored, and that screen's result, delivered to this new instance, goes on
		// from there.
		if (savedInstanceState != null && savedInstanceState.containsKey("cardScanImgPath")) {
			cardScanImgPath = savedInstanceState.getString("cardScanImgPath");
			startActivityType = savedInstanceState.getString("startActivityType");
		} else {
			cardScanImgPath = startSystemCameraActivity();
		}

	}

	/**
	 * Returns the path the camera will write to. If creating the file throws, it returns null, no
	 * camera is started, and startCodeScan2BCR later does nothing.
	 */
	private String startSystemCameraActivity() {
		try {
			String cardpath = null;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
			Date date = new Date(System.currentTimeMillis());
			// The name is the capture time to the second in yyyyMMdd_HHmmss form plus .jpg, so two
			// captures in the same second share a name.
			File file = application.getFileService().creatImPhotoSendFile(formatter.format(date) + ".jpg");
			cardpath = file.getAbsolutePath();
			Uri imageUri = Uri.fromFile(new File(cardpath));
			if (imageUri == null) {
				Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, HWCLOUD_CAMERA);
				cardpath = imageUri.getPath();
				return cardpath;
			}

		} catch (Exception e) {
		}
		return null;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved when there is no path, so a recreated instance starts the camera again
		// instead of restoring.
		if (!TextUtils.isEmpty(cardScanImgPath)) {
			outState.putString("cardScanImgPath", cardScanImgPath);
			outState.putString("startActivityType", startActivityType);
		}
	}

	private void startCodeScan2BCR() {
		if (cardScanImgPath != null) {
			Intent it = new Intent(this, PersonalContactAddCardScanActivity.class);
			it.putExtra("cardPath", cardScanImgPath);
			it.putExtra("startActivityType", startActivityType);
			startActivityForResult(it, 1002);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or failure from either request closes this screen without setting a result.
		if (resultCode != RESULT_OK) {
			finish();
		} else {

			if (HWCLOUD_CAMERA == requestCode) {
				startCodeScan2BCR();
			} else if (1002 == requestCode) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
