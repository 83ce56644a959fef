/*
 * Dialog that shows a bitmap together with the current user's avatar, name and number. The content
 * is set in the constructor. setView reads the user's details from the application object,
 * requests the avatar through its icon loader and places the bitmap. showD displays the dialog at
 * 75% of the screen width and closes it on an outside touch or the back key.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.OpenUrlUtil;

/***
 * <p>功能描述：显示二维码对话框</p>
 */
public class CodeScrenDialog extends Dialog {

	private Activity activity;

	public CodeScrenDialog(Activity activity) {
		super(activity, R.style.Transparent);
		this.activity = activity;
		// Set in the constructor, so the setters below can find views before showD.
		setContentView(R.layout.code_scren_dialog_view);
	}

	public void showD() {
		setCanceledOnTouchOutside(true);
		show();
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// Example: a 1080-pixel width gives 810, and the height is not changed.
		p.width = (int) (d.getWidth() * 0.75); // 宽度为屏幕的75%
		getWindow().setAttributes(p); // 设置生效
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean state = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					state = true;
				}
				return state;
			}
		});
	}

	/**
	 * Casts the application context to the app's Application subclass, and callers must handle the
	 * declared Exception.
	 */
	public void setView(Bitmap bitmap) throws Exception {

		EltetecApplication app = (EltetecApplication) getContext()
				.getApplicationContext();
		// The avatar is requested by the user's own number, and the loader puts it into the icon
		// view.
		app.getIconService()
				.getIconLoader()
				.requestIcon(app.getContactService().getMyImNumber(),
						((ImageView) findViewById(R.id.icon)));
		((TextView) findViewById(R.id.name)).setText(app.getContactService()
				.getMyName());
		((ImageView) findViewById(R.id.code_scren)).setImageBitmap(bitmap);
		((TextView) findViewById(R.id.imNumber)).setText("管信号 :"
				+ app.getContactService().getMyImNumberForShow());
	}

	/**
	 * Overwrites the number text that setView writes, fixed label prefix included.
	 */
	public void setImNumberText(String str) {
		((TextView) findViewById(R.id.imNumber)).setText(str);
	}

	/**
	 * Writes to img_bottom_tv, not to the name view that setView fills.
	 */
	public void setNameText(String str) {
		((TextView) findViewById(R.id.img_bottom_tv)).setText(str);
	}
	
	/**
	 * <p>功能描述：显示第二行的提示文字</p>
	 * @param str 显示的文字
	 */
	public void setDescText(final String str){
		// The view is made visible only here, so the second line appears only after this call.
		TextView imgTvDesc = (TextView) findViewById(R.id.img_bottom_tv_desc);
		imgTvDesc.setVisibility(View.VISIBLE);
		imgTvDesc.setText(str);
		imgTvDesc.setTextColor(activity.getResources().getColor(R.color.record_time_blue));
		// setFlags replaces all paint flags with the underline flag, so anti-aliasing is turned
		// back on on the next line.
		imgTvDesc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		imgTvDesc.getPaint().setAntiAlias(true);
		imgTvDesc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A tap opens the same text that is shown, and str is final so the listener can
				// capture it.
				new OpenUrlUtil(activity, str).directOpen();
			}
		});
	}

	/**
	 * Replaces only the image and leaves the name and number as they are.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		((ImageView) findViewById(R.id.code_scren)).setImageBitmap(bitmap);
	}
}
