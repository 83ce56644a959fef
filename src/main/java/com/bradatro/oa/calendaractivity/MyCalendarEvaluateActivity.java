/*
 * Lets the user evaluate one calendar work item passed in the launching Intent: how far it got,
 * whether the rest is cancelled or replanned to a new date, a 1–5 score, the actual time spent and
 * a remark. onCreate reads the item and the title, initView inflates the form into the container,
 * and initDate preloads choices from the item's state and progress. Radio-group changes go through
 * onCheckedChanged, which caches the checked ids and toggles which sections are clickable and
 * dimmed. The date and time pickers write straight into the shared MyCalendar object. On the OK
 * click, onClick validates and normalizes the fields, then saveOn builds a JSON request, picks the
 * service method from the title and, on success, broadcasts an update and closes.
 */
package com.bradatro.oa.calendaractivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.decarta.calendar.DateWidgetDayCellT;
import com.decarta.calendar.DateWidgetT;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.MyCalendar;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.GetDialogTime;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价页面
 */
public class MyCalendarEvaluateActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, IOaInterface {

	private TextView titleTextView;
	private RadioGroup mProgressRadioGroup;
	private RadioGroup mFollowRadioGroup;
	private EditText mRemarkEditText;
	private RadioGroup mScoreRadioGroup;// 评分的RadioGroup
	private RadioButton radioButton1;// 作废的RadioButton
	private RadioButton radioButton2;// 重制计划日期的RadioButton
	private ImageView mDateImageView, mTimeImageView;
	private TextView mDateTextView, mTimeTextView;
	private RadioButton radioButto6;// 完成的RadioButton
	private RadioButton radioButto7;// 完成一部分的RadioButton
	private RadioButton radioButto8;// 未完成的RadioButton
	private RadioButton radioButton01;// 评价A的RadioButton
	private RadioButton radioButton02;// 评价B的RadioButton
	private RadioButton radioButton03;// 评价c的RadioButton
	private RadioButton radioButton04;// 评价D的RadioButton
	private RadioButton radioButton05;// 评价E的RadioButton
	/**
	 * Checked ids of the progress and follow-up groups, refreshed in onCheckedChanged and read by
	 * onClick and saveOn; saveOn sends markCancel true only when the follow-up id is radi3.
	 */
	private int mProgressRadioGroupId, mFollowRadioGroupId;
	private LinearLayout linearLayout1, linearLayout4, linearLayout3;
	private String activityName;
	/**
	 * The item being evaluated; the pickers, the score group and onClick change it in place, and
	 * saveOn serializes it.
	 */
	private MyCalendar myCalendar;
	private OaApplication mApp;
	/**
	 * Container in the outer layout that receives the inflated form in onCreate.
	 */
	private LinearLayout sorrow;
	private View view;

	/**
	 * Both animations hold a constant alpha, 1.0 or 0.2, over a very long duration with
	 * fill-after, so attaching one shows a section at full or dimmed opacity; the dimmed one is
	 * always paired with setClickable(false) on that section's controls.
	 */
	Animation mAnimationAlpha1, mAnimationAlpha2;// 透明度
	
