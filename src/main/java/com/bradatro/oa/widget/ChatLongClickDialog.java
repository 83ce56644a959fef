/*
 * Long-press menu dialog with up to four rows that stay hidden until a caller fills them. Each
 * linNClick call shows its row, sets the label and attaches the caller's listener. The rows do not
 * close the dialog themselves, so a listener that should close it must dismiss it. showD displays
 * the dialog at 82% of the screen width, closable by an outside touch or the back key. setTitle
 * writes the header text.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;

public class ChatLongClickDialog extends Dialog{
	private Activity activity;
		
		
	/**
	 * issave is passed to Dialog as the theme resource id.
	 */
	public ChatLongClickDialog(Activity activity,int issave) {		
		 super(activity, issave);
		 this.activity = activity;
		 setContentView(R.layout.chat_longclick_dialog_view);
	}
	
	/**
	 * If the layout lacks one of these views, the exception is caught and printed and that row
	 * stays out.
	 */
	public void lin1Click(String txt,View.OnClickListener onClickListener) {
		try{
			LinearLayout lin1 = (LinearLayout)findViewById(R.id.lin1);
			lin1.setVisibility(View.VISIBLE);
			TextView txt1 = (TextView)findViewById(R.id.txt1);
			txt1.setText(txt);
			txt1.setOnClickListener(onClickListener);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void lin2Click(String txt,View.OnClickListener onClickListener) {
		try{
		LinearLayout lin2 = (LinearLayout)findViewById(R.id.lin2);
		lin2.setVisibility(View.VISIBLE);
		TextView txt2 = (TextView)findViewById(R.id.txt2);
		txt2.setText(txt);
		txt2.setOnClickListener(onClickListener);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void lin3Click(String txt,View.OnClickListener onClickListener) {
		try{
		 LinearLayout lin3 = (LinearLayout)findViewById(R.id.lin3);
		 lin3.setVisibility(View.VISIBLE);
		 TextView txt3 = (TextView)findViewById(R.id.txt3);
		 txt3.setText(txt);
		 txt3.setOnClickListener(onClickListener);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void lin4Click(String txt,View.OnClickListener onClickListener) {
		try{
		LinearLayout lin4 = (LinearLayout)findViewById(R.id.lin4);
		lin4.setVisibility(View.VISIBLE);
		TextView txt4 = (TextView)findViewById(R.id.txt4);
		txt4.setText(txt);
		txt4.setOnClickListener(onClickListener);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The width is applied after show(). On a 720-pixel-wide display the dialog becomes (int)590.4
	 * = 590 pixels.
	 */
	public  void showD() {
		setCanceledOnTouchOutside(true);
		show();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();	
		lp.width = (int) (display.getWidth() * 0.82);
		getWindow().setAttributes(lp);
		setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}
	
	
/**
 * A String argument selects this overload over Dialog's setTitle(CharSequence), so the text goes
 * into dialog_title in the content layout, not the window title.
 */
public void setTitle(String title){
		
		TextView txt = (TextView)findViewById(R.id.dialog_title);
		txt.setText(title);
	}
}
