/*
 * Shows the msgBody intent extra as a notice and indents every paragraph by a fixed run of spaces.
 * The screen finishes when the extra is missing or empty. Any exception while building the view is
 * printed.
 */
package com.eltetec.chat.boxchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

public class NewRegisterActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_register_user);
		try {
			if(!getIntent().hasExtra("msgBody") || TextUtils.isEmpty(getIntent().getStringExtra("msgBody"))){
				finish();
			}
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void initView() throws Exception {

		TextView btnOk = ((TextView) findViewById(R.id.syrenia_topview_btnOk));
		btnOk.setVisibility(View.GONE);
		TextView title = ((TextView) findViewById(R.id.syrenia_topview_title));
		title.setText(this.getResources().getString(R.string.syrenia_warm_notice));
		ImageView img = ((ImageView) findViewById(R.id.syrenia_topview_backimg));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txt = (TextView) findViewById(R.id.txt);


		// 每段开头缩进
		String pre = "      ";
		String tail = getIntent().getStringExtra("msgBody");

		// Trimming first keeps leading and trailing newlines from turning into extra indented
		// empty lines.
		tail = tail.trim();
		// Example: "A\nB" becomes "A\n      B", and the prefix added next indents the first line
		// as well.
		tail = tail.replaceAll("\n", "\n" + pre);

		tail = pre + tail;
		txt.setText(tail);

	}

}
