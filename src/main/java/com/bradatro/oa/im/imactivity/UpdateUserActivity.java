/*
 * Edits one staff account received as a serialized SyreniaUser under "syreniaUser". The name and
 * sex can be changed and saved, and depending on the account state the account can be stopped or
 * deleted. onCreate builds the shared confirmation dialog before initView, because the stop and
 * delete handlers reuse it. The sex picker writes straight into syreniaUser, and updateUser reads
 * sex from there, so a change waits in that object until saved. Stop, delete and save each post
 * the user id through ServiceInvokers. On a reply with success true they set RESULT_OK with the
 * original intent and finish.
 */
package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imenum.SyreniaUserStateEnum;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.model.DropItem;
import com.bradatro.oa.model.SyreniaUser;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.DialogDropList;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateUserActivity extends BaseActivity {
	/**
	 * Public request code for callers that start this screen for a result.
	 */
	public static final  int UPDATEUSERACTIVITY=1003;
	private TextView txtSex;
	private EditText editName;
	private SyreniaUser syreniaUser;
	private CustomDialog dialogView;
	/**
	 * Holds the current picker so its item callback can dismiss it. A new dialog is built on each
	 * tap of the sex field.
	 */
	DialogDropList      dialogDropListMe;
	private View.OnClickListener dropListMeImp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<DropItem> mData = new ArrayList<DropItem>();
			DropItem d1 = new DropItem();
			d1.key = 0L;
			d1.value = "男";
			DropItem d2 = new DropItem();
			d2.key = 1L;
			d2.value = "女";
			mData.add(d1);
			mData.add(d2);
			DialogDropList.OnClickItem clickItem1 = new DialogDropList.OnClickItem() {
				public void getItem(DropItem dropItem) {
					dialogDropListMe.dismiss();
					// Key 0 sets SexEnum.Male and key 1 sets SexEnum.Female, matching the two
					// items built above. The chosen item's label is stored in sexName and shown.
					if (((Long) dropItem.key) == 0L) {
						syreniaUser.sex=SexEnum.Male;
					} else if (((Long) dropItem.key) == 1L) {
						syreniaUser.sex=SexEnum.Female;
					}
					syreniaUser.sexName=dropItem.value;
					txtSex.setText(dropItem.value);
				}
			};
			dialogDropListMe = new DialogDropList(UpdateUserActivity.this, mData, "选择性别", clickItem1);
			dialogDropListMe.showD();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aciticty_updateusers);
		// Without the extra the screen closes before any view reads syreniaUser.
		if(!getIntent().hasExtra("syreniaUser")){
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
			return;
		}
		syreniaUser=(SyreniaUser)getIntent().getSerializableExtra("syreniaUser");
		// The dialog must exist before initView, whose stop and delete listeners open it.
		initDialogView();
		initView();
	}

	/**
	 * One CustomDialog serves both the stop and the delete confirmation. Each opening click sets
	 * its title and replaces the sure and cancel listeners, so the sure button runs whichever
	 * action opened the dialog last.
	 */
	public void initDialogView(){
		dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("账户变更提示");
	}

	private void initView(){
		((ImageView)findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView)findViewById(R.id.syrenia_topview_title))
				.setText("修改员工账户");
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		editName=(EditText)findViewById(R.id.activity_updateuser_name);
		editName.setText(syreniaUser.name);

		txtSex = (TextView) findViewById(R.id.activity_updateuser_sex);
		txtSex.setText(syreniaUser.sexName);
		txtSex.setOnClickListener(dropListMeImp);

		((TextView)findViewById(R.id.activity_updateuser_job))
				.setText("职务:"+syreniaUser.jobName);
		((TextView)findViewById(R.id.activity_updateuser_org))
				.setText("部门:"+(TextUtils.isEmpty(syreniaUser.organizationName)?"":syreniaUser.organizationName));
		((TextView)findViewById(R.id.activity_updateuser_stop))
				.setText(new StringBuffer().append("停用")
						.append(syreniaUser.name).append("的账户"));
		((TextView)findViewById(R.id.activity_updateuser_stop))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogView.getTextTitle().setText(new StringBuffer().append("是否将 ")
								.append(syreniaUser.name).append(" 的账户停用?"));
						// With cancelable turned off, the confirmation has to be answered through
						// its buttons.
						dialogView.setCancelable(false);
						dialogView.showD();
						dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
								// handlerUser gets the service name and a label, and the label
								// starts the success or failure toast.
								handlerUser("stopUser",getResources().getString(R.string.stop_user));
							}
						});

						dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
					}
				});

		((TextView)findViewById(R.id.activity_deluser_stop))
				.setText(new StringBuffer().append("删除")
						.append(syreniaUser.name).append("的账户"));
		((TextView)findViewById(R.id.activity_deluser_stop))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogView.getTextTitle().setText(new StringBuffer().append("是否删除 ")
								.append(syreniaUser.name).append(" 的账户?"));
						dialogView.setCancelable(false);
						dialogView.showD();
						dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
								handlerUser("deleteUser",getResources().getString(R.string.delete_user));
							}
						});

						dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
					}
				});
		((Button)findViewById(R.id.activity_updateuser_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUser();
			}
		});

		// Buttons follow the state. NORMAL shows save and stop, WAITING shows save and delete, and
		// STOPPED hides all three. Any other state leaves the layout defaults.
		if(syreniaUser.state == SyreniaUserStateEnum.NORMAL){
			((Button)findViewById(R.id.activity_updateuser_ok)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.activity_deluser_stop)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.activity_updateuser_stop)).setVisibility(View.VISIBLE);
		}else if (syreniaUser.state == SyreniaUserStateEnum.WAITING){
			((Button)findViewById(R.id.activity_updateuser_ok)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.activity_deluser_stop)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.activity_updateuser_stop)).setVisibility(View.GONE);
		}else if (syreniaUser.state == SyreniaUserStateEnum.STOPPED){
			((Button)findViewById(R.id.activity_updateuser_ok)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.activity_deluser_stop)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.activity_updateuser_stop)).setVisibility(View.GONE);
		}


		// A stopped account also shows a separate notice view.
		if(syreniaUser.state == SyreniaUserStateEnum.STOPPED){
			((TextView)findViewById(R.id.activity_updateuser_stopuser)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * url is used as the service name for invoke, and no loading text is passed. waitMsg only
	 * builds the toasts, with "成功" added on success and "失败" on failure.
	 */
	private void handlerUser(String url,final String waitMsg){
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("id",syreniaUser.id);
			ServiceInvokers serviceInvokers=new ServiceInvokers();
			serviceInvokers.invoke(this, url, jsonObject, null, new SuccessCallback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject ret) {
					try {
						// A false or missing "success" shows no toast and keeps the screen open
						// with no result set.
						if(ret.has("success")&&ret.getBoolean("success")){
							ToastUtil.showToast(UpdateUserActivity.this, 0, waitMsg+"成功");
							UpdateUserActivity.this.setResult(RESULT_OK, UpdateUserActivity.this.getIntent());
							UpdateUserActivity.this.finish();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}, new FailureCallback() {
				@Override
				public void onFailure(Throwable e) {
					ToastUtil.showToast(UpdateUserActivity.this, 0, waitMsg+"失败");
					Log.d("Error",e.toString());
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void updateUser(){
		// The name is trimmed before the empty check and before sending. So "  abc  " is sent as
		// "abc", and input that is only spaces is refused.
		if(TextUtils.isEmpty(editName.getText().toString().trim())){
			ToastUtil.showToast(this, 0, "名称不能为空");
		}else{
			try{
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("id",syreniaUser.id);
				jsonObject.put("name",editName.getText().toString().trim());
				// The sex is sent as the enum's string form, so syreniaUser.sex must be set, either
				// from the loaded user or from the picker.
				jsonObject.put("sex",syreniaUser.sex.toString());
				ServiceInvokers serviceInvokers=new ServiceInvokers();
				// Handles replies like handlerUser: only success true sets RESULT_OK and closes. A
				// failed call toasts and keeps the edits on screen.
				serviceInvokers.invoke(this, "updateUser", jsonObject, null, new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						try {
							if(ret.has("success")&&ret.getBoolean("success")){
								ToastUtil.showToast(UpdateUserActivity.this, 0, getResources().getString(R.string.update_user_success));
								UpdateUserActivity.this.setResult(RESULT_OK, UpdateUserActivity.this.getIntent());
								UpdateUserActivity.this.finish();
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showToast(UpdateUserActivity.this, 0, getResources().getString(R.string.update_user_fail));
						Log.d("Error",e.toString());
					}
				});
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}

}
