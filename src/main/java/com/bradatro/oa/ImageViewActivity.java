/*
 * Opens a title-less image screen for the employee id passed as the "emp_id" extra and calls
 * GetFullPhoto with that id only when a network connection is available.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.User;
import com.bradatro.oa.util.OaUtil;

public class ImageViewActivity extends BaseActivity implements IOaInterface {
	private int id;
	private static final String TAG = "ImageViewActivity";
	private OaApplication mApp;
	private OaUtil mUtil;
	private User mUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mApp = (OaApplication)getApplication();

		setContentView(R.layout.image_view);
		ImageView imageView = (ImageView) findViewById(R.id.image_view);
		Intent intent = getIntent();
		if (intent != null) {
			// getIntExtra falls back to 0 when the key is missing.
			id = intent.getIntExtra("emp_id", 0);
		}
		if (OaUtil.isNetworkAvailable(ImageViewActivity.this)){
			GetFullPhoto(id);
		}
	}



	private void GetFullPhoto(int id) {

	}
}
