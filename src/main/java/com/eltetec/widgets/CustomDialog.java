/*
 * Confirm dialog with a title, a message and two buttons, built in two ways. The layout-and-style
 * constructor only binds the views and leaves the listeners to the caller through the getters. The
 * four-argument constructor also fills the texts and wires the sure button to run the caller's
 * listener and then dismiss, and the cancel button to dismiss. showD shows the dialog and sets its
 * width as a fraction of the screen.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.res.R;

public class CustomDialog extends Dialog{
		/**
		 * Message text view, bound to the dialog_text id.
		 */
		private TextView textTitle;
		private Button btnSure;
		private Button btnCancel;
		/**
		 * showD reads the window manager from it, and only the two Activity constructors set it.
		 */
		private Activity activity;
		/**
		 * @return textTitle
		 */
		public TextView getTextTitle() {
			return textTitle;
		}

		/**
		 * @param textTitle 要设置的 textTitle
		 */
		public void setTextTitle(TextView textTitle) {
			// Replaces only the stored reference, and the view on screen is not changed.
			this.textTitle = textTitle;
		}

		/**
		 * @return btnSure
		 */
		public Button getBtnSure() {
			return btnSure;
		}

		/**
		 * @param btnSure 要设置的 btnSure
		 */
		public void setBtnSure(Button btnSure) {
			this.btnSure = btnSure;
		}

		/**
		 * @return btnCancel
		 */
		public Button getBtnCancel() {
			return btnCancel;
		}

		/**
		 * @param btnCancel 要设置的 btnCancel
		 */
		public void setBtnCancel(Button btnCancel) {
			this.btnCancel = btnCancel;
		}

		public CustomDialog(Context context) {
			super(context);
		}

		public CustomDialog(Context context, int theme) {
			super(context, theme);
		}

		protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		/**
		 * The layout needs the dialog_text, dialog_sure and dialog_cancel ids, or those fields
		 * stay null.
		 */
		public CustomDialog(Activity activity, int layout, int style) {
			super(activity, style);
		    setContentView(layout);
		    this.activity = activity;
		    textTitle = (TextView) findViewById(R.id.dialog_text);
    		btnSure = (Button) findViewById(R.id.dialog_sure);
    		btnCancel = (Button) findViewById(R.id.dialog_cancel);
		}
		
		/**
		 * @param btnTitle 标题
		 * @param textTitle 内容文字
		 * @param onClickListener 确定按钮的点击事件
		 */
		public CustomDialog(Activity activity ,String btnTitle , String textTitle , final View.OnClickListener onClickListener) {
			super(activity, R.style.Transparent);
			this.activity = activity;
			setCanceledOnTouchOutside(true);
			setContentView(R.layout.dialog_view);
			
			this.textTitle = (TextView) findViewById(R.id.dialog_text);
    		btnSure = (Button) findViewById(R.id.dialog_sure);
    		btnCancel = (Button) findViewById(R.id.dialog_cancel);
    		// btnTitle goes to the dialog_title view through setTitle(String).
    		setTitle(btnTitle);
    		this.textTitle.setText(textTitle);
    		btnSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The caller's listener gets the sure button as its view, and then the dialog
					// closes.
					onClickListener.onClick(btnSure);
					dismiss();
				}
			});
    		
    		btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
				
		}
		
		/**
		 * <p>功能描述：修改标题</p>
		 */
		public void setTitle(String title) {
			((TextView) findViewById(R.id.dialog_title)).setText(title);
		}
		
	
		public void showD(float width) {
			try {
				setCancelable(true);
				// show() comes first, so the window attributes edited below belong to the live
				// window.
				show();
				WindowManager m = activity.getWindowManager();
				Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
				android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
				// Example: width 0.82 on a 1080-pixel screen gives 885, and the height is left
				// unchanged.
				p.width = (int) (d.getWidth() * width);    //按比例设置宽度
				getWindow().setAttributes(p);     //设置生效
		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void showD() {
			// Uses a default of 82% of the screen width.
			showD(0.82f);
		}

}
