/*
 * Shows a notice screen whose text comes from the "msgBody" intent extra, indented by six spaces
 * at the start of every line. A missing or empty extra calls finish() before initView.
 */
package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;

public class NewRegisterActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_register_user);
		try 
		{
			if (!this.getIntent().hasExtra("msgBody") || TextUtils.isEmpty(this.getIntent().getStringExtra("msgBody"))) {
				finish();
			}
			initView();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void initView() throws Exception
	{
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.syrenia_warm_notice));
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		// Each line break gains six spaces and so does the start, so " a\nb " trims to "a\nb" and
		// becomes "      a\n      b".
		String msgBody = "      ";
		String info = this.getIntent().getStringExtra("msgBody");
		info = info.trim();
		info = info.replaceAll("\n", "\n" + msgBody);
		info = msgBody + info;
		((TextView) findViewById(R.id.txt)).setText(info);
	}

}
