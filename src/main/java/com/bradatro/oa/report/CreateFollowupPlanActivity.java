/*
 * Collects a follow-up plan for the contact named by the "contactId" extra and submits it as an
 * "addFollowupPlanItem" call. Each picker callback writes into the shared plan object, and the
 * time picker also records startTime. The user must pick the date before the start time, and the
 * start time before the reminder. The OK button copies the title, runs check() and then inVork().
 * A reply with success true and an id under "messages" returns RESULT_OK and closes the screen;
 * any other reply only shows a failure toast.
 */
package com.bradatro.oa.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.model.Remind;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增跟进计划
 */
public class CreateFollowupPlanActivity extends BaseActivity implements IOaInterface{
	/**
	 * Holds every value the user picks; inVork() reads it when the form is submitted.
	 */
	private Plan plan =new Plan();
	private EditText editTextTitle;
	private TextView textViewStartDate;
	private TextView textViewStartTime;
	private TextView textViewUsedTime;
	private TextView textViewRemindTime;
	public static final int PLAN_CREATE=10;
	/**
	 * Start time of day as milliseconds after midnight, or null until the time picker has been
	 * used; 9:30 gives 9*3,600,000 + 30*60,000 = 34,200,000. The reminder picker and check() both
	 * test it for null.
	 */
	private Long startTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no contact id the request cannot be built, so the screen shows a failure toast and
		// closes before inflating its layout.
		if(!getIntent().hasExtra("contactId")){
			ToastUtil.showToast(this, 0,
					getResources().getString(R.string.toast_hand_fail));
			finish();
		}else{
			setContentView(R.layout.activity_create_followup_plan);
			initTopView();
			initView();
		}	
	}
	
	private void initView() {
		editTextTitle=(EditText)findViewById(R.id.create_plan_title);
		textViewStartDate=(TextView)findViewById(R.id.create_plan_startdate);
		textViewStartTime=(TextView)findViewById(R.id.create_plan_starttime);
		textViewUsedTime=(TextView)findViewById(R.id.create_plan_usedtime);
		textViewRemindTime=(TextView)findViewById(R.id.create_plan_remindtime);
		// Starts from the default reminder so the label has text before RemindActivity is ever
		// opened.
		plan.setRemindTime(Remind.getInitRemid());
		textViewRemindTime.setText(plan.getRemindTime().title);
		textViewRemindTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reminder time is later computed backwards from the start time, so the
				// reminder screen opens only after a time has been picked.
				if(startTime==null){
					ToastUtil.showToast(CreateFollowupPlanActivity.this, 0, "请选择开始时间");
				}else{
					Intent intent = new Intent(CreateFollowupPlanActivity.this,
							RemindActivity.class);
					intent.putExtra("Remind", plan.getRemindTime());
					// Request code 3 is the case onActivityResult() handles.
					startActivityForResult(intent, 3);
				}
			}
		});
		
		textViewStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Opens the picker on the plan date already chosen, which is stored as
					// "yyyy-MM-dd".
					Date startDate = DateUtil.stringToDate(plan.getPlanDate(),"yyyy-MM-dd");
					MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(CreateFollowupPlanActivity.this,
							startDate, PickerType.DATE,
							new MyDateTimePickerDialog.OnDateTimeSetListener() {
								@Override
								public void onDateTimeSet(int year, int monthOfYear,
										int dayOfMonth, int hour, int minute) {
									try {
										Calendar calendar=Calendar.getInstance();
										// Calendar months are zero-based as the picker reports
										// them; hours, minutes and seconds are zeroed so the
										// comparison below is by whole day.
										calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
										Date newDate = calendar.getTime();
										// Today's midnight comes from formatting now as
										// "yyyy-MM-dd" and parsing it back; picking today passes
										// because only a strictly earlier time is rejected.
										String s=DateUtil.dateToString(new Date(), "yyyy-MM-dd");
										Date currentDate =DateUtil.stringToDate(s, "yyyy-MM-dd");
										long currentTime=currentDate.getTime();
										if(newDate.getTime()<currentTime){
											ToastUtil.showToast(CreateFollowupPlanActivity.this,
													0, "日期必须在当前日期以后");
										}else{
											plan.setPlanDate(DateUtil.dateToString(newDate, "yyyy-MM-dd"));
											// If a time was already picked, the stored start is
											// rebuilt as the new date's midnight plus the same
											// offset, so date and time stay consistent.
											if(startTime!=null){
												plan.setStartTime(new Date(DateUtil.stringToDate(plan.getPlanDate(),"yyyy-MM-dd").getTime()+startTime));
											}
											// The label uses a display pattern; the plan keeps
											// "yyyy-MM-dd" for the request.
											textViewStartDate.setText(DateUtil.dateToString(newDate, "yyyy年M月d日"));
											}
									} catch (Exception e) {
										e.printStackTrace();
									}
							    }
							});
					dialog.show(getResources()
							.getString(R.string.create_plan_startdate));
			}
		});
			
		textViewStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start instant is built as plan date plus offset, so it cannot be formed
				// before a date exists.
				if(TextUtils.isEmpty(plan.getPlanDate())){
					ToastUtil.showToast(CreateFollowupPlanActivity.this, 0, "请选择开始日期");
				}else{
					Calendar calendar = Calendar.getInstance();
					int h=0;
					int m=0;
					// With no start yet the picker proposes the next whole hour (at 14:20 it shows
					// 15:00); otherwise it reopens on the stored hour and minute.
					if(plan.getStartTime()==null){
						h=calendar.get(Calendar.HOUR_OF_DAY)+1;
					}else{
						h=plan.getStartTime().getHours();
					}
					if(plan.getStartTime()!=null){
						m=plan.getStartTime().getMinutes();
					}
					calendar.set(calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH), h, m);
					MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(
							CreateFollowupPlanActivity.this, new Date(calendar.getTime().getTime()),
							PickerType.TIME, new MyDateTimePickerDialog.OnDateTimeSetListener() {
								@Override
								public void onDateTimeSet(int year,
										                  int monthOfYear, 
										                  int dayOfMonth,
										                  int hour, 
										                  int minute) {
									// For example, 15:45 gives 15*3,600,000 + 45*60,000 =
									// 56,700,000 ms.
									startTime=hour*60*60*1000l + minute*60*1000l;
									// Start instant = midnight of the chosen plan date plus the
									// time-of-day offset.
									long l=DateUtil.stringToDate(plan.getPlanDate(),"yyyy-MM-dd").getTime()+startTime;
									Date date=new Date(l);
									plan.setStartTime(date);
									textViewStartTime.setText(hour+"点"+minute+"分");
								}
							});
					dialog.show(getResources()
							.getString(R.string.start_plan_usedtime));
				}
			}
		});

		textViewUsedTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				// Duration is kept in minutes; the picker gets hours = minutes/60, forced to 1
				// when that is 0, plus minutes % 60. So 0 shows 1:00, 45 shows 1:45 and 90 shows
				// 1:30.
				int h=plan.getPlanUsedTime() / 60 ==0?1:plan.getPlanUsedTime() / 60;
				calendar.set(calendar.get(Calendar.YEAR),
						     calendar.get(Calendar.MONTH),
						     calendar.get(Calendar.DAY_OF_MONTH), 
						     h,
						     plan.getPlanUsedTime() % 60);
				MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(
						CreateFollowupPlanActivity.this, new Date(calendar.getTime().getTime()),
						PickerType.USED_TIME, 
						new MyDateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateTimeSet(int year, 
									                  int monthOfYear,
					                                  int dayOfMonth, 
					                                  int hour, int minute) {
								textViewUsedTime.setText(hour+"小时"+minute+"分钟");
								// Stored as total minutes, so 2 h 15 min becomes 135.
								plan.setPlanUsedTime(hour*60+minute);
							}
						});
				dialog.show(getResources().getString(
						R.string.create_plan_usedtime));
			}
		});

		Button btn_ok=(Button) findViewById(R.id.ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is read only at submit time, so edits are never tracked on the fly.
				plan.setTitle(editTextTitle.getText().toString());
				if (check()) {
					inVork();
				}
			}
		});
	}
	
	/**
	 * Builds the request only when a plan date exists. startTime is sent as "HH:mm", timeSpan only
	 * when the duration is not 0 minutes, and remindTime is the start minus the reminder's
	 * minutes.
	 */
	private void inVork() {
		try {
			JSONObject parms = new JSONObject();
			if(!TextUtils.isEmpty(plan.getPlanDate())){
				JsonHelper.setString(parms,"contactId",getIntent().getStringExtra("contactId"));
				JsonHelper.setString(parms,"planDate", plan.getPlanDate());
				JsonHelper.setString(parms,"subject", plan.getTitle());
				if(plan.getStartTime()!=null){
		            JsonHelper.setString(parms,"startTime", DateUtil.dateToString(plan.getStartTime(),"HH:mm"));
				}
				if (plan.getPlanUsedTime()!=0) {
					JsonHelper.setString(parms,"timeSpan", String.valueOf(plan.getPlanUsedTime()));
				}
				// Sent only for a reminder minute of 0 or more; a 15:00 start with minute 10 gives
				// 14:50, formatted with DateUtil's default pattern.
				if(plan.getRemindTime()!=null&&plan.getRemindTime().minute>=0){
				JsonHelper.setString(parms, "remindTime", DateUtil.dateToString(new Date(plan.getStartTime().getTime()-plan.getRemindTime().minute*60*1000)));
				}
				//远程调用方法 
				ServiceInvokers serviceInvokers=new ServiceInvokers();
				// The "work_plan" extra, defaulting to false, is passed straight through as the
				// first argument of invoke().
				boolean work_plan=getIntent().getBooleanExtra("work_plan",false);
				serviceInvokers.invoke(work_plan, this,"addFollowupPlanItem", parms, getResources().getString(R.string.loading),
						new SuccessCallback<JSONObject>() {
							@Override
							public void onSuccess(JSONObject ret) {
								try {
									boolean success=ret.getBoolean("success");
									// Success needs both the success flag and an "id" in
									// "messages"; otherwise a failure toast shows and the form
									// stays open for another try.
									if(success&&ret.getJSONObject("messages").has("id")){
										Toast.makeText(CreateFollowupPlanActivity.this,
												getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
										setResult(RESULT_OK);
										finish();
									}else{
										Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					      }, new FailureCallback() {
								@Override
								public void onFailure(Throwable tr) {
									Toast.makeText(CreateFollowupPlanActivity.this, 
											getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
								}
				    	   });
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the title, then the plan date, then the start time; the first failing check shows its
	 * toast and returns false.
	 */
	private boolean check() {
		boolean b=false;
		if(TextUtils.isEmpty(plan.getTitle())){
			ToastUtil.showToast(this, 0,
					getResources().getString(R.string.create_plan_title)+getResources().getString(R.string.toast_cantbenull));
		}else if(TextUtils.isEmpty(plan.getPlanDate())){
			ToastUtil.showToast(this, 0, "请选择开始日期");
		}else if(startTime==null&&plan.getRemindDate()!=null){
			ToastUtil.showToast(this, 0, "请选择开始时间");
		}
		else{
			b=true;
		}
		return b;
	} 
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// A cancelled reminder screen leaves the current reminder unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				// The reminder is replaced only when the result carries a non-null "Remind" extra.
				if (data.hasExtra("Remind")) {
					Remind r = (Remind) data.getSerializableExtra("Remind");
						if (r != null) {
							plan.setRemindTime(r);
							textViewRemindTime.setText(r.title);
							}
						}
					break;
				default:
				break;
			}
		}
	}
	
	/**
	 * Sets up the header: back closes the screen, the title is fixed, and the top-right button is
	 * hidden.
	 */
	private void initTopView() {
		ImageView syrenia_topview_backimg=(ImageView)findViewById(R.id.syrenia_topview_backimg);
		syrenia_topview_backimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView syrenia_topview_title=(TextView)findViewById(R.id.syrenia_topview_title);
		syrenia_topview_title.setText("新增跟进计划");
		TextView syrenia_topview_btnOk=(TextView)findViewById(R.id.syrenia_topview_btnOk);
		syrenia_topview_btnOk.setVisibility(View.GONE);
	
	}
}
