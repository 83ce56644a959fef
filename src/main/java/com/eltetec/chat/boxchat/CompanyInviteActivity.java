/*
 * Shows a company invitation built from intent extras and lets the user accept or refuse it
 * through a remote account command. onCreate stores the companyID extra in accountId and closes
 * the screen if that extra is absent or empty. onStart also closes the screen when no recent-chat
 * entry of type BOX_EXP_INVITE remains. Both buttons call processInvite with the user's own IM
 * number. Refusing deletes the invite entries and finishes. Accepting opens a modal dialog whose
 * button deletes those entries, updates the company account in the main activity and finishes.
 */
package com.eltetec.chat.boxchat;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.db.PersistException;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.eltetec.utils.MainViewService;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInviteActivity extends BaseActivity {

	/**
	 * Company account ID taken from the companyID extra and sent as accountId by both the accept
	 * and refuse buttons.
	 */
	private String accountId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_invite);
		initView();

		// 没有企业ID时无法处理邀请
		if (getIntent().hasExtra("companyID") && !TextUtils.isEmpty(getIntent().getStringExtra("companyID"))) {
			accountId = getIntent().getStringExtra("companyID");
		} else {
			ToastUtil.showToast(this, Toast.LENGTH_SHORT,
					getResources().getString(R.string.toast_hand_fail));
			finish();
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Runs on every start. Once the BOX_EXP_INVITE entries are gone, for example after
			// delRecentChat, returning to this screen closes it. A query failure is only printed
			// and leaves the screen open.
			List<RecentChatEntity> entityList = application.getEntityManager()
					.query(RecentChatEntity.class, QueryWhereUtil.toWhereClause("TYPE_ID"),
							new Object[]{"BOX_EXP_INVITE"}, null);
			if (entityList.size() == 0) {
				finish();
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理邀请请求
	 */
	private void processInvite(String userId, String accountId, final boolean accept) {

		// A JSONException from put is only printed, so the request is still sent with whichever
		// fields were set.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("accountId", accountId);
			obj.put("accept", accept);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Invoke invoke = new Invoke(this);
		// The success callback branches on the accept flag captured from the caller, not on the
		// returned Command. Any exception inside it is printed.
		invoke.getAccountCommandCall().jsonInvoke(CmdUrl.processCompanyInvite, obj, new SuccessCallback<Command>() {

			@Override
			public void onResult(Command ret) {

				try {
					if (accept) {
						initDialogView();
					} else {
						ToastUtil.showToast(CompanyInviteActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.refuse_invite_success));
						delRecentChat();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				// On failure nothing is deleted and the screen stays open, so the user can press a
				// button again.
				ToastUtil.showToast(CompanyInviteActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
			}
		});

	}

	private void delRecentChat() {
		try {
			// 删除企业邀请的最近聊天记录
			List<RecentChatEntity> entityList = application.getEntityManager()
					.query(RecentChatEntity.class, QueryWhereUtil.toWhereClause("TYPE_ID"),
							new Object[]{"BOX_EXP_INVITE"}, null);
			// Entries with a null id or null typeId are skipped, because the delete call is keyed
			// by the entity id.
			for (RecentChatEntity entity : entityList) {
				if ((entity != null) && (entity.getId() != null) && (entity.getId().getTypeId() != null)) {
					application.getRecentChatService().delRecentChat(entity.getId());
				}
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}

	}

	public void initDialogView() {
		// The dialog is fully modal: outside touches, cancel and the back key are all blocked, so
		// the sure button is the only way to leave it.
		final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(false);
		dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming back keeps the dialog open until the sure handler has deleted the
				// invite entries.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialogView.setTitle("恭喜您");
		dialogView.getTextTitle().setText("您已经加入:" + getIntent().getStringExtra("companyName"));
		dialogView.setCancelable(false);

		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					dialogView.dismiss();
					delRecentChat();

					//更新企业账号
					MainViewService mainViewService = new MainViewService(CompanyInviteActivity.this);
					// The result of showMainActivity is instantiated with newInstance and cast to
					// Activity before the update call. Any exception there is printed and the
					// screen stays open.
					mainViewService.showMainActivityUpdateCompanyAccount((Activity) mainViewService.showMainActivity().newInstance());
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Only the sure button is offered, because the join has already succeeded at this point.
		dialogView.getBtnCancel().setVisibility(View.GONE);

	}


	private void initView() {

		TextView title = ((TextView) findViewById(R.id.syrenia_topview_title));
		title.setText(getResources().getString(R.string.company_invite));
		TextView btnOk = ((TextView) findViewById(R.id.syrenia_topview_btnOk));
        btnOk.setVisibility(View.GONE);
		ImageView img = ((ImageView) findViewById(R.id.syrenia_topview_backimg));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView)findViewById(R.id.company_name)).setText(getIntent().getStringExtra("companyName"));
		((TextView)findViewById(R.id.company_remark)).setText(getIntent().getStringExtra("companyComment"));

		((Button)findViewById(R.id.accept)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current user's IM number is sent as userId, together with the stored
				// accountId.
				processInvite(application.getContactService().getMyImNumber(), accountId, true);
			}
		});

		((Button)findViewById(R.id.refuse_invite)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processInvite(application.getContactService().getMyImNumber(), accountId, false);
			}
		});


	}
}
