/*
 * Shows a company invitation built from intent extras (companyID, companyName, companyComment,
 * msgID) and lets the user accept or refuse it. Both buttons read the user's IM number from
 * RosterService and pass it, with the company ID held in account, to processInvite, which posts a
 * processCompanyInvite request to the accounts service. On success, a refusal toasts, removes the
 * invite message and finishes with RESULT_OK. An acceptance first shows a dialog that cannot be
 * dismissed, and its confirm button does the same removal and finish. A failed request logs and
 * toasts and leaves the screen open for another try.
 */
package com.bradatro.oa.im.imactivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInviteActivity extends BaseActivity{

	public static final int COMPANY_INVITE=10001;
	/**
	 * Company ID taken from the companyID extra; every processInvite call sends it as accountId.
	 */
	private String account=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_invite);
		initView();
		// A missing or empty companyID extra shows a failure toast and finishes the activity.
		if(!getIntent().hasExtra("companyID")||TextUtils.isEmpty(getIntent().getStringExtra("companyID"))){
			ToastUtil.showToast(CompanyInviteActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		account=getIntent().getStringExtra("companyID");
	}
	
	/**
	 * 邀请处理
	 * @param userId
	 * @param accountId
	 * @param accept
	 */
	private void processInvite(String userId,String accountId,final boolean accept)
	{
		// Builds the request body {userId, accountId, accept}; a JSONException is only printed,
		// and the request is still sent with whatever fields were already put.
		ServiceInvokers serviceInvokers=new ServiceInvokers();
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("accountId", accountId);
			obj.put("accept", accept);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// accept is final so the success callback can branch on it after the asynchronous reply
		// arrives.
		serviceInvokers.invoke(this, "processCompanyInvite", "accounts", obj, 
				getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						try {
				 			// Accepting defers message removal and finishing to the dialog's
				 			// confirm button, while refusing does both at once.
				 			if(accept)
				 			{	
				 				initDialogView();						
				 			}else
				 			{			 				
				 				ToastUtil.showToast(CompanyInviteActivity.this, 0, getResources().getString(R.string.refuse_invite_success));
				 				// Removes the invite message named by the msgID extra before
				 				// reporting RESULT_OK to the caller.
				 				MessageService.newMessageService(CompanyInviteActivity.this).removeMessage(getIntent().getStringExtra("msgID"));
				 				setResult(RESULT_OK);
				 				finish();
				 			}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						Log.d("syrenia_log", e.getMessage(), e);
						ToastUtil.showToast(CompanyInviteActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
					}
				});
	}
	
	/**
	 * Shows the acceptance dialog naming the companyName extra. The back key, outside touches and
	 * cancel are all blocked and the cancel button is hidden, so the confirm button is the only
	 * way out.
	 */
	public void initDialogView()
	{
		final CustomDialog dialogView=new CustomDialog(CompanyInviteActivity.this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(false);
		dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes KEYCODE_BACK so the back key cannot close the dialog;
				// every other key returns false and is handled normally.
				if(keyCode==KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		dialogView.setTitle("恭喜您");
		dialogView.getTextTitle().setText("您已经加入:"+getIntent().getStringExtra("companyName"));
		dialogView.setCancelable(false);
		dialogView.showD();
		// Confirm dismisses the dialog, removes the msgID message, sets RESULT_OK and finishes,
		// with any exception only printed.
		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dialogView.dismiss();
					MessageService.newMessageService(CompanyInviteActivity.this).removeMessage(getIntent().getStringExtra("msgID"));
					setResult(RESULT_OK);
		 			finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialogView.getBtnCancel().setVisibility(View.GONE);
	}
	
	/**
	 * Fills the header and company fields from intent extras and wires the back, accept and refuse
	 * controls. It runs before onCreate checks companyID, so the views are set up even when the
	 * activity then finishes.
	 */
	private void initView()
	{
		TextView top_title=(TextView) findViewById(R.id.syrenia_topview_title);
		top_title.setText(getResources().getString(R.string.company_invite));
		TextView btnOk=(TextView) findViewById(R.id.syrenia_topview_btnOk);
		btnOk.setVisibility(View.GONE);
		ImageView back=(ImageView) findViewById(R.id.syrenia_topview_backimg);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView company_name=(TextView) findViewById(R.id.company_name);
		company_name.setText(getIntent().getStringExtra("companyName"));
		TextView company_remark=(TextView) findViewById(R.id.company_remark);
		company_remark.setText(getIntent().getStringExtra("companyComment"));
		Button accept=(Button) findViewById(R.id.accept);
		accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The user's own IM number is fetched at click time and sent as userId.
				RosterService rosterService=RosterService.newInstance(CompanyInviteActivity.this);
				String myImNumber=	rosterService.getMyImNumber();
				processInvite(myImNumber, account, true);
			}
		});
		Button refuse_invite=(Button) findViewById(R.id.refuse_invite);
		refuse_invite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RosterService rosterService=RosterService.newInstance(CompanyInviteActivity.this);
				String myImNumber=	rosterService.getMyImNumber();
				processInvite(myImNumber, account, false);
			}
		});
	}
}
