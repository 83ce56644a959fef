/*
 * Edits one plan item received as a serializable extra. Each field view opens a picker whose
 * callback checks the choice and writes it straight into the shared plan object. The OK button
 * copies the title, runs check, then inVork, which sends the plan to updateDailyPlanItem. The
 * screen closes with RESULT_OK only when the reply reports success with an id. The date and time
 * checks hinge on nextDay: a plan day after today accepts any start time, while today or an unset
 * day needs a start not earlier than the current hour and minute.
 */
package com.eltetec.functions.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the date, start time, duration and reminder of the plan item given as "Plan" and returns
 * RESULT_OK once the server has saved it.
 */
public class UpdatePlanActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_plan);
		// Without the extra there is nothing to edit. finish() does not end onCreate, so the else
		// branch keeps the rest from running with a null plan.
		if (!getIntent().hasExtra("Plan")) {
			ToastUtil.showToast(this, Toast.LENGTH_SHORT,getResources().getString(R.string.toast_hand_fail));
			finish();
		}else {
			plan=(Plan) getIntent().getSerializableExtra("Plan");
			// Records whether the plan had a start time when the screen opened; the time picker
			// skips its past-time check when it had none.
			firstStartTime=plan.getStartTime();
			initTopView();
			initView();
		}
		
	}
	private TextView textViewStartTime;
	private TextView textViewStartDate;
	private TextView textViewUsedTime;
	private TextView textViewRemindTime;
	private EditText editTextTitle;
	/**
	 * Must run after plan is set in onCreate: it fills every view from plan and wires the pickers
	 * that write back into it.
	 */
	private void initView(){
		editTextTitle = (EditText) findViewById(R.id.create_plan_title);
		editTextTitle.setText(plan.getTitle());

		textViewStartTime = (TextView) findViewById(R.id.create_plan_starttime);
		textViewStartDate = (TextView) findViewById(R.id.create_plan_startdate);
		if (!TextUtils.isEmpty(plan.getPlanDate())) {
			// The stored day is yyyy-MM-dd and is shown in the longer display form; an empty date
			// leaves the layout's text.
			textViewStartDate.setText(DateUtil.dateToString(DateUtil.stringToDate(plan.getPlanDate(),"yyyy-MM-dd"),"yyyy年M月d日"));
		}
		if (plan.getStartTime()!=null) {
			textViewStartTime.setText(DateUtil.dateToString(plan.getStartTime(),"HH时mm分"));
		}
		textViewUsedTime = (TextView) findViewById(R.id.create_plan_usedtime);
		// Minutes are split into hours and a remainder: 90 gives 1 hour and 30 minutes, and 45
		// gives only 45 minutes. Zero or less leaves the view as laid out.
		if (plan.getPlanUsedTime()>0) {
			StringBuffer stringBuffer=new StringBuffer();
			if (plan.getPlanUsedTime()/60>0) {
				stringBuffer.append(plan.getPlanUsedTime()/60).append("小时");
			}
			stringBuffer.append(plan.getPlanUsedTime()%60).append("分钟");
			textViewUsedTime.setText(stringBuffer.toString());
		}
		textViewRemindTime = (TextView) findViewById(R.id.create_plan_remindtime);
		textViewRemindTime.setText(plan.getRemindTime().title);
		textViewRemindTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// inVork counts the reminder back from the start time, so no reminder can be
				// picked before a start time exists.
				if (plan.getStartTime()==null) {
					ToastUtil.showToast(UpdatePlanActivity.this, Toast.LENGTH_SHORT, "请选择开始时间");
				}else {
					Intent intent=new Intent(UpdatePlanActivity.this,
							RemindActivity.class);
					intent.putExtra("Remind",plan.getRemindTime());
					// The choice comes back in onActivityResult under the same request code.
					startActivityForResult(intent,RemindActivity.REMIND);
				}
			}
		});
		textViewStartDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date date=DateUtil.stringToDate(plan.getPlanDate(),"yyyy-MM-dd");
				new MyDateTimePickerDialog(UpdatePlanActivity.this, date, PickerType.DATE, new MyDateTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
						try {

							Calendar calendars = Calendar.getInstance();
							// The picked day at midnight is compared with today's midnight. Today
							// gives zero and is allowed; any earlier day gives a negative
							// difference and is refused.
							calendars.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
							Date temp = calendars.getTime();
							Date date1 = DateUtil.stringToDate(DateUtil.dateToString(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
							long difftime = temp.getTime() - date1.getTime();
							if (difftime < 0) {
								ToastUtil.showToast(UpdatePlanActivity.this, Toast.LENGTH_SHORT, "日期必须在当前日期以后");
							}else {
								plan.setPlanDate(DateUtil.dateToString(temp,"yyyy-MM-dd"));
								textViewStartDate.setText(DateUtil.dateToString(temp,"yyyy年M月d日"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show(getResources().getString(R.string.create_plan_startdate));
			}
		});
		textViewStartTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens at the current start time, or at now when there is none.
				Date date=(plan.getStartTime()==null?new Date():plan.getStartTime());
				new MyDateTimePickerDialog(UpdatePlanActivity.this, date, PickerType.TIME, new MyDateTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
						try {
							Calendar calendars = Calendar.getInstance();
							calendars.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
							Date date = calendars.getTime();
							// No past-time check when the plan day is after today or the plan
							// opened without a start time. Otherwise only hour and minute are
							// compared with the clock: at 14:20 (860 minutes), picking 14:10 (850)
							// is refused.
							if (nextDay()||firstStartTime==null) {//第二天
								plan.setStartTime(date);
								textViewStartTime.setText(hour+"时"+minute+"分");
							}else {
								int minunt=hour*60+minute;
								Date date1=new Date();
								int minunt2=date1.getHours()*60+date1.getMinutes();
								if (minunt<minunt2) {
									ToastUtil.showToast(UpdatePlanActivity.this, Toast.LENGTH_SHORT, "时间必须在当前时间以后");
								}else {
									plan.setStartTime(date);
									textViewStartTime.setText(hour+"时"+minute+"分");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show(getResources().getString(R.string.start_plan_usedtime));
			}
		});

		textViewUsedTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar c=Calendar.getInstance();
				// The hour preset is at least 1, so 45 minutes opens the picker at 1:45 and 150
				// opens it at 2:30.
				int uht=plan.getPlanUsedTime()/60==0?1:plan.getPlanUsedTime()/60;
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), uht, plan.getPlanUsedTime()%60);
				new MyDateTimePickerDialog(UpdatePlanActivity.this, new Date(c.getTime().getTime()), PickerType.USED_TIME, new MyDateTimePickerDialog.OnDateTimeSetListener() {
					
					@Override
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
						textViewUsedTime.setText(hour+"小时"+minute+"分钟");
						// Stored in minutes, so 2 hours 15 gives 135.
						plan.setPlanUsedTime(hour*60+minute);
					}
				}).show(getResources().getString(R.string.create_plan_usedtime));
			}
		});
		((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		
				// Copied before check so the title test sees the edited text.
				plan.setTitle(editTextTitle.getText().toString());
				if (check()) {
					inVork();
				}
			}
		});
	}
	/**
	 *
	 * @return true:第二天
	 */
	private boolean nextDay(){
		// True only when the plan day is strictly after today's midnight. Today, an earlier day,
		// or a date that parses to null all give false.
		Date date = DateUtil.stringToDate(DateUtil.dateToString(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
		Date temp=DateUtil.stringToDate(plan.getPlanDate(),"yyyy-MM-dd");
		if (temp==null) {
			return false;
		}
		long difftime =temp.getTime()-date.getTime();
		if (difftime > 0) {
			return true;
		}
		return false ;
	}
	/**
	 * Shared by all picker callbacks and changed in place; it is the object inVork sends.
	 */
	private Plan plan =null;
	private Date firstStartTime=null;

	private void inVork(){
		JSONObject param = new JSONObject();
		// Without a plan day no request is sent and the screen stays open with no message.
		if (!TextUtils.isEmpty(plan.getPlanDate())) {
			JsonUtil.setString(param, "planDate", plan.getPlanDate());
		}else {
			return;
		}
		// Joins the plan day with the chosen hour and minute, so the start time and the remind
		// time computed from it fall on the plan day.
		String temp=plan.getPlanDate()+" "+DateUtil.dateToString(plan.getStartTime(),"HH:mm")+":00";
		plan.setStartTime(DateUtil.stringToDate(temp));
		JsonUtil.setString(param, "subject", plan.getTitle());
		if (plan.getStartTime()!=null) {
			JsonUtil.setString(param, "startTime", DateUtil.dateToString(plan.getStartTime(),"HH:mm"));
		}
		if (plan.getPlanUsedTime()!=0) {
			JsonUtil.setString(param, "timeSpan", String.valueOf(plan.getPlanUsedTime()));
		}
		// A negative minute leaves remindTime out. With a start of 09:30 and 15 minutes, the
		// remind time is 09:15 on the plan day.
		if (plan.getRemindTime()!=null&&plan.getRemindTime().minute>=0) {//计算提醒时间
			JsonUtil.setString(param, "remindTime", DateUtil.dateToString(new Date(plan.getStartTime().getTime()-plan.getRemindTime().minute*60*1000)));
		}
		JsonUtil.setString(param,"id",String.valueOf(plan.getId()));
		// plan.isWork() chooses which command call carries the update.
		new Invoke(this, getResources().getString(R.string.loading)).getEntOrPersonalCommandCall(plan.isWork())
				.jsonInvoke(CmdUrl.updateDailyPlanItem, param,
				new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject ret) {
						try {
							boolean flag = ret.getBoolean("success");

							// Only success with an id in messages closes the screen. If success is
							// true but messages is missing, the lookup throws; the error is
							// printed and the screen stays open with no toast.
							if (flag && ret.getJSONObject("messages").has("id")) {
								Toast.makeText(
										UpdatePlanActivity.this,
										getResources().getString(
												R.string.add_customer_success),
										Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(
										UpdatePlanActivity.this,
										getResources().getString(
												R.string.toast_hand_fail),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable e) {
						// Shows the error's own message when it has one, otherwise the generic
						// failure text.
						if (e!=null&&!TextUtils.isEmpty(e.getMessage())) {
							ToastUtil.showToast(UpdatePlanActivity.this, Toast.LENGTH_SHORT, e.getMessage());
						} else {
							Toast.makeText(
									UpdatePlanActivity.this,
									getResources().getString(
											R.string.toast_hand_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	private boolean check() {
		boolean flag=false;
		if (TextUtils.isEmpty(plan.getTitle())) {
			ToastUtil.showToast(UpdatePlanActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.create_plan_title)+getResources().getString(R.string.toast_cantbenull));
		}else if(plan.getStartTime()==null&&plan.getRemindDate()!=null){
			ToastUtil.showToast(UpdatePlanActivity.this, Toast.LENGTH_SHORT, "请选择开始时间");
		}else {
			// Same rule as the time picker, except that a missing start time always passes here.
			if (nextDay()||plan.getStartTime()==null) {//第二天
				flag=true;
			}else {
				int start=plan.getStartTime().getHours()*60+plan.getStartTime().getMinutes();
				Date date=new Date();
				int cur=date.getHours()*60+date.getMinutes();
				if (start<cur) {
					ToastUtil.showToast(UpdatePlanActivity.this, Toast.LENGTH_SHORT, "开始时间必须在当前时间以后");
				}else {
					flag=true;
				}
			}
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results are ignored, so the current reminder stays.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case RemindActivity.REMIND:
				if (data.hasExtra("Remind")) {
					Remind remind=(Remind)data.getSerializableExtra("Remind");
					if (remind!=null) {
						plan.setRemindTime(remind);
						textViewRemindTime.setText(remind.title);
					}
				}
				break;
			}
		}
	}

	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.update_plan));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		
	}

}
