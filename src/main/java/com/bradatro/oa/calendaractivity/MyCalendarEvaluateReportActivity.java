/*
 * Lets the user report on a calendar work item and send it to the "finishWorkItem" service: it
 * collects a count and remark for each report item, the actual time, a general remark and a 1–5
 * score. onCreate reads the MyCalendar from the intent, and only when it has a report list does
 * initView wire the views and bindDataToView inflate one row per item. The save button runs
 * saveCalendar, which calls canLoad to copy the row inputs back into the report items, builds the
 * params and passes them to load. The radio group, the time dialog and canLoad all write into the
 * same myCalendar, which saveCalendar then reads.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.ReportItem;
import com.bradatro.oa.provider.MyCalendar;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.GetDialogTime;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历点评
 */
public class MyCalendarEvaluateReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, IOaInterface {
    private TextView textViewTitle;
    /**
     * Its children 0..n-1 are the report rows, in report-list order; canLoad matches rows to items
     * by this index.
     */
    private LinearLayout linearLayoutSor;
    private EditText editTextRemark;
    private Button buttonSave;
    private RadioGroup radioGroup;
    private OaApplication mApp;
    /**
     * Shared state: the score, actual time, remark and report values are all written here before
     * saving.
     */
    private MyCalendar myCalendar;
    private TextView textViewTime;
    private ImageView imageViewTime;
    /**
     * The dialog now showing; its ok and cancel callbacks dismiss it through this field.
     */
    GetDialogTime dialogTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycalendar_update_report);
        myCalendar = (MyCalendar) getIntent().getSerializableExtra("MyCalendarEvaluateActivity_myCalendar");
        // Without a calendar or a report list no views are wired, and only a failure toast is
        // shown.
        if (null != myCalendar && null != myCalendar.getReportList()) {
            mApp=(OaApplication)getApplication();
            initView();
        }else{
            Toast.makeText(this,"操作失败",Toast.LENGTH_SHORT).show();
        }

    }

    private void bindDataToView() {
        ArrayList<ReportItem> reportList = myCalendar.getReportList();
        for (int i = 0; i < reportList.size(); i++) {
            getLayoutInflater();
            View view1 = LayoutInflater.from(this).inflate(R.layout.mycalendae_update_report_item, null);
            TextView title = (TextView) view1.findViewById(R.id.mycalendae_update_report_item_title);
            EditText count = (EditText) view1.findViewById(R.id.mycalendae_update_report_item_count);
            EditText remark = (EditText) view1.findViewById(R.id.mycalendae_update_report_item_remark);
            title.setText(reportList.get(i).getName());
            // Adding at index i keeps row i paired with report item i for canLoad.
            linearLayoutSor.addView(view1, i);
        }
        // When no actual time is recorded yet, the planned time is used as the starting value.
        if (myCalendar.getActualTimeUsed() == null) {
            myCalendar.setActualTimeUsed(myCalendar.getPlannedTimeUsed());
        }
        long showTime = (myCalendar.getActualTimeUsed());
        // Minutes shown as hours and minutes; e.g. 150 displays as 2 hours 30 minutes.
        textViewTime.setText(showTime / 60 + "小时" + showTime % 60 + "分钟");

    }

    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.activity_mycalendae_update_report_title);
        linearLayoutSor = (LinearLayout) findViewById(R.id.activity_mycalendae_update_report_tab);
        textViewTime = (TextView) findViewById(R.id.activity_mycalendae_update_report_textView2);
        // The text and the icon both open the same time picker.
        textViewTime.setOnClickListener(timeClick);
        imageViewTime = (ImageView) findViewById(R.id.activity_mycalendae_update_report_imageView2);
        imageViewTime.setOnClickListener(timeClick);
        editTextRemark = (EditText) findViewById(R.id.activity_mycalendae_update_report_editText1);
        buttonSave = (Button) findViewById(R.id.activity_mycalendae_update_report_ok);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCalendar();
            }
        });
        radioGroup = (RadioGroup) findViewById(R.id.activity_mycalendae_update_report_radioGroup3);
        radioGroup.setOnCheckedChangeListener(this);
        bindDataToView();
    }

    protected void saveCalendar() {
        if (canLoad()) {
            // Set only after validation passes; every finished report sends progress 100.
            myCalendar.setProgress((long) 100);
            JSONObject params = new JSONObject();
            try {
                // Checked inside the try so the method returns before any request when there is no
                // id.
                if (myCalendar.getId() == null) {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                params.put("id", myCalendar.getId());
                if (myCalendar.getReportList() != null) {
                    // The report items carry the counts and descriptions canLoad just copied from
                    // the rows.
                    params.put("reportItems", ReportItem.getJsonArr(myCalendar.getReportList()));
                }
                if (!TextUtils.isEmpty(myCalendar.getSubject())) {
                    params.put("subject", myCalendar.getSubject());
                }
                if (myCalendar.getNowDate() != null) {
                    // replanDate and date are both formatted from the same nowDate as yyyy-MM-dd.
                    params.put("replanDate", new SimpleDateFormat("yyyy-MM-dd").format(myCalendar.getNowDate()));
                }
                if (!TextUtils.isEmpty(myCalendar.getRemark())) {
                    params.put("remark", myCalendar.getRemark());
                }
                if (myCalendar.getProgress() != null) {
                    params.put("progress", myCalendar.getProgress());
                }
                if (myCalendar.getNowDate() != null) {
                    params.put("date", new SimpleDateFormat("yyyy-MM-dd").format(myCalendar.getNowDate()));
                }
                if (myCalendar.getActualTimeUsed() != null) {
                    // Actual minutes split into hours and the rest, e.g. 95 sends hour 1 and
                    // minute 35.
                    params.put("hour", myCalendar.getActualTimeUsed() / 60);
                    params.put("minute", myCalendar.getActualTimeUsed() % 60);
                }
                if (myCalendar.getScore() != null) {
                    // Score stays null, and is left out, unless a radio button was checked.
                    params.put("score", myCalendar.getScore());
                }
                if (myCalendar.getNextPlanDate() != null) {
                    params.put("toDate", new SimpleDateFormat("yyyy-MM-dd").format(myCalendar.getNextPlanDate()));
                }
                // Sent as the string "false", not a JSON boolean.
                params.put("markCancel", "false");

            } catch (JSONException e) {
            }
            load(params);

        }

    }

    private void load(JSONObject params) {
        Log.d("follows", params.toString());
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // The request runs with a loading message; only one of the two callbacks below reports the
        // outcome.
        serviceInvokers.invoke(this, "finishWorkItem", params, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject ret) {
                Log.d("follows", ret.toString());
                Intent it = new Intent();
                it.setAction("evaluate_update");
                // The "evaluate_update" broadcast lets any registered receiver refresh before this
                // screen closes.
                sendBroadcast(it);
                ToastUtil.showToast(MyCalendarEvaluateReportActivity.this, 0, getResources().getString(R.string.toast_loaddata_success));
                finish();
            }
        }, new FailureCallback() {

            @Override
            public void onFailure(Throwable e) {
                Log.d("Error", e.toString());
                ToastUtil.showToast(MyCalendarEvaluateReportActivity.this, 0, getResources().getString(R.string.toast_loaddata_fail));
            }
        });
    }

    private boolean canLoad() {
        boolean result = false;
        // The remark is copied even if validation later fails.
        myCalendar.setRemark(editTextRemark.getText().toString());
        ArrayList<ReportItem> reportList = myCalendar.getReportList();
        for (int i = 0; i < reportList.size(); i++) {
            // Relies on row i being the view added for report item i in bindDataToView.
            View child = linearLayoutSor.getChildAt(i);
            EditText count = (EditText) child.findViewById(R.id.mycalendae_update_report_item_count);
            EditText remark = (EditText) child.findViewById(R.id.mycalendae_update_report_item_remark);
            // The first empty count stops validation with a toast naming that item; items before
            // it have already been updated.
            if (TextUtils.isEmpty(count.getText())) {
                Toast.makeText(this, "请填写[" + reportList.get(i).getName() + "]报数", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                reportList.get(i).setValue(count.getText().toString());
                reportList.get(i).setDescription(remark.getText().toString());
            }
        }
        Log.d("Feee", myCalendar.toString());

        return result = true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == radioGroup) {
            int checkId = radioGroup.getCheckedRadioButtonId();
            // Maps the five buttons to scores from 5 down to 1; any other id leaves the score
            // unchanged.
            switch (checkId) {
                case R.id.report_radi5:
                    myCalendar.setScore((long) 5);
                    break;
                case R.id.report_radi6:
                    myCalendar.setScore((long) 4);
                    break;
                case R.id.report_radi7:
                    myCalendar.setScore((long) 3);
                    break;
                case R.id.report_radi8:
                    myCalendar.setScore((long) 2);
                    break;
                case R.id.report_radi9:
                    myCalendar.setScore((long) 1);
                    break;
            }
        }

    }
    private View.OnClickListener timeClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both callbacks close the dialog through the dialogTime field, which is assigned
            // below before show() is called.
            GetDialogTime.OnClickCancel clickListenerCancel = new GetDialogTime.OnClickCancel() {
                @Override
                public void clickCancelk() {
                    if (dialogTime != null) {
                        dialogTime.dismiss();
                    }
                }
            };
            GetDialogTime.OnClickOk clickListenerOk = new GetDialogTime.OnClickOk() {
                @Override
                public void clickOk(int time) {
                    if (dialogTime != null) {
                        dialogTime.dismiss();
                    }
                    Log.d("Fee", "time" + time);
                    // The picker returns total minutes; e.g. 75 shows 1 hour 15 minutes and is
                    // stored as the actual time.
                    textViewTime.setText((time / 60) + "小时" + time % 60 + "分钟");
                    myCalendar.setActualTimeUsed((long) time);
                }
            };
            // Defaults of 1 hour and 0 apply when no actual time is set.
            int hour = 1;
            int min = 0;
            String time=String.valueOf(myCalendar.getActualTimeUsed());
            if (myCalendar.getActualTimeUsed() != null) {
                hour = Integer.parseInt(time) / 60;
                // Only the tens digit of the minutes is passed; e.g. 135 gives hour 2 and min 1.
                min = (Integer.parseInt(time) % 60) / 10;
            }
            dialogTime = new GetDialogTime(MyCalendarEvaluateReportActivity.this, hour, min, clickListenerOk, clickListenerCancel);
            dialogTime.requestWindowFeature(Window.FEATURE_NO_TITLE);// 此处可以设置dialog显示的效果，这里是没有标题的效果
            dialogTime.show();
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            // The width is set after show() so the dialog spans the full display width.
            WindowManager.LayoutParams lp = dialogTime.getWindow().getAttributes();
            lp.width = display.getWidth();
            dialogTime.getWindow().setAttributes(lp);
        }
    };
}
