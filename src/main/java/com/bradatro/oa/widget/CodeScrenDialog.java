/*
 * Displays the user's own QR code card: avatar, name, code image and account number, at 75% of the
 * screen width. setView fills every part at once from RosterService for the current user. The
 * setters then replace a single text or the code image. showD and setView can run in either order,
 * because the layout is already set in the constructor.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.interfaces.IOaInterface;

/**
 * 用来显示个人二维码的Dialog
 * 
 */
public class CodeScrenDialog extends Dialog implements IOaInterface {

	private Activity activity;

	public CodeScrenDialog(Activity activity) {
		super(activity, R.style.Transparent);
		this.activity = activity;
		setContentView(R.layout.code_scren_dialog_view);
		
	}

	public void showD() {

		setCanceledOnTouchOutside(true);

		show();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// On a 1080-pixel-wide display this gives (int)810.0 = 810 pixels.
		lp.width = (int) (display.getWidth() * 0.75);
		getWindow().setAttributes(lp);
		setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}
	
	public void setView(Bitmap bm)throws Exception {
		// IconLoader requests the avatar for the user's own IM number and places it in the icon
		// view.
		IconLoader.getInstace(activity).RequestIcon(activity, RosterService.newInstance(activity).getMyImNumber(),(ImageView) findViewById(R.id.icon));
		activity.getSharedPreferences("savepass", Activity.MODE_PRIVATE);
		((TextView) findViewById(R.id.name)).setText(RosterService.newInstance(getContext()).getMyName());
		((ImageView) findViewById(R.id.code_scren)).setImageBitmap(bm);
		((TextView) findViewById(R.id.imNumber)).setText("管信号 :" + RosterService.newInstance(getContext()).getMyImNumberForShow());
	}
	
	/**
	 * Overwrites the number line that setView fills, without the prefix setView adds.
	 */
	public void setImNumberText(String name){
		((TextView) findViewById(R.id.imNumber)).setText(name);
	}
	
	/**
	 * Writes to img_bottom_tv, a view that setView never touches.
	 */
	public void setNameText(String name){
		((TextView) findViewById(R.id.img_bottom_tv)).setText(name);
	}
	
	public void setImageBitmap(Bitmap bm){
		((ImageView)findViewById(R.id.code_scren)).setImageBitmap(bm);
	}

}
