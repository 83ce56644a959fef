/*
 * Shows a screen saying that no next approver exists, so the process named by the "bpm_name"
 * intent extra cannot be created; its only button closes the screen.
 */
package com.eltetec.functions.bpm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

public class BpmExitActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aciticty_bpm_exit);
		initTopView("无法创建流程");

		StringBuilder co = new StringBuilder();
		co.append("没有下一步审批人，无法创建  ")
				.append(getIntent().getStringExtra("bpm_name")).append("  流程");

		((TextView) findViewById(R.id.coutent)).setText(co.toString());

		((Button) findViewById(R.id.exit))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}
}
