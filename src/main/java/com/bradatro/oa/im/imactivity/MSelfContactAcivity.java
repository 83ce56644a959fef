/*
 * Home screen with a settings icon that opens ActivitySetting, and with Back redirected to the
 * device home screen.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bradatro.oa.ActivitySetting;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;

public class MSelfContactAcivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("syrenia_log", "@@@@@@@@@@@@@@@@@@@MSelfContactAcivity onCreate");
		setContentView(R.layout.activity_mselfcontact);
		
		ImageView setImg = (ImageView) findViewById(R.id.maingraid_setting_img);
		setImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MSelfContactAcivity.this, ActivitySetting.class);
		        startActivity(intent);
			}
		});
	}
	@Override
	public void onBackPressed() {
	    // super is not called, so Back never finishes this activity; the home intent only sends
	    // the user to the launcher and leaves this task in place.
	    Intent MyIntent = new Intent(Intent.ACTION_MAIN);
	    MyIntent.addCategory(Intent.CATEGORY_HOME);
	    MyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    startActivity(MyIntent);
	}

}
