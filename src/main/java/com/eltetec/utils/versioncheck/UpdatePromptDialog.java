/*
 * A two-button prompt that shows a title and a content text and reports the user's choice through
 * OnClick. The invoke button passes true and the cancel button passes false, and both dismiss the
 * dialog. showD makes the dialog non-cancelable, sizes its window relative to the display and
 * swallows the back key, so a button press is the only way to close it.
 */
package com.eltetec.utils.versioncheck;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.BaseDialog;

public class UpdatePromptDialog extends BaseDialog {
	private OnClick onClick;
	private String title,content;
	
	public UpdatePromptDialog(Activity context,String title,String content,OnClick c) {
		super(context);
		this.title = title;
		this.content = content;
		onClick = c;
	}
	
	@Override
	protected void createView() {
		setContentView(R.layout.update_prompt_dialog_view);
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.content)).setText(content);

		findViewById(R.id.invoke).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onClick.update(true);
				dismissD();
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onClick.update(false);
				dismissD();
			}
		});
	}
	
	@Override
	public void showD(double widthScale,double heightScale){
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		show();
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay(); 
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A scale of zero or less leaves that dimension as the layout sets it; for example, 0.8 on
		// a 1080-pixel-wide display gives 864.
		if(widthScale > 00){
			lp.width = (int)(display.getWidth() * widthScale);
		}
		
		if(heightScale > 00){
			lp.height = (int)(display.getHeight() * heightScale);
		}
		
		// The sizes are applied after show(), once the window and its attributes exist.
		getWindow().setAttributes(lp);
		setOnKeyListener(new OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the back key keeps the dialog open until a button is pressed.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
	}

	public static interface OnClick{
		public void update(boolean b);
	}
}
