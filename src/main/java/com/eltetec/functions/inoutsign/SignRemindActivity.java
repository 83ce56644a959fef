/*
 * Settings screen for sign-in reminders: it loads the saved on/off switch, sign-in and sign-out
 * times and seven weekday flags from a preferences store named after the user's IM number, shows
 * them, lets the user pick times in a picker dialog, and on confirm saves them and calls
 * SignRemind.remind. onCreate must open the store before getRemind reads it, and getRemind must
 * run before initTopView and initView because both branch on openRemind. SignRemindBroadCast reads
 * the same keys and REPT format, so changing them affects the receiver too.
 */
package com.eltetec.functions.inoutsign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.activitys.BaseActivity;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;

import java.util.Calendar;
import java.util.Date;

/**
 * 签到提醒设置页面
 */
public class SignRemindActivity extends BaseActivity {

	/**
	 * One flag per weekday, index 0 for Monday through 6 for Sunday as SignRemindBroadCast maps
	 * Calendar days; filled from the stored REPT string and rewritten from the checkboxes on
	 * confirm.
	 */
	private boolean[] rep = new boolean[7];
	private CheckBox[] checkBoxes = new CheckBox[7];
	/**
	 * Checkbox view ids in the same order as rep, so checkBoxes[i] always shows rep[i].
	 */
	private int[] ids = new int[] { R.id.box0, R.id.box1, R.id.box2, R.id.box3,
			R.id.box4, R.id.box5, R.id.box6 };
	private SharedPreferencesUtil preferencesUtil;
	private boolean openRemind;
	private TextView signInTxt, signOutTxt;
	/**
	 * Times kept as "H:m" text; values chosen in the picker are not zero-padded, so 9:05 becomes
	 * "9:5".
	 */
	private String signInTime, signOutTime;

