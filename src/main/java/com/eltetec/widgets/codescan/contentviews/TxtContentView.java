/*
 * Renders plain scan text as a vertical LinearLayout holding the text and a copy button, built in
 * code rather than inflated.
 */
package com.eltetec.widgets.codescan.contentviews;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;

/**
 * 扫描二维码之后的展现逻辑
 */
public class TxtContentView extends AbstractContentView {

	public TxtContentView(Activity activity,String result) {
		super(activity,result);
	}

	@Override
	public View viewCreate() {
		LinearLayout linearLayout = new LinearLayout(getEltetecApplication());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		//显示文本
		TextView textView = new TextView(getEltetecApplication());
		// One LayoutParams instance is shared by the text and the button: full width, wrapped
		// height, and a margin of 15 on every side converted by PxUtil.dip2px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int marg = PxUtil.dip2px(getEltetecApplication(), 15);
		params.setMargins(marg, marg, marg, marg);
		textView.setLayoutParams(params);
		// setPadding takes pixels, so this inner padding is 5 px regardless of screen density.
		textView.setPadding(5, 5, 5, 5);
		
		//复制按钮
		Button button = new Button(getEltetecApplication());
		button.setLayoutParams(params);
		button.setBackgroundResource(R.drawable.login_btn);
		
		textView.setText(getResult());
		button.setText("复 制");
		// Size is in scaled pixels, the TextView default unit.
		button.setTextSize(17);
		button.setTextColor(getEltetecApplication().getResources().getColor(R.color.white));
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager clipboardManager = (ClipboardManager) getEltetecApplication().getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the full text through the older text-only android.text.ClipboardManager
				// API.
				clipboardManager.setText(getResult());
				
				ToastUtil.showToast(getEltetecApplication(), 0, getEltetecApplication().getResources().getString(R.string.finish_clipboard));
			}
		});

		linearLayout.addView(textView);
		linearLayout.addView(button);
		return linearLayout;
	}


}
