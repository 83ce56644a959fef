/*
 * Offers actions for one phone number: copy, call, send SMS and add to contacts. The constructor
 * puts the number in the title. showD then displays the dialog, sizes it, wires the back key and
 * runs setView, which decides which rows show and binds their clicks. Each action runs only when
 * the number is non-empty, and each click then closes the dialog through closeDialog. The SMS row
 * appears only for numbers that isSms accepts, while the copy, call and contact rows are always
 * shown.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.util.ContactUtil;
import com.bradatro.oa.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用来显示首页通讯录电话Diaog
 * 
 */
public class CallPhoneDialog extends Dialog{
	private Activity activity;
	private String number;
	private String name;

	public CallPhoneDialog(Activity activity,String number,String name) {
		super(activity, R.style.Transparent);
		this.activity = activity;
		this.number = number;
		// An empty or null name becomes "" so the contact helpers always receive a string.
		if(TextUtils.isEmpty(name)) {
			name = "";
		}
		this.name = name;
		setContentView(R.layout.call);
		TextView txt = (TextView)findViewById(R.id.dialog_title);
		txt.setText(number);
	}
	
	public  void showD() {
		try {
		setCanceledOnTouchOutside(true);
		// show() comes before the window attributes are read, and the width is then set to 82% of
		// the display. On a 1080-pixel-wide screen that is (int)885.6 = 885 pixels.
		show();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
	
		lp.width = (int) (display.getWidth() * 0.82);
		getWindow().setAttributes(lp);
		// The back key dismisses and is consumed. Other keys fall through to default handling.
		setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		setView();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setView() throws Exception{
		LinearLayout lin1 = (LinearLayout)findViewById(R.id.lin1);
		LinearLayout lin2 = (LinearLayout)findViewById(R.id.lin2);
		LinearLayout lin3 = (LinearLayout)findViewById(R.id.lin3);
		LinearLayout lin4 = (LinearLayout)findViewById(R.id.lin4);
		lin4.setVisibility(View.VISIBLE);
		 /*
         * 复制
         */
        TextView txt4 = (TextView) findViewById(R.id.txt4);
        txt4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (!TextUtils.isEmpty(number)) {
                    	copyText(number);
                        ToastUtil.showToast(getContext(), 2, "复制成功");
                    }
                    closeDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		//手机号码显示短信
		if(isSms(number)) {
			lin2.setVisibility(View.VISIBLE);
			TextView txt2 = (TextView)findViewById(R.id.txt2);
			txt2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						if(!TextUtils.isEmpty(number)) {
							sendSms();
						}
						closeDialog();
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else {
			lin2.setVisibility(View.GONE);
		}
		//所有号码都拨打电话
		lin1.setVisibility(View.VISIBLE);
		TextView txt1 = (TextView)findViewById(R.id.txt1);
		txt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					if(!TextUtils.isEmpty(number)) {
						callPhone();
					}
					closeDialog();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		lin3.setVisibility(View.VISIBLE);
		TextView txt3 = (TextView)findViewById(R.id.txt3);
		txt3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					if(!TextUtils.isEmpty(number)) {
						checkOutContact();
					}
					closeDialog();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@SuppressWarnings("deprecation")
	private void copyText(String number) {
		ClipboardManager cmb = (ClipboardManager) getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(number);
	}
	/**
     * 添加通讯录
     * @throws Exception
     */
    public  void checkOutContact() throws Exception {
    	
    	// checkContact is asked first with name and number. When it returns true, only a notice
    	// toast is shown and nothing is added.
    	if (ContactUtil.checkContact(activity, name,number)) {
    		 ToastUtil.showToast(activity, 0, activity.getResources()
                     .getString(R.string.toast_checkContact));
		}else {
			// Only name and number are passed; the other three fields are empty strings.
			boolean isChecked = ContactUtil.addContact(activity, name, "", number, "",
                    "");
             if (isChecked) {
                 ToastUtil.showToast(activity, 0, activity.getResources()
                         .getString(R.string.toast_exportcontact_success));
             } else {
                 ToastUtil.showToast(activity, 0, activity.getResources()
                         .getString(R.string.toast_exportcontact_fail));
             }
		}
     }
	/**
     * 拨打电话
     * 
     * @throws Exception
     */
    public void callPhone() throws Exception {
        // The dial action opens the dialer with the number filled in rather than placing the call
        // itself.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    
    /**
     * 调系统发短信
     * 
     * @throws Exception
     */
    public void sendSms() throws Exception {
		Intent sendIntent = new Intent(
				"android.intent.action.SENDTO", Uri.parse("smsto:" + number));
		activity.startActivity(sendIntent);
	}
    
    /**
     * Accepts two forms, and matches() requires the whole string to fit one of them. The first is
     * a 0 plus 2–3 digits, then 7–10 digits with or without a hyphen, as in "0755-1234567" or
     * "07551234567". The second is eleven digits starting with 1.
     */
    public static boolean isPhone(String phonenumber) throws Exception{
		 String phone = "0\\d{2,3}-\\d{7,10}|1[0-9]{10}|0\\d{2,3}\\d{7,10}";   
			Pattern p = Pattern.compile(phone);
			Matcher m = p.matcher(phonenumber); 
		    return m.matches();
	}
    
    /**
     * Only the eleven-digit form starting with 1 counts, so a hyphen, space or leading + makes the
     * SMS row disappear.
     */
    public static boolean isSms(String phonenumber) throws Exception{
		 String phone = "1[0-9]{10}";   
			Pattern p = Pattern.compile(phone);
			Matcher m = p.matcher(phonenumber); 
		    return m.matches();
	}
    
    /**
     * 关闭自定义Dialog
     * @throws Exception
     */
    public void closeDialog() throws Exception{
        // The isShowing check makes dismiss run only while the dialog is visible.
        if (this != null && this.isShowing()) {
            dismiss();
        }
    }
	
}
