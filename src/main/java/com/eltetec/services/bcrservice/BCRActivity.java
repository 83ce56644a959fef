/*
 * Takes a photo of a business card with the system camera, sends it to HWCloudService for
 * recognition, and turns the result into a new personal contact. onCreate either opens the camera
 * or, after recreation, resumes with the saved photo path. onActivityResult drives the rest: a
 * camera result starts the scan, a successful scan opens PersonalContactAddActivity, and that
 * screen's result opens the contact's details and finishes. cardScanImgPath is the only state
 * carried between these steps.
 */
package com.eltetec.services.bcrservice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.functions.crm.PersonalContactService;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactAddActivity;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactBaseDetailsActivity;
import com.eltetec.res.R;
import com.eltetec.services.businesscard.HWCloudBack;
import com.eltetec.services.businesscard.HWCloudResultInfo;
import com.eltetec.services.businesscard.HWCloudService;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.crm.ui.BeanBindObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BCRActivity extends Activity {
	/**
	 * Request code for the camera capture; 1002 is used for the contact add screen.
	 */
	private static final int HWCLOUD_CAMERA = 10;
	private EltetecApplication application;
	
	/**
	 * Path of the photo file the camera writes to; it is kept in the saved state until a scan
	 * starts, then cleared.
	 */
	protected String cardScanImgPath;
	protected HWCloudService hwCloudService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		application = (EltetecApplication) getApplication();
		hwCloudService = new HWCloudService(this);
		// When recreated from saved state the camera is not opened again; the scan resumes only if
		// the saved photo file already exists.
		if (savedInstanceState != null) {
			cardScanImgPath = savedInstanceState.getString("cardScanImgPath");
			if (cardScanImgPath != null
					&& new File(cardScanImgPath).exists()) {
				startCodeScan();
			}
		}else{
			cardScanImgPath = startSystemCameraActivity();
		}
	}
	
	
	/**
	 * Creates a file named like yyyyMMdd_HHmmss.jpg through the file service, asks the camera to
	 * write into it, and returns its path; any exception leaves the result null.
	 */
	private String startSystemCameraActivity() {
		String photoPath = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String photoFileName = sdf.format(new Date()) + ".jpg";
			File photoFile = new File(application.getFileService().creatImPhotoSendFile(
					photoFileName).getAbsolutePath());
			Uri photoUri = Uri.fromFile(photoFile);
			if (photoUri == null) {
				Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, HWCLOUD_CAMERA);
				photoPath = photoUri.getPath();
			}
		} catch (Exception e) {
		}
		return photoPath;
	}
	
	

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!TextUtils.isEmpty(cardScanImgPath)) {
			outState.putString("cardScanImgPath", cardScanImgPath);
		}
	}

	
	/**
	 * The path is cleared before decoding, so a later onSaveInstanceState stores nothing and a
	 * recreated activity does not scan the same photo twice. A missing or empty file shows a toast
	 * instead of decoding.
	 */
	private void startCodeScan() {
		if(cardScanImgPath != null){
			final String path = cardScanImgPath;
			cardScanImgPath = null;
			if (!TextUtils.isEmpty(path) && new File(path).exists()
					&& new File(path).length() > 0) {
				hwCloudService.cardDecode(path, new HWCloudBack() {
					public void success(HWCloudResultInfo hwCloudResultInfo) {
						CrmPersonalContact crmPersonalContact = PersonalContactService
								.newInstance(BCRActivity.this)
								.getPersonalContactFromCardScan(hwCloudResultInfo);
						if (crmPersonalContact != null) {
							BeanBindObject bo = new BeanBindObject(
									crmPersonalContact);
							Intent it = new Intent(BCRActivity.this,
									PersonalContactAddActivity.class);
							it.putExtra("binding_object_extra", bo);
							it.putExtra("cardPath", path);
							// Request code 1002 routes the add screen's result back to
							// onActivityResult.
							startActivityForResult(it, 1002);
						}
					}

					public void fail(Throwable t) {
						ToastUtil.showToast(BCRActivity.this, t);
					}
				});
			} else {
				ToastUtil.showToast(this,
						getResources().getString(R.string.card_img_notexit));
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including cancelling the camera or the add screen,
		// finishes this activity.
		if (resultCode == RESULT_OK) {
			if (HWCLOUD_CAMERA == requestCode) {
				startCodeScan();
			} else if(1002 == requestCode){
				// -1 is the default meaning no id; only a real id opens the details screen and is
				// passed back to this activity's caller in its own Intent.
				if (data.hasExtra("id") && data.getLongExtra("id", -1) != -1) {
					Intent intent = new Intent(this,
							PersonalContactBaseDetailsActivity.class);
					intent.putExtra("id", data.getLongExtra("id", -1));
					startActivity(intent);
					getIntent().putExtra("id", data.getLongExtra("id", -1));
					setResult(RESULT_OK,getIntent());
					finish();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			finish();
		}
	}
	
}
