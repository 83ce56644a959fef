/*
 * Shows a prompt screen with the text from the "title" extra and a button that opens the notice
 * chat list and closes this screen.
 */
package com.eltetec.chat.noticechat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

public class NoticeDialog extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_un_confirm);
		initTopView("提示");
		((TextView)findViewById(R.id.text)).setText(getIntent().getStringExtra("title"));
		Button button = (Button)findViewById(R.id.btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() after startActivity takes this prompt off the back stack, so Back from
				// the list does not return to it.
				startActivity(new Intent(NoticeDialog.this, NoticeRecentChatListActivity.class));
				finish();
			}
		});
	}
}