	/**
	 * Kept in a field so the ok and cancel callbacks, which are created before the dialog, can
	 * dismiss it.
	 */
	GetDialogTime dialogTime;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycalendar_update_child);

		sorrow = (LinearLayout) findViewById(R.id.mycalendar_view);
		// 透明度动画
		mAnimationAlpha1 = new AlphaAnimation(1.0f, 1.0f);
		mAnimationAlpha1.setDuration(100000000);
		mAnimationAlpha1.setFillEnabled(true);
		mAnimationAlpha1.setFillAfter(true);
		// 透明度动画
		mAnimationAlpha2 = new AlphaAnimation(0.2f, 0.2f);
		mAnimationAlpha2.setDuration(100000000);
		mAnimationAlpha2.setFillEnabled(true);
		mAnimationAlpha2.setFillAfter(true);
		// Both extras are required; if either is missing, only a failure toast is shown and
		// initView never runs, so the form fields stay unset and nothing is added to the
		// container.
		myCalendar = (MyCalendar) getIntent().getSerializableExtra(
				"MyCalendarEvaluateActivity_myCalendar");
		activityName = getIntent().getStringExtra("activityName");
		// Back closes the screen without sending anything.
		findViewById(R.id.syrenia_topview_backimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(activityName);
		// The top bar's OK button is hidden; submission is handled in onClick for the
		// activity_mycalendae_update_ok id.
		findViewById(R.id.syrenia_topview_btnOk).setVisibility(View.GONE);
		if (myCalendar == null || TextUtils.isEmpty(activityName)) {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		} else {
			mApp = (OaApplication) getApplication();
			initView();
			// The form is attached only after initView has filled it.
			sorrow.addView(view);
		}
	}
	
	/**
	 * Looks up the form's controls and attaches the listeners before initDate runs, so the
	 * setChecked calls made there already pass through onCheckedChanged and update the cached ids
	 * and clickability.
	 */
	private void initView() {
		view = LayoutInflater.from(this).inflate(R.layout.activity_mycalendar_update, null);
		titleTextView = (TextView) view
				.findViewById(R.id.activity_mycalendae_update_title);
		titleTextView.setText(getIntent().getStringExtra("title")
				+ myCalendar.getSubject());
		mProgressRadioGroup = (RadioGroup) view
				.findViewById(R.id.activity_mycalendae_update_radioGroup1);
		mProgressRadioGroup.setOnCheckedChangeListener(this);
		mFollowRadioGroup = (RadioGroup) view
				.findViewById(R.id.activity_mycalendae_update_radioGroup2);
		mFollowRadioGroup.setOnCheckedChangeListener(this);
		mDateTextView = (TextView) view
				.findViewById(R.id.activity_mycalendae_update_textView1);
		mDateTextView.setOnClickListener(dateClick);
		mDateImageView = (ImageView) view
				.findViewById(R.id.activity_mycalendae_update_imageView1);
		mDateImageView.setOnClickListener(dateClick);

		mTimeTextView = (TextView) view
				.findViewById(R.id.activity_mycalendae_update_textView2);
		mTimeTextView.setOnClickListener(timeClick);
		mTimeImageView = (ImageView) view
				.findViewById(R.id.activity_mycalendae_update_imageView2);
		mTimeImageView.setOnClickListener(timeClick);

		mScoreRadioGroup = (RadioGroup) view
				.findViewById(R.id.activity_mycalendae_update_radioGroup3);
		mScoreRadioGroup.setOnCheckedChangeListener(this);
		mRemarkEditText = (EditText) view
				.findViewById(R.id.activity_mycalendae_update_editText1);

		linearLayout1 = (LinearLayout) view
				.findViewById(R.id.activity_mycalendae_update_lin2);
		linearLayout4 = (LinearLayout) view
				.findViewById(R.id.activity_mycalendae_update_lin6);

		radioButton1 = (RadioButton) view.findViewById(R.id.radi3);
		radioButton2 = (RadioButton) view.findViewById(R.id.radi4);
		linearLayout3 = (LinearLayout) view
				.findViewById(R.id.activity_mycalendae_update_lin3);

		radioButton01 = (RadioButton) view.findViewById(R.id.radi5);
		radioButton02 = (RadioButton) view.findViewById(R.id.radi6);
		radioButton03 = (RadioButton) view.findViewById(R.id.radi7);
		radioButton04 = (RadioButton) view.findViewById(R.id.radi8);
		radioButton05 = (RadioButton) view.findViewById(R.id.radi9);

		radioButto6 = (RadioButton) view.findViewById(R.id.radi0);
		radioButto7 = (RadioButton) view.findViewById(R.id.radi1);
		radioButto8 = (RadioButton) view.findViewById(R.id.radi2);
		initDate(); // 初始化数据
		// Reads the checked ids again after preloading; a group with nothing checked yields -1,
		// which matches none of the branches in onClick.
		mProgressRadioGroupId = mProgressRadioGroup
				.getCheckedRadioButtonId();
		mFollowRadioGroupId = mFollowRadioGroup.getCheckedRadioButtonId();

		// Force-finished items hide linearLayout1, the section the other branches dim together
		// with the cancel and replan controls.
		if (myCalendar.isForceFinish()) {
			linearLayout1.setVisibility(View.GONE);
		} else {
			linearLayout1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		if (!TextUtils.isEmpty(myCalendar.getRemark())) {
			mRemarkEditText.setText(myCalendar.getRemark());
		}

		// 课程处于进行中
		if (myCalendar.getState().equals("InProgress")) {
			// An item in progress is preset as finished: the score section is enabled, the
			// cancel/replan section is dimmed and locked, progress is 100 and the default score is
			// 3.
			linearLayout3.setAnimation(mAnimationAlpha1);
			radioButton01.setClickable(true);
			radioButton02.setClickable(true);
			radioButton03.setClickable(true);
			radioButton04.setClickable(true);
			radioButton05.setClickable(true);
			mTimeTextView.setClickable(true);
			mTimeImageView.setClickable(true);

			radioButton1.setClickable(false);
			radioButton2.setClickable(false);
			mDateTextView.setClickable(false);
			mDateImageView.setClickable(false);
			linearLayout1.setAnimation(mAnimationAlpha2);
			myCalendar.setProgress(100L);
			radioButton2.setChecked(true);// 重制计划日期
			radioButton03.setChecked(true);// 评价
			myCalendar.setScore(3L);
			// 显示计划用时
			if (myCalendar.getPlannedTimeUsed() != null) {
				// Actual time defaults to the planned minutes, shown as hours and minutes, e.g.
				// 135 becomes 2小时15分钟; with no plan it defaults to 60.
				Long hour = myCalendar.getPlannedTimeUsed() / 60;
				Long min = myCalendar.getPlannedTimeUsed() % 60;
				mTimeTextView.setText(hour + "小时" + min + "分钟");
				myCalendar.setActualTimeUsed(myCalendar.getPlannedTimeUsed());
			} else {
				myCalendar.setActualTimeUsed(60L);
				mTimeTextView.setText("1小时0分");
			}

		} else {
			// 判断是否已评分
			if (myCalendar.getState().equals("SelfScored")
					|| (activityName
							.equals(getResources().getString(
									R.string.mycalendar_update3)) && (myCalendar
							.getState().equals("Planned")))) {
				// Reached only for self-scored items, or for planned items when the title is the
				// mycalendar_update3 string; other states, and a null progress, keep the form as
				// inflated.
				Long pro = myCalendar.getProgress();
				if (pro != null) {
					// 若进度为0，判断是否为当前记录
					if (pro == 0) {
						// 是当前事件，可进度为0
						if (myCalendar.getState()
								.equals("InProgress")) {
							radioButto6.setChecked(true);// 完成
							myCalendar.setProgress(50L);
							radioButton2.setChecked(true);// 重制计划日期
							radioButton03.setChecked(true);// 评价
							myCalendar.setScore(3L);
							if (myCalendar.getPlannedTimeUsed() != null) {
								Long hour = myCalendar.getPlannedTimeUsed() / 60;
								Long min = myCalendar.getPlannedTimeUsed() % 60;
								mTimeTextView.setText(hour + "小时" + min + "分钟");
								myCalendar.setActualTimeUsed(myCalendar
										.getPlannedTimeUsed());
							} else {
								myCalendar.setActualTimeUsed(60L);
								mTimeTextView.setText("1小时0分");
							}

							radioButton1.setClickable(false);
							radioButton2.setClickable(false);
							mDateTextView.setClickable(false);
							mDateImageView.setClickable(false);
							linearLayout1.setAnimation(mAnimationAlpha2);
						} else {
							// 非当前事件，为未完成
							setScore();
							// Zero progress checks 未完成 and restores the score. Cancelled locks the
							// date picker; otherwise replan unlocks it and shows the stored next
							// plan date.
							radioButto8.setChecked(true);// 未完成
							if (myCalendar.isMarkCancel()) {
								radioButton1.setChecked(true);// 作废
								mDateTextView.setClickable(false);
								mDateImageView.setClickable(false);
								linearLayout4.setAnimation(mAnimationAlpha2);
							} else {
								radioButton2.setChecked(true);// 重制计划日期
								mDateTextView.setClickable(true);
								mDateImageView.setClickable(true);
								linearLayout4.setAnimation(mAnimationAlpha1);
								if (myCalendar.getNextPlanDate() != null) {
									mDateTextView
											.setText(new SimpleDateFormat(
													"yyyy-MM-dd")
													.format(myCalendar
															.getNextPlanDate()));
								}
							}

							// With nothing done, the score and time controls are locked and
							// dimmed.
							linearLayout3.setAnimation(mAnimationAlpha2);
							radioButton01.setClickable(false);
							radioButton02.setClickable(false);
							radioButton03.setClickable(false);
							radioButton04.setClickable(false);
							radioButton05.setClickable(false);
							mTimeTextView.setClickable(false);
							mTimeImageView.setClickable(false);
						}
					} else if (pro > 0 && pro < 100) {
						// Partial progress (1 to 99) shows the stored actual time and score,
						// checks 完成一部分, and restores cancel or replan the same way as zero
						// progress, leaving the score section enabled.
						if (myCalendar.getActualTimeUsed() != null) {
							Long hour = myCalendar.getActualTimeUsed() / 60;
							Long min = myCalendar.getActualTimeUsed() % 60;
							mTimeTextView.setText(hour + "小时" + min + "分钟");
						}
						setScore();
						radioButto7.setChecked(true);// 完成一部分
						if (myCalendar.isMarkCancel()) {
							radioButton1.setChecked(true);// 作废
							mDateTextView.setClickable(false);
							mDateImageView.setClickable(false);
							linearLayout4.setAnimation(mAnimationAlpha2);
						} else {
							radioButton2.setChecked(true);// 重制计划日期
							mDateTextView.setClickable(true);
							mDateImageView.setClickable(true);
							linearLayout4.setAnimation(mAnimationAlpha1);
							if (myCalendar.getNextPlanDate() != null) {
								mDateTextView
										.setText(new SimpleDateFormat(
												"yyyy-MM-dd")
												.format(myCalendar
														.getNextPlanDate()));
							}
						}
					} else if (pro == 100) {
						// 完成
						setScore();
						// Full progress locks and dims the cancel/replan section, since nothing
						// remains to follow up.
						radioButto6.setChecked(true);// 完成
						if (myCalendar.getActualTimeUsed() != null) {
							Long hour = myCalendar.getActualTimeUsed() / 60;
							Long min = myCalendar.getActualTimeUsed() % 60;
							mTimeTextView.setText(hour + "小时" + min + "分钟");
						}
						radioButton1.setClickable(false);
						radioButton2.setClickable(false);
						mDateTextView.setClickable(false);
						mDateImageView.setClickable(false);
						linearLayout1.setAnimation(mAnimationAlpha2);
					}
				}
			}
		}
	}

	// 设置评分
	private void setScore() {
		// 设置评分
		if (myCalendar.getScore() != null) {
			// Scores map in reverse onto the buttons: 5 checks radioButton01 (radi5) and 1 checks
			// radioButton05 (radi9), matching onCheckedChanged; any other value checks nothing.
			if (myCalendar.getScore() == 1) {
				radioButton05.setChecked(true);
			} else if (myCalendar.getScore() == 2) {
				radioButton04.setChecked(true);
			} else if (myCalendar.getScore() == 3) {
				radioButton03.setChecked(true);
			} else if (myCalendar.getScore() == 4) {
				radioButton02.setChecked(true);
			} else if (myCalendar.getScore() == 5) {
				radioButton01.setChecked(true);
			}
		}
	}

	/**
	 * Copies the remark, then normalizes the item by the cached progress and follow-up choices.
	 * Each break inside the branches leaves the switch before saveOn, so a failed check shows a
	 * toast, keeps the activity open and sends nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_mycalendae_update_ok:
			myCalendar.setRemark(mRemarkEditText.getText().toString());
			// Finished means progress 100 and no next plan date; the follow-up choice is not
			// consulted here, but saveOn still reads it for markCancel.
			if (mProgressRadioGroupId == R.id.radi0) {
				// 已完成
				myCalendar.setProgress(100L);
				myCalendar.setNextPlanDate(null);
			} else if (mProgressRadioGroupId == R.id.radi1) {
				// 任务完成一部分
				// 判断是或否作废
				if (mFollowRadioGroupId == R.id.radi3) {
					// Partial plus cancel stores progress as 50 whatever the earlier value was,
					// and needs a remark unless the item is force-finished.
					myCalendar.setNextPlanDate(null);
					myCalendar.setProgress(50L);
					if (TextUtils.isEmpty(myCalendar.getRemark())) {
						if (!myCalendar.isForceFinish()) {
							Toast.makeText(this, "作废说明不能为空",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				} else if (mFollowRadioGroupId == R.id.radi4) {
					// Partial plus replan needs a next plan date, picked through dateClick, unless
					// the item is force-finished.
					myCalendar.setProgress(50L);
					if (myCalendar.getNextPlanDate() == null) {
						if (!myCalendar.isForceFinish()) {
							Toast.makeText(this, "计划日期不能为空", Toast.LENGTH_SHORT)
									.show();
							break;
						}
					}
				}
				// 强制完成传值
				if (myCalendar.isForceFinish()) {
					// Force-finish overrides either choice: there is no next date, and the
					// follow-up id is set to radi3, so saveOn sends markCancel true.
					myCalendar.setNextPlanDate(null);
					myCalendar.setProgress(50L);
					mFollowRadioGroupId = R.id.radi3;
				}
			} else if (mProgressRadioGroupId == R.id.radi2) {
				// 未完成
				if (mFollowRadioGroupId == R.id.radi3) {
					// Unfinished plus cancel also zeroes the actual time, so saveOn sends hour 0
					// and minute 0.
					myCalendar.setNextPlanDate(null);
					myCalendar.setProgress(0L);
					myCalendar.setActualTimeUsed(0L);
					// 判断是否为空
					if (TextUtils.isEmpty(myCalendar.getRemark())) {
						if (!myCalendar.isForceFinish()) {
							Toast.makeText(this, "作废说明不能为空",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				} else if (mFollowRadioGroupId == R.id.radi4) {
					// Unfinished plus replan zeroes progress and time but needs a next plan date
					// unless the item is force-finished.
					myCalendar.setProgress(0L);
					myCalendar.setActualTimeUsed(0L);
					if (myCalendar.getNextPlanDate() == null) {
						if (!myCalendar.isForceFinish()) {
							Toast.makeText(this, "计划日期不能为空", Toast.LENGTH_SHORT)
									.show();
							break;
						}
					}
				}
				// 强制完成传值
				if (myCalendar.isForceFinish()) {
					// Force-finish turns an unfinished item into a cancel with no next date and
					// zero time.
					myCalendar.setNextPlanDate(null);
					myCalendar.setProgress(0L);
					myCalendar.setActualTimeUsed(0L);
					mFollowRadioGroupId = R.id.radi3;
				}
			}
			// Reached when every check passed, or when the progress id matched none of the three
			// buttons; in that case the item goes out with the values initDate preloaded.
			saveOn(myCalendar);
			break;
		}
	}

	// 提交评价到服务器
	private void saveOn(MyCalendar myCalendar) {
		// Starts from the item's own JSON and overlays the form fields; keys whose source is null
		// or empty keep whatever getJsonObj produced.
		JSONObject params = myCalendar.getJsonObj();
		try {
			// The full-update title also sends the subject and the item's current date as
			// replanDate.
			if (activityName.equals(getResources().getString(
					R.string.mycalendar_update3))) {
				if (!TextUtils.isEmpty(myCalendar.getSubject())) {
					params.put("subject", myCalendar.getSubject());
				}
				if (myCalendar.getNowDate() != null) {
					params.put("replanDate", new SimpleDateFormat("yyyy-MM-dd")
							.format(myCalendar.getNowDate()));
				}
			}
			// Without an id, only a failure toast is shown and no request is made.
			if (myCalendar.getId() == null) {
				ToastUtil.showToast(
						this,
						0,
						this.getResources().getString(
								R.string.toast_hand_fail));
				return;
			}
			// 任务id
			params.put("id", myCalendar.getId());
			// 评语
			if (!TextUtils.isEmpty(myCalendar.getRemark())) {
				params.put("remark", myCalendar.getRemark());
			}
			// 任务进度
			if (myCalendar.getProgress() != null) {
				params.put("progress", myCalendar.getProgress());
			}
			// 日期
			if (myCalendar.getNowDate() != null) {
				params.put("date", new SimpleDateFormat("yyyy-MM-dd")
						.format(myCalendar.getNowDate()));
			}
			// 设置实际课程时间
			if (myCalendar.getActualTimeUsed() != null) {
				// Minutes are split for the server, e.g. 135 gives hour 2 and minute 15.
				params.put("hour", myCalendar.getActualTimeUsed() / 60);
				params.put("minute", myCalendar.getActualTimeUsed() % 60);
			}
			// 评价
			if (myCalendar.getScore() != null) {
				params.put("score", myCalendar.getScore());
			}

			// 下次开始日期
			if (myCalendar.getNextPlanDate() != null) {
				params.put("toDate", new SimpleDateFormat("yyyy-MM-dd")
						.format(myCalendar.getNextPlanDate()));
			}
			// 是否为作废
			if (mFollowRadioGroupId == R.id.radi3) {
				// markCancel is sent as the string "true" or "false", not as a JSON boolean.
				params.put("markCancel", "true");
			} else {
				params.put("markCancel", "false");
			}
		} catch (JSONException e1) {
			// A JSONException only prints its trace; the request below still goes out with
			// whatever keys were set before it.
			e1.printStackTrace();
		}
		// 判断操作方法
		String url = "";
		// The title picks the service method: mycalendar_update2 finishes the item, and
		// mycalendar_update3 sends the full update.
		if (activityName.equals(getResources().getString(
				R.string.mycalendar_update2))) {
			url = "finishWorkItem";
		} else if (activityName.equals(getResources().getString(
				R.string.mycalendar_update3))) {
			url = "updateWorkItemFull";
		}

		Log.d("follows", params.toString());
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		// The invoker gets this activity, the method name, the parameters and the loading text;
		// the two callbacks decide what happens afterwards.
		serviceInvokers.invoke(this, url, params,
				getResources().getString(R.string.loading),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						Log.d("follows", ret.toString());
						Intent it = new Intent();
						// Broadcasts the evaluate_update action to any receiver registered for it,
						// then confirms and closes the screen.
						it.setAction("evaluate_update");
						sendBroadcast(it);
						ToastUtil.showToast(
								MyCalendarEvaluateActivity.this,
								0,
								MyCalendarEvaluateActivity.this.getResources()
										.getString(
												R.string.toast_loaddata_success));
						finish();
					}
				}, new FailureCallback() {
					// 请求服务器失败的回调函数
					@Override
					public void onFailure(Throwable e) {
						// On failure the activity stays open with its entries, so OK can be
						// pressed again.
						Log.d("Error", e.toString());
						ToastUtil.showToast(
								MyCalendarEvaluateActivity.this,
								0,
								MyCalendarEvaluateActivity.this.getResources()
										.getString(
												R.string.toast_loaddata_fail));
					}
				});
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// The progress choice decides which sections can be used: finished locks and dims
		// cancel/replan and enables score and time; partial enables both; unfinished enables
		// cancel/replan and locks score and time.
		if (group == mProgressRadioGroup) {
			mProgressRadioGroupId = mProgressRadioGroup
					.getCheckedRadioButtonId();
			if (mProgressRadioGroupId == R.id.radi0) {
				radioButton1.setClickable(false);
				radioButton2.setClickable(false);
				mDateTextView.setClickable(false);
				mDateImageView.setClickable(false);
				linearLayout1.setAnimation(mAnimationAlpha2);
				linearLayout3.setAnimation(mAnimationAlpha1);
				radioButton01.setClickable(true);
				radioButton02.setClickable(true);
				radioButton03.setClickable(true);
				radioButton04.setClickable(true);
				radioButton05.setClickable(true);
				mTimeTextView.setClickable(true);
				mTimeImageView.setClickable(true);
			} else if (mProgressRadioGroupId == R.id.radi1) {
				radioButton1.setClickable(true);
				radioButton2.setClickable(true);
				mDateTextView.setClickable(true);
				mDateImageView.setClickable(true);
				linearLayout1.setAnimation(mAnimationAlpha1);
				linearLayout3.setAnimation(mAnimationAlpha1);
				radioButton01.setClickable(true);
				radioButton02.setClickable(true);
				radioButton03.setClickable(true);
				radioButton04.setClickable(true);
				radioButton05.setClickable(true);
				mTimeTextView.setClickable(true);
				mTimeImageView.setClickable(true);
			} else if (mProgressRadioGroupId == R.id.radi2) {
				radioButton1.setClickable(true);
				radioButton2.setClickable(true);
				mDateTextView.setClickable(true);
				mDateImageView.setClickable(true);
				linearLayout1.setAnimation(mAnimationAlpha1);
				linearLayout3.setAnimation(mAnimationAlpha2);
				radioButton01.setClickable(false);
				radioButton02.setClickable(false);
				radioButton03.setClickable(false);
				radioButton04.setClickable(false);
				radioButton05.setClickable(false);
				mTimeTextView.setClickable(false);
				mTimeImageView.setClickable(false);
			}

		}
		if (group == mFollowRadioGroup) {
			// Cancel (radi3) locks the date picker and dims its row, while replan (radi4) unlocks
			// it; the id is cached for onClick and saveOn.
			mFollowRadioGroupId = mFollowRadioGroup.getCheckedRadioButtonId();
			int id = mFollowRadioGroup.getCheckedRadioButtonId();
			switch (id) {
			case R.id.radi3:
				mDateTextView.setClickable(false);
				mDateImageView.setClickable(false);
				linearLayout4.setAnimation(mAnimationAlpha2);
				break;
			case R.id.radi4:
				mDateTextView.setClickable(true);
				mDateImageView.setClickable(true);
				linearLayout4.setAnimation(mAnimationAlpha1);
				break;
			default:
				break;
			}
		}
		if (group == mScoreRadioGroup) {
			// Score ids map from radi5 = 5 down to radi9 = 1 and are written straight onto the
			// item.
			int id = mScoreRadioGroup.getCheckedRadioButtonId();
			switch (id) {
			case R.id.radi5:
				myCalendar.setScore(5L);
				break;
			case R.id.radi6:
				myCalendar.setScore(4L);
				break;
			case R.id.radi7:
				myCalendar.setScore(3L);
				break;
			case R.id.radi8:
				myCalendar.setScore(2L);
				break;
			case R.id.radi9:
				myCalendar.setScore(1L);
				break;
			}
		}
	}
	

	/**
	 * Opens the hours and minutes dialog; confirming writes the picked minutes to both the label
	 * and the item's actual time.
	 */
	private View.OnClickListener timeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GetDialogTime.OnClickCancel onClickCancel = new GetDialogTime.OnClickCancel() {
				@Override
				public void clickCancelk() {
					// 取消按钮事件
					if (dialogTime != null) {
						dialogTime.dismiss();
					}
				}
			};
			GetDialogTime.OnClickOk onClickOk = new GetDialogTime.OnClickOk() {
				@Override
				public void clickOk(int time) {
					if (dialogTime != null) {
						dialogTime.dismiss();
					}
					Log.d("Fee", "time" + time);
					// time is a total in minutes, e.g. 95 shows 1小时35分钟.
					mTimeTextView.setText((time / 60) + "小时" + time % 60
							+ "分钟");
					myCalendar.setActualTimeUsed((long) time);
				}
			};
			// With no stored time the dialog opens at hour 1, min 0, and parsing happens only
			// inside the null check. Otherwise min is the leftover minutes divided by 10, e.g. 95
			// gives hour 1, min 3, and a stored 540 opens at hour 8, min 6.
			String time = String.valueOf(myCalendar.getActualTimeUsed());
			int hour = 1;
			int min = 0;
			if (myCalendar.getActualTimeUsed() != null) {
				hour = Integer.parseInt(time) / 60;
				min = (Integer.parseInt(time) % 60) / 10;
				if (Integer.parseInt(time) == 540) {
					hour = 8;
					min = 6;
				}
			}
			dialogTime = new GetDialogTime(MyCalendarEvaluateActivity.this,
					hour, min, onClickOk, onClickCancel);
			// The title feature is requested before show(), and the width is set on the shown
			// window afterwards so that it spans the display.
			dialogTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogTime.show();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialogTime.getWindow()
					.getAttributes();
			lp.width = display.getWidth();
			dialogTime.getWindow().setAttributes(lp);
		}
	};

	/**
	 * Opens the calendar on the stored next plan date if there is one. Tapping a day stores it as
	 * the next plan date, shows it as yyyy-MM-dd and closes the picker; onClick needs this date
	 * for the replan choice.
	 */
	private View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final DateWidgetT d = new DateWidgetT(
					MyCalendarEvaluateActivity.this);
			if (myCalendar.getNextPlanDate() != null) {
				d.setCalSelected(myCalendar.getNextPlanDate());
			}
			d.setOnItemClick(new DateWidgetDayCellT.OnItemClick() {
				@Override
				public void OnClick(DateWidgetDayCellT item) {
					Date date = item.getDate().getTime();
					mDateTextView.setText(new SimpleDateFormat("yyyy-MM-dd")
							.format(date));
					myCalendar.setNextPlanDate(date);
					d.dismiss();
				}
			});
			d.show();
		}
	};
}
