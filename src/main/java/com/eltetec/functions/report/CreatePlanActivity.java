/*
 * Collects a new daily plan item for the day passed in the launching intent and posts it to the
 * server. The intent must carry a nonzero "date" in milliseconds and a "work_plan" extra, or the
 * screen closes at once. Pickers fill the plan's start time, used minutes and reminder. On OK, the
 * title is checked and a JSON request is sent; a response with success and an id in messages
 * finishes with RESULT_OK.
 */
package com.eltetec.functions.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePlanActivity extends BaseActivity {
	/**
	 * Holds the title, start time, used minutes and reminder as the pickers and the OK button set
	 * them.
	 */
	private Plan plan = new Plan();
	/**
	 * Chosen time of day as a millisecond offset. It stays null until a start time is picked, and
	 * the reminder picker and check() test it.
	 */
	private Long startTime;
	public static final int PLAN_CREATE = 10;
	private EditText editTextTitle;
	private TextView textViewStartTime;
	private TextView textViewUsedTime;
	private TextView textViewRemindTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_plan);
		if (!getIntent().hasExtra("date") || getIntent().getLongExtra("date", 0) == 0
				|| !getIntent().hasExtra("work_plan")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		} else {
			initTopView();
			initView();
		}
	}

	private void initView() {
		editTextTitle = (EditText) findViewById(R.id.create_plan_title);
		editTextTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only warns at 200 characters or more; the text is not shortened here.
				if (s.toString().length() >= 200) {
					ToastUtil.showToast(CreatePlanActivity.this, "最多只能输入200个字符");
				}
			}
		});
		textViewStartTime = (TextView) findViewById(R.id.create_plan_starttime);
		textViewUsedTime = (TextView) findViewById(R.id.create_plan_usedtime);
		textViewRemindTime = (TextView) findViewById(R.id.create_plan_remindtime);
		// The reminder starts at Remind.getInitRemid() before the user picks one.
		plan.setRemindTime(Remind.getInitRemid());
		textViewRemindTime.setText(plan.getRemindTime().title);
		textViewRemindTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A reminder is relative to the start time, so one must be picked first.
				if (startTime == null) {
					ToastUtil.showToast(CreatePlanActivity.this, 0, "请选择开始时间");
					return;
				}
				Intent intent = new Intent(CreatePlanActivity.this, RemindActivity.class);
				intent.putExtra("Remind", plan.getRemindTime());
				// Request code 3 is the only one onActivityResult handles.
				startActivityForResult(intent, 3);
			}
		});
		textViewStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				// With no start time yet, the picker opens at the next hour on the hour: at 14:35
				// it opens at 15:00. After a pick, it reopens at the chosen hour and minute.
				int hour = plan.getStartTime() == null ? calendar.get(Calendar.HOUR_OF_DAY) + 1 : plan.getStartTime()
						.getHours();
				int minute = plan.getStartTime() == null ? 0 : plan.getStartTime().getMinutes();
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
						hour, minute);
				MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(CreatePlanActivity.this, new Date(calendar
						.getTime().getTime()), PickerType.TIME, new MyDateTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
						// For example, 9:30 gives (9*60+30)*60*1000 = 34,200,000 ms, which is
						// added to the "date" extra to form the start Date.
						startTime = (hourOfDay * 60 + minute) * 60 * 1000L;
						Long millis = getIntent().getLongExtra("date", 0) + startTime;
						Date date = new Date(millis);
						plan.setStartTime(date);
						textViewStartTime.setText(hourOfDay + "点" + minute + "分");
					}
				});
				dialog.show(getResources().getString(R.string.start_plan_usedtime));
			}
		});
		textViewUsedTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				// Used time is stored in minutes. The picker splits it into hours and minutes and
				// shows a zero hour as 1, so 0 opens at 1:00, 30 at 1:30 and 150 at 2:30.
				int hour = plan.getPlanUsedTime() / 60 == 0 ? 1 : plan.getPlanUsedTime() / 60;
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
						hour, plan.getPlanUsedTime() % 60);
				MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(CreatePlanActivity.this, new Date(calendar
						.getTime().getTime()), PickerType.USED_TIME, new MyDateTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
						textViewUsedTime.setText(hourOfDay + "小时" + minute + "分钟");
						// For example, 2 hours 15 minutes is stored as 135.
						plan.setPlanUsedTime(hourOfDay * 60 + minute);
					}
				});
				dialog.show(getResources().getString(R.string.create_plan_usedtime));
			}
		});
		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is read from the box only at submit time, right before validation.
				plan.setTitle(editTextTitle.getText().toString());
				if (check()) {
					inVork();
				}

			}
		});
	}

	private void inVork() {
		try {
			JSONObject parms = new JSONObject();
			// Nothing is sent unless the date is positive; onCreate has already rejected zero.
			if (getIntent().getLongExtra("date", 0) > 0) {
				JsonUtil.setString(parms, "planDate",
						DateUtil.dateToString(new Date(getIntent().getLongExtra("date", 0)), "yyyy-MM-dd"));
				JsonUtil.setString(parms, "subject", plan.getTitle());
				if (plan.getStartTime() != null) {
					JsonUtil.setString(parms, "startTime", DateUtil.dateToString(plan.getStartTime(), "HH:mm"));
				}
				// Zero used minutes leaves timeSpan out of the request.
				if (plan.getPlanUsedTime() != 0) {
					JsonUtil.setString(parms, "timeSpan", String.valueOf(plan.getPlanUsedTime()));
				}
				// The reminder time is the start minus the reminder's minutes: start 09:30 with 15
				// gives 09:15. A negative minute value leaves remindTime out.
				if (plan.getRemindTime() != null && plan.getRemindTime().minute >= 0) {
					JsonUtil.setString(
							parms,
							"remindTime",
							DateUtil.dateToString(new Date(plan.getStartTime().getTime() - plan.getRemindTime().minute
									* 60 * 1000)));
				}
				Invoke invoke = new Invoke(this);
				invoke.getEntCommandCall().jsonInvoke(CmdUrl.addDailyPlanItem, parms, new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {

						try {
							boolean success = ret.getBoolean("success");
							if (success) {
								JSONObject messages = ret.getJSONObject("messages");
								// Success counts only when messages carries an id; otherwise a
								// failure toast shows and the screen stays open.
								if (messages.has("id")) {
									Toast.makeText(CreatePlanActivity.this,
											getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT)
											.show();
									setResult(RESULT_OK);
									finish();
								} else {
									Toast.makeText(CreatePlanActivity.this,
											getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(CreatePlanActivity.this,
										getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						Toast.makeText(
								CreatePlanActivity.this,
								getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the title is not empty and a start time is chosen or no remind date is
	 * set; each failing case shows its own toast.
	 */
	private boolean check() {
		boolean valid = false;
		if (TextUtils.isEmpty(plan.getTitle())) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.create_plan_title)
					+ getResources().getString(R.string.toast_cantbenull));
		} else if (startTime == null && plan.getRemindDate() != null) {
			ToastUtil.showToast(this, 0, "请选择开始时间");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only accepted results with request code 3 are handled, and a missing or null Remind
		// keeps the current one.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				if (data.hasExtra("Remind")) {
					Remind remind = (Remind) data.getSerializableExtra("Remind");
					if (remind != null) {
						plan.setRemindTime(remind);
						textViewRemindTime.setText(remind.title);
					}
				}
				break;
			}
		}
	}

	/**
	 * Sets the title from the "create_plan_title" extra and hides the top OK button; submission
	 * goes through the ok button in the body.
	 */
	private void initTopView() {
		ImageView leftImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreatePlanActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getIntent().getStringExtra("create_plan_title"));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
	}
}
