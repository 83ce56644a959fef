/*
 * Long-press menu dialog for chat with up to four option rows. The content layout is set in the
 * constructor, so the linN methods find their views before show(). Each linN method makes its row
 * visible, sets its text and attaches the caller's click listener. showD then shows the dialog at
 * 82% of the screen width and closes it on the back key.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;

/**
 *<p>功能描述：聊天长按菜单dialog</p>
 */
public class ChatLongClickDialog extends Dialog {
	/**
	 * Gives the window manager used to read the screen width.
	 */
	private Activity activity;

	public ChatLongClickDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
		// Set here rather than in onCreate, so the row and title setters work before the dialog is
		// shown.
		setContentView(R.layout.chat_longclick_dialog_view);
	}

	/**
	 * A row keeps the layout's visibility until this is called, and a missing view or failed cast
	 * is caught and printed, stopping at the failing step.
	 */
	public void lin1Click(String txt, android.view.View.OnClickListener onClickListener) {
		try {
			((LinearLayout) findViewById(R.id.lin1)).setVisibility(View.VISIBLE);
			TextView txt1 = (TextView) findViewById(R.id.txt1);
			txt1.setText(txt);
			// The listener goes on the text view, not the whole row, so only the text area reacts
			// to taps.
			txt1.setOnClickListener(onClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void lin2Click(String txt, android.view.View.OnClickListener onClickListener) {
		try {
			((LinearLayout) findViewById(R.id.lin2)).setVisibility(View.VISIBLE);
			TextView txt2 = (TextView) findViewById(R.id.txt2);
			txt2.setText(txt);
			txt2.setOnClickListener(onClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void lin3Click(String txt, android.view.View.OnClickListener onClickListener) {
		try {
			((LinearLayout) findViewById(R.id.lin3)).setVisibility(View.VISIBLE);
			TextView txt3 = (TextView) findViewById(R.id.txt3);
			txt3.setText(txt);
			txt3.setOnClickListener(onClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void lin4Click(String txt, android.view.View.OnClickListener onClickListener) {
		try {
			((LinearLayout) findViewById(R.id.lin4)).setVisibility(View.VISIBLE);
			TextView txt4 = (TextView) findViewById(R.id.txt4);
			txt4.setText(txt);
			txt4.setOnClickListener(onClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showD() {
		// A touch outside the window closes the dialog.
		setCanceledOnTouchOutside(true);
		show();
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Only the width changes, so on a 720-pixel-wide screen it becomes 590 and the height
		// stays as laid out.
		p.width = (int) (d.getWidth() * 0.82); // 宽度为屏幕的82%
		getWindow().setAttributes(p); // 设置生效
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean state = false;
				// The back key dismisses and consumes the event, and other keys fall through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					state = true;
				}

				return state;
			}
		});
	}

	/**
	 * <p>
	 * 功能描述：修改标题
	 */
	public void setTitle(String title) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
	}

	/**
	 * 修改标题，并可选是否限制一行
	 * 
	 * @param title
	 *            标题
	 * @param singleLine
	 *            是否限制一行
	 */
	public void setTitle(String title , boolean singleLine) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_title)).setSingleLine(singleLine);
	}

}
