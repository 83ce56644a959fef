/*
 * Shows toasts through one shared Toast object, so a new message replaces the text of the current
 * one instead of stacking. Each show cancels any pending dismissal and schedules a new one 5000 ms
 * later, so the last message always stays up for the full period. The Handler is created when the
 * class loads, so it runs on that thread's looper.
 */
package com.bradatro.oa.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradatro.oa.R;

public class ToastUtil {
	
	/**
	 * Created with the context of the first call and reused afterwards; later calls only change
	 * its text.
	 */
	private static Toast mToast;
    private static Handler mhandler=new Handler();
    private static Runnable r=new Runnable() {
        public void run() {
            mToast.cancel();
        }
    };

    /**
     * 自定义Toast
     *
     * @param context  上下文
     * @param duration 时长(未使用,固定为 Toast.LENGTH_LONG)
     * @param text     文本内容
     */
    public static void showToast(Context context, int duration, String text) {
        try {
        	// Removing the earlier cancel first stops an old timer from dismissing the new message
        	// early.
        	mhandler.removeCallbacks(r);
            if (mToast != null) {
                mToast.setText(text);
            }else {
                mToast = Toast.makeText(context, text,  Toast.LENGTH_LONG);
            }
            mhandler.postDelayed(r, 5000);
            mToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        
    }
    
    /**
     * Shows the throwable's message, or the generic failure text when the throwable is null or has
     * an empty message.
     */
    public static void showToast(Context context,Throwable throwable) {
        try {
        	mhandler.removeCallbacks(r);
            if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            	if(mToast != null){
            		mToast.setText(throwable.getMessage());
            	}
            	else{
            		mToast = Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_LONG);
            	}
            }
            else{
            	// The fallback call itself shows the toast and schedules the cancel; the lines
            	// after it then show it again and reset the same 5000 ms timer.
            	showToast(context,0,context.getResources().getString(R.string.toast_hand_fail));
            }
            mhandler.postDelayed(r, 5000);
            mToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    
    /**
     * Shows the generic failure text using the same shared toast and 5000 ms dismissal.
     */
    public static void showFailToast(Context context){
    	showToast(context,0,context.getResources().getString(R.string.toast_hand_fail));
    }
    
    public static void showSuccessToast(Context context){
    	showToast(context, 0, context.getResources().getString(R.string.handler_success));
    }

}
