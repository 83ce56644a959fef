/*
 * Screen for switching trip recording on and off and for reaching related sign-in screens. The
 * checkbox and the switch text mirror the stored open flag, which is read through TraceSpUtil.
 * When recording is on, tapping the text stops it at once. When it is off, a dialog asks for
 * confirmation before recording starts. Three other text views open the user's location history,
 * the sign list and a new sign-in.
 */
package com.eltetec.services.geotrace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.functions.sign.SType;
import com.eltetec.functions.sign.SignListActivity;
import com.eltetec.functions.sign.builder.SignInBuilder;
import com.eltetec.res.R;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

public class TraceActivity extends BaseActivity {

	/** 打开行程开关 **/
	private CheckBox checkBox;
	private TextView raceSwitchTxt;
	private TraceSpUtil traceSpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trace);
		// Without a TraceSpUtil from the application the screen cannot read or change trip state,
		// so it closes before initView, which would otherwise dereference the null.
		traceSpUtil=application.getTraceSpUtil();
		if(traceSpUtil==null){
			finish();
			return;
		}
		initView();
	}

	private void initView() {
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.trace_sign));
		((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TraceActivity.this.finish();
			}
		});
		checkBox = (CheckBox) findViewById(R.id.activity_trace_box);
		// The checkbox gets no listener here. It only displays state and is kept in step by the
		// switch text handler and by the dialog's confirm button.
		checkBox.setChecked(traceSpUtil.traceOpen());
		
		raceSwitchTxt = (TextView) findViewById(R.id.activity_trace_switch_txt);
		changeTxt(traceSpUtil.traceOpen());
		raceSwitchTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(traceSpUtil.traceOpen()){
					// The one-argument stop also removes the stored open flag, so a later
					// initTraceService will not start recording again.
					traceSpUtil.stopTraceService("TraceActivity 手动结束行程");
					changeTxt(false);
					checkBox.setChecked(false);
					return;
				}
				else{
					initDialogView();
				}
			}
		});
		((TextView) findViewById(R.id.activity_trace_showhis)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TraceActivity.this, MySubHistoryLocActivity.class);
				// History is shown for the user's own IM number, taken from the contact service.
				intent.putExtra("imNumber", application.getContactService().getMyImNumber());
				startActivity(intent);
				return;
			}
		});
		((TextView) findViewById(R.id.activity_trace_departsign)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TraceActivity.this, SignListActivity.class));
				return;
			}
		});
		((TextView) findViewById(R.id.my_edtext_bottom_text_for_followup)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SignInBuilder.createSignIn(SType.Sign).startSign(TraceActivity.this,null);
				return;
			}
		});
	}

	private void changeTxt(boolean traceServiceStarted){
		try {
			if(traceServiceStarted){
				raceSwitchTxt.setText("记录我的行程(已开启)");
			}
			else{
				raceSwitchTxt.setText("记录我的行程(已关闭)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否打开行程记录功能？
	 */
	public void initDialogView() {
		// The service is started only from the sure button. Cancel just closes the dialog and
		// leaves the flag and the screen as they were.
		final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view,R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText(geContext());
		dialogView.setCancelable(false);
		dialogView.showD(0.95F);
		dialogView.getBtnSure().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				// Text and checkbox are updated before the service call, so they show the new
				// state even though startService runs the service asynchronously.
				changeTxt(true);
				checkBox.setChecked(true);
				traceSpUtil.startTraceService("TraceActivity 手动开始行程");
			}
		});

		dialogView.getBtnCancel().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
			}
		});
	}

	private String geContext() {
		StringBuffer sb = new StringBuffer();
		sb.append("管信将自动记录您的行程，你确定要打开位置记录吗？");
		return sb.toString();
	}
	
}
