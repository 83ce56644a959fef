/*
 * Edits an existing calendar work item and sends the changes to the "updateWorkItem" service. The
 * EditActivity base gets three editors from initialBinding (date, subject, content) and the bean
 * from initObjectValue, then calls processSave when the user saves. processSave validates the bean
 * with canLoad and hands it to saveOnLine, which builds the JSON request. On success it broadcasts
 * "plan_update" and closes; on failure it shows a toast and leaves the form open.
 */
package com.bradatro.oa.calendaractivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.ui.BindObject;
import com.bradatro.andriodddit.ui.Binding;
import com.bradatro.andriodddit.ui.DateEditorPrototype;
import com.bradatro.andriodddit.ui.DefaultTextEditorPrototype;
import com.bradatro.andriodddit.ui.EditActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.MyCalendar;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCalendaeUpdateActuvuty extends EditActivity implements IOaInterface {
    /**
     * The bean being edited, taken from the BeanBindObject by both initObjectValue and
     * processSave.
     */
    private MyCalendar calendar;
    /**
     * Holds the clone() of the bean taken in initObjectValue, a copy of its values before editing.
     */
    private ArrayList<MyCalendar> fCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean processSave(BindObject bo) {
        // Assumes the framework passes a BeanBindObject wrapping a MyCalendar; any other type
        // fails these casts.
        BeanBindObject beanBindObject = (BeanBindObject) bo;
        calendar = (MyCalendar) beanBindObject.getBean();
        // canLoad shows its own toast when it rejects, so nothing is sent and the user stays on
        // the form.
        if (canLoad(calendar)) {
            saveOnLine(calendar);
        }
        return false;
    }

    private void saveOnLine(MyCalendar myCalendar) {
        // An item with no id gets a failure toast and no request, because the id is what
        // identifies the item in the updateWorkItem call.
        if (myCalendar.getId() == null) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", myCalendar.getId());
                jsonObject.put("subject", myCalendar.getSubject());
                // content is optional and left out when empty; subject is sent as is, since
                // canLoad has already required it.
                if (!TextUtils.isEmpty(myCalendar.getContent())) {
                    jsonObject.put("content", myCalendar.getContent());
                }
                // Planned minutes are split into whole hours and the rest; e.g. 135 gives hour 2
                // and minute 15. canLoad has already rejected a null value here.
                jsonObject.put("hour", myCalendar.getPlannedTimeUsed() / 60);
                jsonObject.put("minute", myCalendar.getPlannedTimeUsed() % 60);
                // Both dates use yyyy-MM-dd; replanDate is added only when a next plan date is
                // set.
                jsonObject.put("date", new SimpleDateFormat("yyyy-MM-dd").format(myCalendar.getNowDate()));
                if (myCalendar.getNextPlanDate() != null) {
                    jsonObject.put("replanDate", new SimpleDateFormat("yyyy-MM-dd").format(myCalendar.getNextPlanDate()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("follows", jsonObject.toString());
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            // The request runs with a loading message; exactly one of the two callbacks below
            // reports the outcome.
            serviceInvokers.invoke(this, "updateWorkItem", jsonObject, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject ret) {
                    Log.d("follows", ret.toString());
                    ToastUtil.showToast(MyCalendaeUpdateActuvuty.this, 0, getResources().getString(R.string.toast_loaddata_success));
                    Intent intent = new Intent();
                    intent.setAction("plan_update");
                    // The "plan_update" broadcast lets any registered receiver refresh its plan
                    // data before this screen finishes.
                    sendBroadcast(intent);
                    finish();
                }
            }, new FailureCallback() {

                @Override
                public void onFailure(Throwable e) {
                    Log.d("Error", e.toString());
                    ToastUtil.showToast(MyCalendaeUpdateActuvuty.this, 0, getResources().getString(R.string.toast_loaddata_fail));
                }
            });
        }
    }

    /**
     * Returns today shifted by nowCount days as yyyy-MM-dd, e.g. -1 for yesterday; returns null if
     * anything throws.
     */
    public String getCurrentDate(int nowCount) {
        String date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, nowCount);
            date = sdf.format(calendar.getTime());
        } catch (Exception e) {
        }
        return date;
    }

    private boolean canLoad(MyCalendar calendar) {
        boolean result = false;
        // Checks run in order and stop at the first failure, so only one toast appears per save.
        if (TextUtils.isEmpty(calendar.getSubject())) {
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
        } else if (calendar.getPlannedTimeUsed() == null || String.valueOf(calendar.getPlannedTimeUsed()).equals("0")) {
            Toast.makeText(this, "工作量不能为空", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected Binding[] initialBinding() {
        // Only date, subject and content get editors here; planned time is not edited on this
        // screen.
        Binding[] binds = new Binding[3];
        binds[0] = new Binding("nextPlanDate", "日期", DateEditorPrototype.INSTANCE, false);
        binds[1] = new Binding("subject", "标题", DefaultTextEditorPrototype.INSTANCE, false);
        binds[2] = new Binding("content", "内容", DefaultTextEditorPrototype.INSTANCE, false);
        return binds;
    }

    @Override
    protected void initialEditors() {

    }

    @Override
    protected void initObjectValue(Object object) {
        BeanBindObject bo = (BeanBindObject) object;
        calendar = (MyCalendar) bo.getBean();
        fCalendar = new ArrayList<>();
        // The clone is kept apart from calendar, so later edits to the bean do not change it.
        fCalendar.add((MyCalendar) calendar.clone());
    }

    @Override
    protected void initView(EditActivity editActivity) {
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText("修改我的行事历");
    }
}
