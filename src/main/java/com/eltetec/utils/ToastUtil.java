/*
 * Shows toasts through one shared Toast object, replacing its text when a toast already exists.
 * Each call cancels any pending hide task and schedules a fresh one, so the toast is cancelled
 * 5000 ms after the latest call. The error overloads display the exception message, or fall back
 * to a string resource when the message is null or empty. Exceptions raised while showing are
 * caught and printed.
 */
package com.eltetec.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.eltetec.res.R;

public class ToastUtil {

	private static Toast mToast;
	/**
	 * Created when the class loads, so it posts to the looper of the thread that first touches
	 * ToastUtil.
	 */
	private static Handler mhandler = new Handler();
	private static Runnable r = new Runnable() {
	    public void run() {
	        mToast.cancel(); 
	    }
	};
	
	public static void showToast(Context context, int duration, String message) {
		try {
			// Removing the pending hide first restarts the 5-second window. Two calls 3 s apart
			// keep the toast until 8 s.
			mhandler.removeCallbacks(r);
			if(mToast != null) {
				mToast.setText(message);
			}else {
				// Toast.LENGTH_LONG is always used, whatever duration is passed.
				mToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			}
			mhandler.postDelayed(r, 5000);
			mToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void showToast(Context context, String message) {
		
		showToast(context, Toast.LENGTH_SHORT, message);
	}
	
	public static void showToast(Context context, Throwable e) {
		
		try {
			mhandler.removeCallbacks(r);
			if(e != null && !TextUtils.isEmpty(e.getMessage())) {
				if(mToast != null) {
					mToast.setText(e.getMessage());
				}else {
					mToast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
				}
			}else {
				// A null exception or empty message shows the generic failure string through the
				// first overload.
				showToast(context, Toast.LENGTH_SHORT, context.getResources().getString(R.string.toast_hand_fail));
			}
			mhandler.postDelayed(r, 5000);
			mToast.show();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
	}
	
	public static void showToast(Context context, String strings, Throwable e) {
		
		try {
			mhandler.removeCallbacks(r);
			if(e != null && !TextUtils.isEmpty(e.getMessage())) {
				if(mToast != null) {
					// The prefix is joined with no separator. "Upload failed: " plus "timeout"
					// shows "Upload failed: timeout".
					mToast.setText(strings + e.getMessage());
				}else {
					mToast = Toast.makeText(context, strings + e.getMessage(), Toast.LENGTH_LONG);
				}
			}else {
				// Without a usable exception message, only the prefix text is shown.
				showToast(context, Toast.LENGTH_SHORT, strings);
			}
			mhandler.postDelayed(r, 5000);
			mToast.show();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
	}
	
	public static void showFailToast(Context context) {
		
		showToast(context, Toast.LENGTH_SHORT, context.getResources().getString(R.string.toast_hand_fail));
	}
	
	public static void showSuccessToast(Context context) {
		
		showToast(context, Toast.LENGTH_SHORT, context.getResources().getString(R.string.handler_success));
	}
	
}