	public final static String OPEN_REMIND = "open_remind";
	public final static String SIGN_IN_TIME = "sign_in_time";
	public final static String SIGN_OUT_TIME = "sign_out_time";
	/**
	 * Key for a seven-character string of '0' and '1', one per weekday starting Monday, e.g.
	 * "1111100" for Monday to Friday.
	 */
	public final static String REPT = "rept";
	/**
	 * Prefix of the preferences name; the user's IM number is appended so each account keeps its
	 * own reminder settings.
	 */
	public final static String SING = "sign";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_sign);
		preferencesUtil = new SharedPreferencesUtil(SignRemindActivity.this,
				SING + application.getContactService().getMyImNumber());
		getRemind();
		initTopView();
		initView();
	}

	/**
	 * 获取设置提醒的数据数据
	 */
	private void getRemind() {
		openRemind = preferencesUtil.getBoolean(OPEN_REMIND, false);
		signInTime = preferencesUtil.getString(SIGN_IN_TIME, null);
		signOutTime = preferencesUtil.getString(SIGN_OUT_TIME, null);
		// An absent or empty string leaves all seven flags false; any character other than '0' or
		// '1' leaves that day's flag unchanged.
		if (!TextUtils.isEmpty(preferencesUtil.getString(REPT, null))) {
			String temp = preferencesUtil.getString(REPT, null);
			char[] ci = temp.toCharArray();
			for (int i = 0; i < ci.length; i++) {
				if (ci[i] == '0') {
					rep[i] = false;
				} else if (ci[i] == '1') {
					rep[i] = true;
				}
			}
		}
	}

	/**
	 * 界面初始化数据
	 */
	private void initView() {
		signInTxt = (TextView) findViewById(R.id.sign_in_time);
		signOutTxt = (TextView) findViewById(R.id.sign_out_time);
		for (int i = 0; i < 7; i++) {
			checkBoxes[i] = (CheckBox) findViewById(ids[i]);
			checkBoxes[i].setChecked(rep[i]);
		}
		// The stored "H:m" text is parsed and shown with hour and minute units, e.g. "9:0" as
		// 09时00分.
		if (!TextUtils.isEmpty(signInTime)) {
			signInTxt.setText(DateUtil.dateToString(
					DateUtil.stringToDate(signInTime, "HH:mm"), "HH时mm分"));
		}
		if (!TextUtils.isEmpty(signOutTime)) {
			signOutTxt.setText(DateUtil.dateToString(
					DateUtil.stringToDate(signOutTime, "HH:mm"), "HH时mm分"));
		}
		signInTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The picker opens on today's date at 09:00 when no sign-in time is set, otherwise
				// at the saved hour and minute.
				int hour = 9;
				if (!TextUtils.isEmpty(signInTime)) {
					hour = DateUtil.stringToDate(signInTime, "HH:mm")
							.getHours();
				}
				int minute = 0;
				if (!TextUtils.isEmpty(signInTime)) {
					minute = DateUtil.stringToDate(signInTime, "HH:mm")
							.getMinutes();
				}
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH), hour, minute);
				MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(
						SignRemindActivity.this, new Date(c.getTime().getTime()),
						PickerType.TIME, new MyDateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateTimeSet(int year,
									int monthOfYear, int dayOfMonth,
									int hourOfDay, int minute) {
								// Only the in-memory value and label change here; nothing is
								// stored until the confirm button passes its checks.
								signInTime = String.valueOf(hourOfDay) + ":"
										+ String.valueOf(minute);
								signInTxt.setText(hourOfDay + "时" + minute
										+ "分");
							}
						});
				dialog.show(getResources().getString(R.string.sign_in_time));
			}
		});
		signOutTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Same flow as the sign-in picker, but the default starting time is 18:00.
				int hour = 18;
				if (!TextUtils.isEmpty(signOutTime)) {
					hour = DateUtil.stringToDate(signOutTime, "HH:mm")
							.getHours();
				}
				int minute = 0;
				if (!TextUtils.isEmpty(signOutTime)) {
					minute = DateUtil.stringToDate(signOutTime, "HH:mm")
							.getMinutes();
				}
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH), hour, minute);
				MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(
						SignRemindActivity.this, new Date(c.getTime().getTime()),
						PickerType.TIME, new MyDateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateTimeSet(int year,
									int monthOfYear, int dayOfMonth,
									int hourOfDay, int minute) {
								signOutTime = String.valueOf(hourOfDay) + ":"
										+ String.valueOf(minute);
								signOutTxt.setText(hourOfDay + "时" + minute
										+ "分");
							}
						});
				dialog.show(getResources().getString(R.string.sign_out_time));
			}
		});
		// The remove link appears only when a reminder is already saved; it writes the off values
		// for every key, with "0000000" for the weekdays, calls SignRemind.cancel and closes the
		// screen.
		if (openRemind) {
			((TextView) findViewById(R.id.remove_remind))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.remove_remind))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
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
			// With no saved reminder the form is prefilled with 9:00, 18:00 and Monday to Friday,
			// overwriting whatever getRemind read.
			signInTime = "9:0";
			signInTxt.setText("9时0分");
			signOutTime = "18:0";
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
					// Both times are required; if either is empty the button silently does
					// nothing.
					if (TextUtils.isEmpty(signOutTime)
							|| TextUtils.isEmpty(signInTime)) {
						return;
					}
					// Sign-in must be strictly earlier than sign-out: "9:0" and "18:0" pass, while
					// equal times or a later sign-in show the toast and stop.
					if (DateUtil.stringToDate(signInTime, "HH:mm").getTime() >= DateUtil
							.stringToDate(signOutTime, "HH:mm").getTime()) {
						ToastUtil.showToast(SignRemindActivity.this,
								0, "签到时间必须小于签退时间");
						return;
					}
					boolean isSelectedTime = false;
					StringBuffer sb = new StringBuffer();
					// Builds the REPT string in index order, Monday first; if no day is ticked
					// nothing is saved and the screen stays open.
					for (int i = 0; i < 7; i++) {
						if (checkBoxes[i].isChecked()) {
							rep[i] = true;
							isSelectedTime = true;
							sb.append("1");
						} else {
							rep[i] = false;
							sb.append("0");
						}
					}
					if (!isSelectedTime) {
						return;
					}
					// Setting OPEN_REMIND true is what later shows the remove link and the "(已设置)"
					// title suffix.
					preferencesUtil.initBoolean(OPEN_REMIND, true);
					preferencesUtil.initString(SIGN_IN_TIME, signInTime);
					preferencesUtil.initString(SIGN_OUT_TIME, signOutTime);
					preferencesUtil.initString(REPT, sb.toString());
					SignRemind.remind(SignRemindActivity.this);
					ToastUtil.showToast(
							SignRemindActivity.this,
							0,
							getResources().getString(
									R.string.remind_setting_success));
					finish();
				} catch (Exception e) {
					ToastUtil
							.showToast(
									SignRemindActivity.this,
									0,
									getResources()
											.getString(R.string.toast_hand_fail));
				}
			}
		});
	}

	/**
	 * 初始化头布局标题
	 */
	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		String temp = "";
		// The title suffix follows the stored switch as read once in getRemind, not unsaved edits.
		if (openRemind) {
			temp = "(已设置)";
		} else {
			temp = "(未设置)";
		}
		((TextView) findViewById(R.id.syrenia_topview_title))
				.setText(getResources().getString(R.string.sign_remind) + temp);
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
	}
}
