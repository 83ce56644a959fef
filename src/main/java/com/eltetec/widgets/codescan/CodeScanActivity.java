/*
 * Launches the scanner as soon as it opens, then turns the returned "result" string into a content
 * view and shows it under a top bar. ContentViewBuilder picks which ContentView to build, and a
 * null view switches the bar title to the failure text instead. No layout exists until a
 * successful result arrives, so every findViewById call has to come after setContentView.
 */
package com.eltetec.widgets.codescan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.cardscan.CaptureActivity;
import com.eltetec.widgets.activitys.BaseActivity;

public class CodeScanActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(CodeScanActivity.this, CaptureActivity.class);
		// Request code 3334 must match the case in onActivityResult, or the result is ignored.
		startActivityForResult(intent, 3334);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or empty scan closes this screen without ever setting a layout.
		if (data == null || resultCode != RESULT_OK) {
			finish();
		}else {
			switch (requestCode) {
			case 3334:
				if(data != null && data.hasExtra("result")){
					setContentView(R.layout.activity_code_scan);
					initTopView();
					ContentView contentView = ContentViewBuilder.createContentView(this, data.getStringExtra("result"));
					if(contentView != null){
						((LinearLayout)findViewById(R.id.lin)).addView(contentView.viewCreate());
					}else {
						((TextView)findViewById(R.id.syrenia_topview_title)).setText("扫描失败");
					}
				}else {
					// Without a "result" extra only a toast is shown, and returning here skips
					// super.onActivityResult and leaves the screen without a layout.
					ToastUtil.showToast(CodeScanActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
					return ;
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void initTopView(){
		((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.syrenia_topview_title)).setText("扫描结果");
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
	}
}
