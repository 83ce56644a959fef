/*
 * Collects a daily plan item for the day passed in the "date" extra as epoch milliseconds and
 * submits it as an "addDailyPlanItem" call. The form works like the follow-up plan form but has no
 * date picker: the start instant is the "date" extra plus the picked time-of-day offset. The
 * caller must supply a non-zero "date" and a "work_plan" extra, and can set the header text
 * through "create_plan_title". OK runs check() and inVork(); a reply with success true and an id
 * returns RESULT_OK and closes the screen.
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
 * 创建计划
 */
public class CreatePlanActivity extends BaseActivity implements IOaInterface{
	private Plan plan =new Plan();
	private EditText editTextTitle;
	private TextView textViewStartTime;
	private TextView textViewUsedTime;
	private TextView textViewRemindTime;
	public static final int PLAN_CREATE=10;
	/**
	 * Milliseconds after midnight of the picked start time; null until picked, and used by the
	 * reminder picker and check().
	 */
	private Long startTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_plan);
		// Both extras are needed to build the request, so a missing or zero "date" or a missing
		// "work_plan" ends the screen with a failure toast.
		if(!getIntent().hasExtra("date")||
		    getIntent().getLongExtra("date", 0l)==0||
		    !getIntent().hasExtra("work_plan")){
				ToastUtil.showToast(this, 0,
						getResources().getString(R.string.toast_hand_fail));
				finish();
		 }else{
				initTopView();
				initView();
		}
	}

	private void initView() {
		editTextTitle=(EditText)findViewById(R.id.create_plan_title);
		textViewStartTime=(TextView)findViewById(R.id.create_plan_starttime);
		textViewUsedTime=(TextView)findViewById(R.id.create_plan_usedtime);
		textViewRemindTime=(TextView)findViewById(R.id.create_plan_remindtime);
		plan.setRemindTime(Remind.getInitRemid());
		textViewRemindTime.setText(plan.getRemindTime().title);
		
		textViewRemindTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reminder time is derived from the start time, so the reminder screen stays
				// closed until a time is picked.
				if(startTime==null){
					ToastUtil.showToast(CreatePlanActivity.this, 0, "请选择开始时间");
				}else{
					Intent intent = new Intent(CreatePlanActivity.this,
							RemindActivity.class);
					intent.putExtra("Remind", plan.getRemindTime());
					startActivityForResult(intent, 3);
				}
			}
		});

		textViewStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Calendar calendar = Calendar.getInstance();
					int h=0;
					int m=0;
					// With no start yet the picker proposes the next whole hour at minute 0;
					// otherwise it shows the stored hour and minute.
					if(plan.getStartTime()==null){
						h=calendar.get(Calendar.HOUR_OF_DAY)+1;
					}else{
						h=plan.getStartTime().getHours();
					}
					if(plan.getStartTime()==null){
						m=0;
					}else{
						m=plan.getStartTime().getMinutes();
					}
					calendar.set(
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH), 
							h, m);
					MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(
							CreatePlanActivity.this, new Date(calendar.getTime().getTime()),
							PickerType.TIME, new MyDateTimePickerDialog.OnDateTimeSetListener() {
								@Override
								public void onDateTimeSet(int year, int monthOfYear,
										int dayOfMonth, int hour, int minute) {
									// 8:05 gives 8*3,600,000 + 5*60,000 = 29,100,000 ms; this is
									// added to the raw "date" millis, so any time of day already
									// in that value carries into the start.
									startTime=hour*60*60*1000l + minute*60*1000l;
									long date=getIntent().getLongExtra("date", 0)+startTime;
									Date l=new Date(date);
									plan.setStartTime(l);
									textViewStartTime.setText(hour+"点"+minute+"分");
								}
							});
					dialog.show(getResources().getString(R.string.start_plan_usedtime));

			}
		});

		textViewUsedTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				// Duration in minutes, seeded as hours = minutes/60 (1 when that is 0) and minutes
				// % 60; for example 90 shows 1:30.
				int h=plan.getPlanUsedTime() / 60 ==0?1:plan.getPlanUsedTime() / 60;
				calendar.set(calendar.get(Calendar.YEAR),
						     calendar.get(Calendar.MONTH),
						     calendar.get(Calendar.DAY_OF_MONTH), 
						     h,
						     plan.getPlanUsedTime() % 60);
				MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(
						CreatePlanActivity.this, new Date(calendar.getTime().getTime()),
						PickerType.USED_TIME, 
						new MyDateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateTimeSet(int year, 
									                  int monthOfYear,
					                                  int dayOfMonth, 
					                                  int hour, int minute) {
								textViewUsedTime.setText(hour+"小时"+minute+"分钟");
								// Stored as total minutes, so 1 h 30 min becomes 90.
								int h=hour*60+minute;
								plan.setPlanUsedTime(h);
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
				plan.setTitle(editTextTitle.getText().toString());
				if (check()) {
					inVork();
				}
			}
		});
	}
	
	/**
	 * planDate comes from the "date" extra formatted as "yyyy-MM-dd". Optional fields are added
	 * only when set, as in the follow-up form.
	 */
	private void inVork() {
		try {
			JSONObject parms = new JSONObject();
			if(getIntent().getLongExtra("date", 0)>0){
				JsonHelper.setString(parms,"planDate", DateUtil.dateToString(new Date(getIntent().getLongExtra("date", 0)),"yyyy-MM-dd"));
				JsonHelper.setString(parms,"subject", plan.getTitle());
				if(plan.getStartTime()!=null){
		            JsonHelper.setString(parms,"startTime", DateUtil.dateToString(plan.getStartTime(),"HH:mm"));
				}
				if (plan.getPlanUsedTime()!=0) {
					JsonHelper.setString(parms,"timeSpan", String.valueOf(plan.getPlanUsedTime()));
				}
				if(plan.getRemindTime()!=null&&plan.getRemindTime().minute>=0){
					// Reminder instant = start minus the reminder's minutes; a 9:00 start with
					// minute 30 gives 8:30.
					JsonHelper.setString(parms, "remindTime", DateUtil.dateToString(new Date(plan.getStartTime().getTime()-plan.getRemindTime().minute*60*1000)));
				}
				if(getIntent().getBooleanExtra("work_plan",false)){
					
				}
				//远程调用方法
				ServiceInvokers serviceInvokers=new ServiceInvokers();
				// The "work_plan" extra is forwarded unchanged to invoke().
				boolean work_plan=getIntent().getBooleanExtra("work_plan",false);
				serviceInvokers.invoke(work_plan, this,"addDailyPlanItem", parms, getResources().getString(R.string.loading),
						new SuccessCallback<JSONObject>() {
							@Override
							public void onSuccess(JSONObject ret) {
								try {
									boolean success=ret.getBoolean("success");
									// Only a true success flag together with an "id" counts as
									// created; anything else keeps the form open with a failure
									// toast.
									if(success&&ret.getJSONObject("messages").has("id")){
										Toast.makeText(CreatePlanActivity.this,
												getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
										setResult(RESULT_OK);
										finish();
									}else{
										Toast.makeText(CreatePlanActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					      }, new FailureCallback() {
								@Override
								public void onFailure(Throwable tr) {
									Toast.makeText(CreatePlanActivity.this, 
											getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
								}
				    	   });
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No date check is needed because the date always comes from the intent; only the title and
	 * the start time are checked.
	 */
	private boolean check() {
		boolean b=false;
		if(TextUtils.isEmpty(plan.getTitle())){
			ToastUtil.showToast(this, 0,
					getResources().getString(R.string.create_plan_title)+getResources().getString(R.string.toast_cantbenull));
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
		// Only an accepted reminder screen (RESULT_OK, request code 3) with a non-null "Remind"
		// extra replaces the current reminder.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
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
	
	private void initTopView() {
		ImageView syrenia_topview_backimg=(ImageView)findViewById(R.id.syrenia_topview_backimg);
		syrenia_topview_backimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView syrenia_topview_title=(TextView)findViewById(R.id.syrenia_topview_title);
		// The header text is supplied by the caller rather than fixed in this screen.
		String titleString=getIntent().getStringExtra("create_plan_title");
		syrenia_topview_title.setText(titleString);
		TextView syrenia_topview_btnOk=(TextView)findViewById(R.id.syrenia_topview_btnOk);
		syrenia_topview_btnOk.setVisibility(View.GONE);
	}
}
