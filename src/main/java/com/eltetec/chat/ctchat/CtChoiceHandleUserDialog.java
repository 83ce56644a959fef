/*
 * Full-screen dialog that picks one handling user and then submits the caller's JSON request, with
 * that user's id added, through Invoke to the command named by the request's "ctUrl" value.
 * onCreate runs during the first show(): with no candidates it submits at once without a user,
 * with one it preselects that user and submits, and with several it draws a checkbox list that the
 * confirm button submits from. A success reply whose "messages" yields an instance with an id is
 * parsed into a DoFunctionReturn, handed to the Successback and the dialog closes. Callers open it
 * through showD, which also sizes the window.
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

import com.eltetec.chat.ctchat.ctmodel.DoFunctionReturn;
import com.eltetec.chat.ctchat.ctmodel.HandleUser;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * 选择审批人
 */
public class CtChoiceHandleUserDialog extends Dialog {
	
	private Activity activity;
	private LinearLayout linearLayout;
	/**
	 * The chosen candidate, null until one is picked; rows compare against it by reference, so it
	 * must be an element of users.
	 */
	private HandleUser selectUsre = null;
	private Successback successback;
	/**
	 * Request body built by the caller; it must hold a "ctUrl" string, and when a user is selected
	 * a "params" object, which upload changes in place by adding "handleUser".
	 */
	private JSONObject parms;
	private List<HandleUser> users;
	
	public CtChoiceHandleUserDialog(Activity activity,JSONObject parmas,List<HandleUser> users,Successback successback) {
		super(activity,R.style.Transparent); 
		this.activity = activity;
		this.parms = parmas;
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
					// check shows a prompt toast and returns false while nothing is selected, so
					// no request is sent.
					if(check()){
						upload();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        // Only the several-candidates branch waits for the user; the other two branches submit
        // before the dialog has even been drawn.
        if(users == null || users.size() == 0){
        	upload();
        }else if(users.size() == 1){
        	selectUsre = users.get(0);
        	upload();
        }else{
        	createApprovalUsers();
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
	
	/**
	 * setCancelable(false) turns off the default back handling, but the key listener below still
	 * closes the dialog on back and consumes the key; the window size is set after show() because
	 * the window attributes apply to the shown window.
	 */
	public void showD(){
		setCancelable(false);
		show();
		WindowManager windowManager=activity.getWindowManager();
		Display display=windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		lp.width=display.getWidth();
		lp.height=display.getHeight();
		getWindow().setAttributes(lp);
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
	
	public interface Successback{
		public void success(DoFunctionReturn doFunctionReturn);
	}
	
	private void upload() {
		try{
			if(selectUsre != null){
				// Any exception here, such as a missing "params" or "ctUrl" key, is logged by the
				// outer catch and no request is sent.
				parms.getJSONObject("params").put("handleUser", selectUsre.getId());
			}
			Invoke execute = new Invoke(activity);
			execute.getEntCommandCall().jsonInvoke(CmdUrl.valueOf(parms.getString("ctUrl")), parms, new SuccessCallback<JSONObject>() {

				@Override
				public void onResult(JSONObject ret) {
					try{
						// A reply without a "success" flag throws, and the exception is only
						// printed.
						if(ret.getBoolean("success")) {
							// A successful reply without "messages" produces no toast and leaves
							// the dialog open.
							if(ret.has("messages")){
								DoFunctionReturn doFunctionReturn = new DoFunctionReturn();
								doFunctionReturn.fromJson(ret.getJSONObject("messages"));
								// An instance with no id is treated like a failed call: a failure
								// toast, no callback, and the dialog stays open.
								if(doFunctionReturn.getInstanceDto() == null || doFunctionReturn.getInstanceDto().getId() == null){
									ToastUtil.showFailToast(activity);
									return;
								}
								ToastUtil.showSuccessToast(activity);
								successback.success(doFunctionReturn);
								if(CtChoiceHandleUserDialog.this != null){
									dismiss();
								}
							}
						}else{
							ToastUtil.showFailToast(activity);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
				
			}, new FailureCallback() {

				@Override
				public void onFailure(Throwable e) {
					// On a transport failure only the error message is shown; the dialog stays
					// open, so the confirm button can send again.
					ToastUtil.showToast(activity, 0, e.getMessage());
				}

			});
		}catch(Exception e){
			Logger.e(e.getMessage(),e);
		}
	}
	
	/**
	 * Rebuilds every row on each click so exactly the clicked row shows as checked; for example,
	 * with three users, clicking the second sets selectUsre to it and redraws three rows with only
	 * the second checked, and clicking it again keeps it selected.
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
