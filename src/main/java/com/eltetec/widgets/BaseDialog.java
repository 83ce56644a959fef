/*
 * Abstract dialog base that builds its content lazily and sizes its window as a fraction of the
 * screen. Subclasses supply createView(), which runs from onCreate during the first show(), so
 * their views exist only from then on. Each showD variant calls show() before it reads and edits
 * the window's layout params, then applies them with setAttributes. Most variants also add a key
 * listener that closes the dialog on the back key.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.eltetec.res.R;

/**
 *<p>功能描述：封装简单的dialog显示效果</p>
 */
public abstract class BaseDialog extends Dialog {

	/**
	 * Kept as an Activity so the window service can be fetched from it when sizing.
	 */
	protected Activity context;

	public BaseDialog(Activity context) {
		super(context, R.style.Transparent);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses set their content here, and onCreate runs during the first show() rather than
		// in the constructor.
		createView();
	}

	public void showD() {
		// Uses 80% of the screen width, and a height of 0 leaves the window's own height as it is.
		showD(0.8, 0);
	}

	/**
	 * 
	 * @param width
	 *            占屏幕宽度的比例，不大于0则不改变
	 * @param height
	 *            占屏幕高度的比例，不大于0则不改变
	 * @param IsOutTouchCancel
	 *            是否可取消及点击外部关闭
	 */
	public void showD(double width, double height, boolean IsOutTouchCancel) {

		// One flag sets both back-key cancelling and cancelling by an outside touch.
		setCancelable(IsOutTouchCancel);
		setCanceledOnTouchOutside(IsOutTouchCancel);
		show();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		if (width > 0) {
			// Example: a 1080-pixel-wide display at 0.9 gives 972, and the cast drops any
			// fraction.
			p.width = (int) (d.getWidth() * width); // 按比例设置宽度
		}
		if (height > 0) {
			p.height = (int) (d.getHeight() * height);
		}
		getWindow().setAttributes(p); // 设置生效
	}

	/***
	 * <p>
	 * 功能描述：以屏幕90%宽度显示，可按返回键关闭
	 */
	public void showN() {
		// Uses 90% of the width, keeps the height, and adds the back-key listener.
		showDCancelable(0.9, 0);
	}

	/***
	 * <p>
	 * 功能描述：全屏显示
	 */
	public void showInFullScreen() {
		showD(1, 1);
	}
	
	public void showViewPage(int maxLine) {// 每行占屏幕高度的16%
		// Example: maxLine 3 gives 0.48 of the screen height, while maxLine 7 gives 1.12, taller
		// than the screen.
		showD(0.9, 0.16 * maxLine);
	}
	
	/**
	 * 
	 * <p/>
	 * 功能描述：按比例显示dialog，可按返回键关闭
	 */
	public void showD(double width, double height) {

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		show();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		if (width > 0) {
			p.width = (int) (d.getWidth() * width); // 按比例设置宽度
		}
		if (height > 0) {
			p.height = (int) (d.getHeight() * height);
		}
		getWindow().setAttributes(p); // 设置生效
		// The back key dismisses the dialog and consumes the event, and any other key returns
		// false so normal handling goes on.
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
				boolean state=false;
				if(keyCode == KeyEvent.KEYCODE_BACK) { 

					dismiss();
				    state=true;
			    } 
				
				return state;
			}
			
		});
		
		
	}
	

	/**
	 * 
	 * <p/>
	 * 功能描述：按比例显示dialog，可按返回键关闭
	 */
	public void showDCancelable(double width, double height) {

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		show();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		if (width > 0) {
			p.width = (int) (d.getWidth() * width); // 按比例设置宽度
		}
		if (height > 0) {
			p.height = (int) (d.getHeight() * height);
		}
		getWindow().setAttributes(p); // 设置生效
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
				boolean state=false;
				if(keyCode == KeyEvent.KEYCODE_BACK) { 

					dismiss();
				    state=true;
			    } 
				
				return state;
			}
			
		});
		
		
	}
	
	/**
	 * 
	 * <p/>
	 * 功能描述：dialog正在显示时使其消失
	 */
	public void dismissD() {
		if (this != null && this.isShowing()) {
			dismiss();
		}
	}

	/**
	 * Must call setContentView and wire the views, and it is called once from onCreate.
	 */
	protected abstract void createView();

}
