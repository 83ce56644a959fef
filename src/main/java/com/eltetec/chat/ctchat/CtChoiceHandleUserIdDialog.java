/*
 * Full-screen picker that returns one HandleUser to the caller's Successback instead of sending
 * any request. onCreate runs during the first show(): it reports a sole candidate at once, or
 * draws a checkbox list for several from which the confirm button reports the selection and
 * closes. With a null or empty list no rows are drawn and confirm only shows the prompt toast.
 * Selection state lives in selectUsre and is compared by reference.
 */
package com.eltetec.chat.ctchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.ctchat.ctmodel.HandleUser;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;

import java.util.List;

/**
 * 选择审批人
 */
public class CtChoiceHandleUserIdDialog extends Dialog {
	
	private Activity activity;
	private LinearLayout linearLayout;
	/**
	 * Chosen candidate, null until a row is clicked or the single-user branch sets it.
	 */
	private HandleUser selectUsre = null;
	private Successback successback;
	private List<HandleUser> users;
	
	public CtChoiceHandleUserIdDialog(Activity activity,List<HandleUser> users,Successback successback) {
		super(activity,R.style.Transparent); 
		this.activity = activity; 
		this.users = users;
		this.successback = successback;
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_bpm_handle); 
        ((ImageView) this.findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        ((TextView)this.findViewById(R.id.syrenia_topview_title)).setText("选择处理人");
		TextView menuTextView = (TextView) this.findViewById(R.id.syrenia_topview_btnOk);
		  // 定义标题菜单文字
		menuTextView.setVisibility(View.VISIBLE);
		menuTextView.setText(activity.getResources().getString(R.string.apply_approval));
		menuTextView.setOnClickListener(new View.OnClickListener() {
		          // 响应菜单按钮点击事件
			@Override
			public void onClick(View v) {
				try{
					if(check()){
						// The callback runs before the dialog closes; if it throws, the exception
						// is printed and the dialog stays open.
						successback.success(selectUsre);
						dismisD();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        // A null or empty list leaves the layout empty, and confirm then has nothing to report.
        if(users != null && users.size() != 0){
        	if(users.size() == 1){
        		// A single candidate is reported from onCreate, so the caller's callback fires
        		// during show(); the dialog is not showing yet, so showD closes it after show().
        		selectUsre = users.get(0);
        		successback.success(users.get(0));
        		dismisD();
        	}else{
        		createApprovalUsers();
        	}
        }
	}
	
	private boolean check() {
		boolean b = false;
		if(selectUsre == null){
			ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.choice_approval_handle_user));
		}else{
			b = true;
		}
		return b;
	}
	
	public interface Successback{
		/**
		 * Receives the chosen user; with a single candidate this happens while show() is still
		 * running.
		 */
		public void success(HandleUser user);
	}

	/**
	 * Dismisses only while showing, so the single-user path and the confirm button can both call
	 * it without error; from onCreate it does nothing, as show() has not finished yet.
	 */
	private void dismisD(){
		if(this != null && this.isShowing()){
			dismiss();
		}
	}
	
	
	/**
	 * Callers must open the dialog through this rather than plain show(), because this is the only
	 * place that closes the single-candidate dialog once it is showing.
	 */
	public void showD(){
		setCancelable(false);
		show();
		if(users != null && users.size() == 1){
			dismisD();
		}
		WindowManager windowManager=activity.getWindowManager();
		Display display=windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		lp.width=display.getWidth();
		lp.height=display.getHeight();
		getWindow().setAttributes(lp);
		// Back closes the dialog without calling the Successback, even though setCancelable(false)
		// was set.
		setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean b = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					b = true;
				}
				return b;
			}
		});
	}
	
	/**
	 * Redraws all rows on each click so only the clicked row is checked; for example, with three
	 * users, clicking the third makes it selectUsre and rebuilds three rows with only the third
	 * checked.
	 */
	private void createApprovalUsers(){
		linearLayout.removeAllViews();
		for(final HandleUser user : users){
			LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.approval_user_item, null);
			TextView name = (TextView) lin.findViewById(R.id.name);
			name.setText(user.getName());
			CheckBox checkBox = (CheckBox) lin.findViewById(R.id.box);
			if(selectUsre != null && selectUsre == user){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectUsre = user;
					createApprovalUsers();
				}
			});
			linearLayout.addView(lin);
		}
	}
}
