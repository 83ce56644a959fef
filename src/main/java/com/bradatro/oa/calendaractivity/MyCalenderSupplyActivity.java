/*
 * Collects one work-plan sub-item for a day given as an offset from today, and posts it to the
 * "addWorkItemFull" service. onCreate reads the offset and inflates the form through initView.
 * Radio groups, the calendar dialog and the time dialog write their choices into one shared
 * MyCalendar. onClick checks that object and hands it to loadData, which turns it into JSON. On
 * success the parsed reply is broadcast with action "dailysupplymycalendar" and the activity
 * closes.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.decarta.calendar.DateWidgetDayCellT;
import com.decarta.calendar.DateWidgetT;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.MyDailycalendarStater;
import com.bradatro.oa.provider.MyCalendar;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.JsonAnalysis;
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
 * 新建工作计划界面添加子项目
 */
public class MyCalenderSupplyActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, IOaInterface {
    private OaApplication mApp;
    /**
     * Container that the inflated form view is added to once the offset is valid.
     */
    private LinearLayout sorrow;
    //相对今天的天数偏移
    private int nowCount;
    //添加子项的view
    private View view;
    private EditText mSubjectEditetext;
    private RadioGroup mProgressRadioGroup;
    private TextView mDateTextView;
    private ImageView mDateImageView;
    private TextView mTimeTextView;
    private ImageView mTimeImageView;
    private RadioGroup mScoreRadioGroup;
    private EditText mRemarkEditText;
    private LinearLayout linearLayout2;
    /**
     * Cached checked id of the progress group, read by onClick to pick progress. It is set in
     * initView and refreshed in onCheckedChanged.
     */
    private int mProgressRadioGroupId;
    /**
     * Replaced by the parsed server reply in the success callback.
     */
    private MyDailycalendarStater myDailycalendarStater;
    //new一个对象，用来setter数据
    private MyCalendar myCalendar;
    //控制透明度
    Animation mAnimationAlpha1;//完全不透明100%
    Animation mAnimationAlpha2;//透明度0.2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (OaApplication) getApplication();
        setContentView(R.layout.activity_mycalendar_update_child);
        findViewById(R.id.syrenia_topview_backimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(R.string.mycalendar_add2);
        findViewById(R.id.syrenia_topview_btnOk).setVisibility(View.GONE);
        sorrow = (LinearLayout) findViewById(R.id.mycalendar_view);
        //控制透明度
        mAnimationAlpha1 = new AlphaAnimation(1, 1);
        mAnimationAlpha1.setDuration(100000000L);
        mAnimationAlpha1.setFillAfter(true);
        // Same idea as above at 0.2, so the date row stays dimmed after the 10 ms run.
        mAnimationAlpha2 = new AlphaAnimation((float) 0.2, (float) 0.2);
        mAnimationAlpha2.setDuration(10L);
        mAnimationAlpha2.setFillAfter(true);
        // -100000 is the default used when the "nowCount" extra is absent. In that case only a
        // failure toast shows and no form is built.
        nowCount = getIntent().getIntExtra("nowCount", -100000);
        if (nowCount == -100000) {
            Toast.makeText(MyCalenderSupplyActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
        } else {
            // Must exist before initView, because initView writes default values into it.
            myCalendar = new MyCalendar();
            myDailycalendarStater = new MyDailycalendarStater();
            initView();
            sorrow.addView(view);
        }


    }

    @SuppressWarnings("ResourceType")
    private void initView() {
        // Inflated without a parent; onCreate adds it to the container after initView returns.
        view = LayoutInflater.from(this).inflate(R.layout.activity_mycalendar_add2, null);
        mSubjectEditetext = (EditText) view.findViewById(R.id.activity_mycalendae_add2_editText1);
        mProgressRadioGroup = (RadioGroup) view.findViewById(R.id.activity_mycalendae_add2_radioGroup2);
        mProgressRadioGroup.setOnCheckedChangeListener(this);
        //点击弹出日历
        mDateTextView = (TextView) view.findViewById(R.id.activity_mycalendae_add2_textView1);
        mDateTextView.setOnClickListener(dateClick);
        mDateImageView = (ImageView) view.findViewById(R.id.activity_mycalendae_add2_imageView1);
        mDateImageView.setOnClickListener(dateClick);
        //点击弹出时间轮
        mTimeTextView = (TextView) view.findViewById(R.id.activity_mycalendae_add2_textView2);
        mTimeTextView.setOnClickListener(timeClick);
        mTimeImageView = (ImageView) view.findViewById(R.id.activity_mycalendae_add2_imageView2);
        mTimeImageView.setOnClickListener(timeClick);
        mScoreRadioGroup = (RadioGroup) view.findViewById(R.id.activity_mycalendae_add2_radioGroup3);
        mScoreRadioGroup.setOnCheckedChangeListener(this);
        mRemarkEditText = (EditText) view.findViewById(R.id.activity_mycalendae_add2_editText2);
        // 控制透明度
        linearLayout2 = (LinearLayout) view.findViewById(R.id.activity_mycalendae_add2_lin2);
        // The date row starts dimmed and unclickable, which matches the radio10 branch of
        // onCheckedChanged.
        linearLayout2.setAnimation(mAnimationAlpha2);
        mDateImageView.setClickable(false);
        mDateTextView.setClickable(false);
        //设置默认值
        myCalendar.setProgress(50L);
        myCalendar.setScore(3L);
        myCalendar.setActualTimeUsed((long) 60);
        // Takes whichever button the layout checks initially, so onClick has an id even if the
        // user never touches the group.
        mProgressRadioGroupId = mProgressRadioGroup.getCheckedRadioButtonId();
    }

    /**
     * Handles the confirm button. The remark is stored first, then an empty subject aborts with a
     * toast. radio10 forces progress 100 and clears the plan date. radio11 forces 50 and requires
     * a date picked through dateClick. Any other id keeps the current progress. Only then does the
     * request go out.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_mycalendae_add2_ok:
                myCalendar.setRemark(mRemarkEditText.getText().toString());
                String subject = mSubjectEditetext.getText().toString();
                if (TextUtils.isEmpty(subject)) {
                    Toast.makeText(MyCalenderSupplyActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    myCalendar.setSubject(subject);
                }
                if (mProgressRadioGroupId == R.id.radio10) {
                    myCalendar.setProgress(100L);
                    myCalendar.setNextPlanDate(null);
                } else if (mProgressRadioGroupId == R.id.radio11) {
                    myCalendar.setProgress(50L);
                    if (myCalendar.getNextPlanDate() == null) {
                        Toast.makeText(MyCalenderSupplyActivity.this, "计划日期不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                loadData(myCalendar);
                break;
        }

    }

    /**
     * 请求服务器
     */
    private void loadData(MyCalendar myCalendar) {
        //获取日期
        String[] da = DateUtil.getAddDaysDate("yyyy-MM-dd", new Date(), nowCount);
        // Today shifted by nowCount days, formatted yyyy-MM-dd; only the first element of the
        // returned array is used.
        String date = da[0];
        JSONObject params;
        // The object's own JSON is the base; the puts below add or replace the date, hour, minute
        // and content keys.
        params = myCalendar.getJsonObj();
        try {
            //添加当前选择的某一个日期
            params.put("date", date);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        //小时
        try {
            // Minutes are split into hours and minutes, e.g. 135 gives actualHour 2 and
            // actualMinute 15. Each put has its own try, so one failure does not skip the others.
            params.put("actualHour", myCalendar.getActualTimeUsed() / 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            //分钟
            params.put("actualMinute", myCalendar.getActualTimeUsed() % 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            //内容
            params.put("content", myCalendar.getRemark());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("follows", params.toString());

        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // Shows the loading text while the call runs; exactly one of the two callbacks below
        // handles the outcome.
        serviceInvokers.invoke(this,
                "addWorkItemFull",
                params,
                getResources().getString(R.string.loading),
                new SuccessCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject ret) {

                        Log.d("follows", ret.toString());
                        myDailycalendarStater = JsonAnalysis.getMyDailyCalendarState(ret);
                        Intent it = new Intent();
                        // The first calendar entry of the reply goes into the
                        // "dailysupplymycalendar" extra.
                        if (myDailycalendarStater != null && myDailycalendarStater.getCalendarList().get(0) != null) {
                            it.putExtra("dailysupplymycalendar", myDailycalendarStater.getCalendarList().get(0));
                        }

                        // The whole state object is attached only when all four of its name and
                        // type strings are non-empty.
                        if (myDailycalendarStater != null && !TextUtils.isEmpty(myDailycalendarStater.getStateName()) && !TextUtils.isEmpty(myDailycalendarStater.getTypeName()) && !TextUtils.isEmpty(myDailycalendarStater.getType()) && !TextUtils.isEmpty(myDailycalendarStater.getState())) {
                            it.putExtra("supplymycalendar", myDailycalendarStater);
                        }
                        // Receivers registered for this action refresh their lists from the
                        // extras. The toast and finish follow the send.
                        it.setAction("dailysupplymycalendar");
                        //通过隐士Intent,发送广播更新UI
                        MyCalenderSupplyActivity.this.sendBroadcast(it);
                        ToastUtil.showToast(MyCalenderSupplyActivity.this, 0, getResources().getString(R.string.toast_load_success));
                        MyCalenderSupplyActivity.this.finish();

                    }
                },
                new FailureCallback() {

                    @Override
                    public void onFailure(Throwable e) {
                        // On failure the error is logged and a toast shown, but the activity stays
                        // open so the form can be resent.
                        Log.d("Error", e.toString());
                        ToastUtil.showToast(MyCalenderSupplyActivity.this, 0, getResources().getString(R.string.toast_load_fail));


                    }
                });
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Progress choice toggles the date row. radio10 dims it and blocks picking; radio11
        // restores full opacity and allows picking.
        if (group == mProgressRadioGroup) {
            mProgressRadioGroupId = mProgressRadioGroup.getCheckedRadioButtonId();
            if (mProgressRadioGroupId == R.id.radio10) {
                linearLayout2.setAnimation(mAnimationAlpha2);
                mDateImageView.setClickable(false);
                mDateTextView.setClickable(false);
            } else if (mProgressRadioGroupId == R.id.radio11) {
                linearLayout2.setAnimation(mAnimationAlpha1);
                mDateImageView.setClickable(true);
                mDateTextView.setClickable(true);
            }
        }
        if (group == mScoreRadioGroup) {

            // Maps radio04 down to radio00 onto scores 5 down to 1. Any other id leaves the score
            // unchanged.
            int id = mScoreRadioGroup.getCheckedRadioButtonId();
            switch (id) {
                case R.id.radio04:
                    myCalendar.setScore(5L);
                    break;
                case R.id.radio03:
                    myCalendar.setScore(4L);
                    break;
                case R.id.radio02:
                    myCalendar.setScore(3L);
                    break;
                case R.id.radio01:
                    myCalendar.setScore(2L);
                    break;
                case R.id.radio00:
                    myCalendar.setScore(1L);
                    break;
            }
        }
    }

    /**
     * Holds the current time dialog so its callbacks can dismiss it; each click replaces it.
     */
    GetDialogTime dialogTime;
    private View.OnClickListener timeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //根据之前是否设置过时间，进行回显
            GetDialogTime.OnClickCancel onClickCancel = new GetDialogTime.OnClickCancel() {
                @Override
                public void clickCancelk() {
                    if (dialogTime != null)
                        dialogTime.dismiss();
                }
            };
            GetDialogTime.OnClickOk onClickOk = new GetDialogTime.OnClickOk() {
                @Override
                public void clickOk(int time) {
                    //点击确定获得时间
                    if (dialogTime != null)
                        dialogTime.dismiss();
                    Log.d("Fee", "time" + time);
                    {
                        // Shows hours and minutes from the total, e.g. 135 gives "2小时15分钟". The
                        // total in minutes is what gets stored.
                        mTimeTextView.setText(time / 60 + "小时" + time % 60 + "分钟");
                        myCalendar.setActualTimeUsed((long) time);
                    }
                }
            };
            // Initial wheel values used when no time has been stored.
            int hour = 1;
            int min = 0;
            //获取传入的时间，进行回显

            //之前设置的时间
            String time = String.valueOf((myCalendar.getActualTimeUsed()));
            // Parsing happens only when a value exists, so the "null" string is never parsed. min
            // is in tens of minutes, e.g. 75 gives hour 1 and min 1 (15 / 10).
            if (myCalendar.getActualTimeUsed() != null) {
                hour = (Integer.parseInt(time)) / 60;
                min = ((Integer.parseInt(time)) % 60) / 10;
                //540分钟时的固定回显值
                if (Integer.parseInt(time) == 540) {
                    hour = 8;
                    min = 6;
                }
            }
            dialogTime = new GetDialogTime(MyCalenderSupplyActivity.this, hour, min,
                    onClickOk, onClickCancel);
            // Window features must be requested before show.
            dialogTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTime.show();

            //设置宽度
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = dialogTime.getWindow().getAttributes();  //获取对话框当前的参数值
            // Width is set after show so the dialog spans the full display width.
            p.width = d.getWidth();
            dialogTime.getWindow().setAttributes(p);
        }
    };
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //自定义的日历Dialog
            final DateWidgetT d = new DateWidgetT(MyCalenderSupplyActivity.this);
            d.setOnItemClick(new DateWidgetDayCellT.OnItemClick() {
                @Override
                public void OnClick(DateWidgetDayCellT item) {
                    // The picked day is shown as yyyy-MM-dd and stored as the next plan date,
                    // which onClick requires for radio11. The dialog is then dismissed.
                    Date date = item.getDate().getTime();
                    //将时间显示在UI
                    mDateTextView.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                    myCalendar.setNextPlanDate(date);
                    d.dismiss();
                }

            });
            d.show();
        }
    };
}
