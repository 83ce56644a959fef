/*
 * Form for creating a calendar work item on a day offset from today, with subject and content
 * bound as text fields by the EditActivity base. The offset arrives as the "nowCount" extra. On
 * save, canLoad validates the form map, the values are copied into a MyCalendar, and the result is
 * posted to the "addWorkItem" service. A successful reply is parsed and broadcast with action
 * "myCalendar", and the activity closes; on failure it stays open.
 */
package com.bradatro.oa.calendaractivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.BindObject;
import com.bradatro.andriodddit.ui.Binding;
import com.bradatro.andriodddit.ui.DefaultBindObject;
import com.bradatro.andriodddit.ui.DefaultTextEditorPrototype;
import com.bradatro.andriodddit.ui.EditActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.MyDailycalendarStater;
import com.bradatro.oa.provider.MyCalendar;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class MyCalendaeAddActivity extends EditActivity implements IOaInterface {
    /**
     * Day offset from today, read from the launching intent; used by both getCurrentDate and the
     * date sent in loadData.
     */
    private int nowCount;
    private MyDailycalendarStater myDailyCalendar;
    private MyCalendar myCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -100000 marks a missing extra. In that case the model objects are not created and only
        // an error toast is shown.
        nowCount = getIntent().getIntExtra("nowCount", -100000);
        if (nowCount == -100000) {
            Toast.makeText(MyCalendaeAddActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
        } else {
            myDailyCalendar = new MyDailycalendarStater();
            myCalendar = new MyCalendar();
        }
    }

    @Override
    protected boolean processSave(BindObject bo) {
        // Fields are copied onto myCalendar only after validation passes. Every path returns
        // false, and the activity is closed from the service callback instead.
        DefaultBindObject defaultBindObject = (DefaultBindObject) bo;
        Map<String, Object> map = defaultBindObject.getMap();
        if (canLoad(map)) {
            myCalendar.setAttribute(map);
            loadData(myCalendar);
        }
        return false;
    }

    /**
     * Returns the current time shifted by nowCount days, formatted as yyyy-MM-dd HH:mm:ss;
     * nowCount -1 gives yesterday at this time. Returns null if formatting throws.
     */
    public String getCurrentDate() {
        String currentDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, nowCount);
            currentDate = sdf.format(cal.getTime());
        } catch (Exception e) {
        }
        return currentDate;
    }

    @Override
    protected Binding[] initialBinding() {
        // Only subject and content are declared as editable bindings here.
        return new Binding[]{
                new Binding("subject", "标题", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("content", "内容",
                        DefaultTextEditorPrototype.INSTANCE, false)
        };
    }

    @Override
    protected void initialEditors() {
    }

    @Override
    protected void initObjectValue(Object object) {
    }

    @Override
    protected void initView(EditActivity myContext) {
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText("新增行事历");
    }

    private void loadData(MyCalendar myCalendar) {

        // Takes element 0 of DateUtil.getAddDaysDate for the same nowCount offset, using a
        // date-only pattern.
        String da = DateUtil.getAddDaysDate("yyyy-MM-dd", new Date(), nowCount)[0];
        // plannedTimeUsed is split by 60 into hour and minute, so 150 becomes hour 2 and minute
        // 30.
        JSONObject fieldObj = JsonAnalysis.toJsonObject("date", da, "subject",
                myCalendar.getSubject(), "hour",
                myCalendar.getPlannedTimeUsed() / 60,
                "minute",
                myCalendar.getPlannedTimeUsed() % 60, "content",
                myCalendar.getContent());
        Log.d("follows", fieldObj.toString());
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(MyCalendaeAddActivity.this,
                "addWorkItem", fieldObj, getResources()
                        .getString(R.string.loading),
                new SuccessCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject ret) {

                        myDailyCalendar = JsonAnalysis.getMyDailyCalendarState(ret);
                        Intent it = new Intent();
                        // The first calendar entry is attached only if present. An empty or
                        // missing list throws inside this try, the error is printed, and the
                        // broadcast is still sent.
                        try {
                            if (myDailyCalendar != null) {
                                if (myDailyCalendar.getCalendarList().get(0) != null) {
                                    it.putExtra("myCalendar", myDailyCalendar.getCalendarList().get(0));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The full state object is attached only when its state, type and both
                        // names are all non-empty, so receivers may get the entry without it.
                        if (myDailyCalendar != null
                                && !TextUtils.isEmpty(myDailyCalendar.getStateName())
                                && !TextUtils.isEmpty(myDailyCalendar.getTypeName())
                                && !TextUtils.isEmpty(myDailyCalendar.getType())
                                && !TextUtils.isEmpty(myDailyCalendar.getState())) {
                            it.putExtra("mydailyCalendar", myDailyCalendar);
                        }
                        // Receivers registered for the "myCalendar" action get the new item before
                        // the activity finishes.
                        it.setAction("myCalendar");
                        sendBroadcast(it);
                        ToastUtil.showToast(
                                MyCalendaeAddActivity.this,
                                0,
                                getResources().getString(
                                        R.string.toast_load_success));

                        finish();
                    }

                }, new FailureCallback() {

                    @Override
                    public void onFailure(Throwable e) {
                        // Only logs and toasts, leaving the form open with its input so the user
                        // can save again.
                        Log.d("Error", e.toString());

                        ToastUtil.showToast(MyCalendaeAddActivity.this,
                                0, getResources().getString(
                                        R.string.toast_load_fail));
                    }
                });
    }

    /**
     * Checks in order that subject is present and non-empty, then that plannedTimeUsed is present,
     * non-empty and not "0", and stops with a toast at the first failure. Values are compared
     * through toString, so only the exact string "0" counts as zero.
     */
    private boolean canLoad(Map<String, Object> map) {
        if (map.get("subject") == null) {
            Toast.makeText(MyCalendaeAddActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(map.get("subject").toString())) {
            Toast.makeText(MyCalendaeAddActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (map.get("plannedTimeUsed") == null) {
            Toast.makeText(MyCalendaeAddActivity.this, "工作量不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(map.get("plannedTimeUsed").toString())) {
            Toast.makeText(MyCalendaeAddActivity.this, "工作量不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (map.get("plannedTimeUsed").toString().equals("0")) {
            Toast.makeText(MyCalendaeAddActivity.this, "工作量不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
