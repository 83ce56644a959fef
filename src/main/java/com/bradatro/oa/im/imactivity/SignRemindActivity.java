/*
 * Lets the user set a daily sign-in time, a sign-out time and which of seven days the reminder
 * repeats on. These values are kept in a preferences store named by the "sign" prefix plus the
 * user's own IM number, so each account has its own settings. onCreate loads the stored values
 * into fields, then builds the title bar and the view. Times are picked in a time dialog and held
 * as "H:m" strings until OK validates them, writes all four keys and calls SignRemind.remind. The
 * remove link resets the keys and calls SignRemind.cancel.
 */
package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.bradatro.oa.im.imutil.SignRemind;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;

public class SignRemindActivity extends BaseActivity {

	/**
	 * One checkbox per repeat day; index i matches ids[i], rep[i] and character i of the stored
	 * REPT string.
	 */
	private CheckBox[] checkBoxes = new CheckBox[7];
	/**
	 * rep[i] true means the reminder repeats on day index i; it is loaded from REPT and rewritten
	 * from the checkboxes when OK is pressed.
	 */
	private boolean[] rep = new boolean[7];
	private int ids[] = new int[] { R.id.box0, R.id.box1, R.id.box2, R.id.box3,
			R.id.box4, R.id.box5, R.id.box6 };
	private boolean openRemind;
	/**
	 * The picker writes this without zero padding, e.g. hour 9 and minute 5 give "9:5"; it is
	 * parsed back with "HH:mm".
	 */
	private String signInTime;
	private String signOutTime;
	private TextView signInTxt;
	private TextView signOutTxt;
	public static final String SIGN_IN_TIME = "sign_in_time";// 签到时间
	public static final String SIGN_OUT_TIME = "sign_out_time";// 签退时间
	public static final String REPT = "rept";// 重复
	public static final String SING = "sign";// 签到记录
	public static final String OPEN_REMIND = "open_remind";// 打开提醒
	private SharedPreferencesUtil preferencesUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_sign);
		// Naming the store SING plus the own IM number gives every logged-in account a separate
		// reminder configuration.
		preferencesUtil = new SharedPreferencesUtil(this, SING + RosterService.newInstance(this).getMyImNumber());
		// Must run before initTopView and initView, which both read openRemind, the times and rep.
		getRemind();
		initTopView();
		initView();
	}

	private void getRemind() {
		openRemind = preferencesUtil.getBoolean(OPEN_REMIND, false);
		signInTime = preferencesUtil.getString(SIGN_IN_TIME, null);
		signOutTime = preferencesUtil.getString(SIGN_OUT_TIME, null);
		// REPT is a string of '0'/'1' characters where character i sets rep[i], e.g. "1111100"
		// sets rep[0]..rep[4] true and rep[5], rep[6] false; other characters leave the default
		// false.
		if (!TextUtils.isEmpty(preferencesUtil.getString(REPT, null))) {
			String rept = preferencesUtil.getString(REPT, null);
			char[] chars = rept.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] == '0') {
					rep[i] = false;
				} else if (chars[i] == '1') {
					rep[i] = true;
				}
			}
		}
	}

	private void initView() {
		signInTxt = (TextView) findViewById(R.id.sign_in_time);
		signOutTxt = (TextView) findViewById(R.id.sign_out_time);
		for (int i = 0; i < 7; i++) {
			checkBoxes[i] = (CheckBox) findViewById(ids[i]);
			// Boxes start from the stored pattern, but the no-reminder branch below overrides the
			// first five.
			checkBoxes[i].setChecked(rep[i]);
		}
		if (!TextUtils.isEmpty(signInTime)) {
			// A stored "9:0" parses as 09:00 and is shown as "09时00分".
			signInTxt.setText(DateUtil.dateToString(DateUtil.stringToDate(signInTime, "HH:mm"), "HH时mm分"));
		}
		if (!TextUtils.isEmpty(signOutTime)) {
			signOutTxt.setText(DateUtil.dateToString(DateUtil.stringToDate(signOutTime, "HH:mm"), "HH时mm分"));
		}
		signInTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				int hour;
				// The picker opens at the saved time, or at 9:00 when none is saved, on today's
				// date.
				if (TextUtils.isEmpty(signInTime)) {
					hour = 9;
				} else {
					hour = DateUtil.stringToDate(signInTime, "HH:mm").getHours();
				}
				int minute = TextUtils.isEmpty(signInTime) ? 0 : DateUtil.stringToDate(signInTime, "HH:mm").getMinutes();
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
				
				new MyDateTimePickerDialog(SignRemindActivity.this, new Date(
						calendar.getTime().getTime()), PickerType.TIME,
						new MyDateTimePickerDialog.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(int year, int month,
									int day, int hour, int minute) {
								// Only the field and label change here; nothing is persisted until
								// OK.
								signInTime = String.valueOf(hour) + ":"
										+ String.valueOf(minute);
								signInTxt.setText(hour + "时" + minute + "分");
							}
						}).show(getResources().getString(R.string.sign_in_time));
			}
		});
		signOutTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				int hour;
				if (TextUtils.isEmpty(signOutTime)) {
					// With no saved sign-out time the picker opens at 18:00.
					hour = 18;
				} else {
					hour = DateUtil.stringToDate(signOutTime, "HH:mm").getHours();
				}
				int minute = TextUtils.isEmpty(signOutTime) ? 0 : DateUtil.stringToDate(signOutTime, "HH:mm").getMinutes();
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
				new MyDateTimePickerDialog(SignRemindActivity.this, new Date(
						calendar.getTime().getTime()), PickerType.TIME,
						new MyDateTimePickerDialog.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(int year, int month,
									int day, int hour, int minute) {
								signOutTime = String.valueOf(hour) + ":"
										+ String.valueOf(minute);
								signOutTxt.setText(hour + "时" + minute + "分");
							}
						}).show(getResources().getString(R.string.sign_out_time));
			}
		});
		// Only an active reminder shows the remove link, so removal is offered only when something
		// is scheduled.
		if (openRemind) {
			((TextView) findViewById(R.id.remove_remind))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.remove_remind))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removal writes OPEN_REMIND false, empty times and REPT "0000000",
							// which makes the next visit take the defaults branch.
							preferencesUtil.initBoolean(OPEN_REMIND, false);
							preferencesUtil.initString(SIGN_IN_TIME, "");
							preferencesUtil.initString(SIGN_OUT_TIME, "");
							preferencesUtil.initString(REPT, "0000000");
							SignRemind.cancel(SignRemindActivity.this);
							finish();
							SignRemind.cancel(SignRemindActivity.this);
						}
					});
		} else {
			// No active reminder: defaults of 9:0 and 18:0 with the first five days checked
			// replace whatever getRemind loaded.
			signInTime = "9:" + "0";
			signInTxt.setText("9时0分");
			signOutTime = "18:" + "0";
			signOutTxt.setText("18时0分");
			for (int i = 0; i <= 4; i++) {
				rep[i] = true;
				checkBoxes[i].setChecked(true);
			}
		}
		((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Both times are required; the click silently does nothing otherwise.
					if(TextUtils.isEmpty(signOutTime) || TextUtils.isEmpty(signInTime)){
						return;
					}
					// Both strings are parsed with the same pattern, so comparing the millis
					// compares time of day, e.g. "9:0" before "18:0" passes, while equal times
					// fail with a toast.
					long longDate = DateUtil.stringToDate(signInTime, "HH:mm")
							.getTime();
					long longDate2 = DateUtil.stringToDate(signOutTime, "HH:mm")
							.getTime();
					if (longDate >= longDate2) {
						ToastUtil.showToast(SignRemindActivity.this, 0, "签到时间必须小于签退时间");
						return;
					}
					// choose records whether any day is checked, and r collects the pattern in
					// index order, e.g. boxes 0–4 checked give "1111100".
					boolean choose = false;
					StringBuffer r = new StringBuffer();
					for (int i = 0; i < 7; i++) {
						if (checkBoxes[i].isChecked()) {
							rep[i] = true;
							choose = true;
							r.append("1");
						} else {
							rep[i] = false;
							r.append("0");
						}
					}
					// Only with at least one day checked are settings saved and the reminder
					// scheduled; with none the screen stays open unchanged.
					if (choose) {
						preferencesUtil.initBoolean(OPEN_REMIND, true);
						preferencesUtil.initString(SIGN_IN_TIME, signInTime);
						preferencesUtil.initString(SIGN_OUT_TIME, signOutTime);
						preferencesUtil.initString(REPT, r.toString());
						SignRemind.remind(SignRemindActivity.this);
						ToastUtil.showToast(SignRemindActivity.this, 0, getResources().getString(R.string.remind_setting_success));
						finish();
					}
				} catch (Exception e) {
					 // Any parse or save error ends in a generic failure toast and a log entry.
					 ToastUtil.showToast(SignRemindActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
					 LogUtil.print(e);
				}
			}
		});
	}

	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The suffix reflects openRemind as loaded in onCreate.
		String suffix = (openRemind ? "(已设置)" : "(未设置)");
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.sign_remind)+ suffix);
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);
	}
}
