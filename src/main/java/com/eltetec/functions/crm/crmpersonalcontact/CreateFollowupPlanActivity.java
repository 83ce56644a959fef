/*
 * Collects a follow-up appointment for a contact and saves it in two chained server calls.
 * initView fills the shared Plan with a default start of tomorrow at 08:00. The date and time
 * pickers both write into one Calendar, so a chosen date and a later chosen time combine into a
 * single start instant. On save, check validates the form and inVork posts the plan item. Only
 * when that reply succeeds and carries an id does createTextRemind post a text reminder at the
 * plan's start time, persist the returned record and finish with RESULT_OK.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.RecordTime;
import com.eltetec.functions.recordtime.RecordTimeType;
import com.eltetec.functions.report.Plan;
import com.eltetec.functions.report.Remind;
import com.eltetec.functions.report.RemindActivity;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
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

public class CreateFollowupPlanActivity extends BaseActivity {
    public static final int PLAN_CREATE = 10;
    private EditText editTextTitle;

    private TextView textViewStartDate;
    private TextView textViewStartTime;
    private TextView textViewUsedTime;
    private TextView textViewRemindTime;

    /**
     * Holds the form state: the pickers and the save listener write into it, and inVork and
     * createTextRemind read it when building their requests.
     */
    private Plan plan = new Plan();
    /**
     * Stays null until the user confirms a time in the time picker, even though the plan already
     * has a default start; the reminder row uses it to decide whether the reminder picker may
     * open, and check consults it.
     */
    private Long startTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contactId is sent with the plan in inVork, so without it the screen shows a failure
        // toast and closes before any layout is set.
        if (!getIntent().hasExtra("contactId")) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            finish();
        } else {
            setContentView(R.layout.activity_create_followup_plan);
            initTopView("新增跟进提醒", "保存", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title is read from the field only at save time, so check and the request
                    // see whatever the user left there, including the prefilled text.
                    plan.setTitle(editTextTitle.getText().toString());
                    if (check()) {
                        inVork();
                    }
                }
            });
            initView();
        }
    }

    private void initView() {
        editTextTitle = (EditText) findViewById(R.id.create_plan_title);
        if (getIntent().hasExtra("contactName")) {
            editTextTitle.setText("预约" + getIntent().getStringExtra("contactName"));
        } else {
            editTextTitle.setText("预约");
        }
        textViewStartDate = (TextView) findViewById(R.id.create_plan_startdate);
        textViewStartTime = (TextView) findViewById(R.id.create_plan_starttime);

        textViewUsedTime = (TextView) findViewById(R.id.create_plan_usedtime);

        textViewRemindTime = (TextView) findViewById(R.id.create_plan_remindtime);
        // The reminder starts at the value from Remind.getInitRemid, and its title is shown until
        // the reminder picker returns another one through onActivityResult.
        plan.setRemindTime(Remind.getInitRemid());
        textViewRemindTime.setText(plan.getRemindTime().title);

        textViewRemindTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remind picker is gated on startTime, which the time picker below sets.
                if (CreateFollowupPlanActivity.this.startTime == null) {
                    ToastUtil.showToast(CreateFollowupPlanActivity.this, Toast.LENGTH_SHORT, "请选择开始时间");
                } else {
                    Intent intent = new Intent(CreateFollowupPlanActivity.this, RemindActivity.class);
                    intent.putExtra("Remind", plan.getRemindTime());
                    startActivityForResult(intent, 3);
                }
            }
        });
        // Shared by both picker listeners, it starts as tomorrow at 08:00:00; for example, opened
        // on the 14th it holds the 15th at 08:00. Each picker writes only its own fields into it,
        // so date and time choices accumulate instead of replacing each other.
        final Calendar remindTime;
        remindTime = Calendar.getInstance();
        remindTime.setTime(new java.util.Date(System.currentTimeMillis()));
        remindTime.add(Calendar.DAY_OF_MONTH, 1);
        remindTime.set(Calendar.HOUR_OF_DAY, 8);
        remindTime.set(Calendar.MINUTE, 0);
        remindTime.set(Calendar.SECOND, 0);
        // The default date is shown only as a hint but is also stored in the plan, so saving
        // without touching the date picker still sends tomorrow's date.
        textViewStartDate.setHint(DateUtil.dateToString(remindTime.getTime(), "yyyy-MM-dd"));
        plan.setPlanDate(DateUtil.dateToString(remindTime.getTime(), "yyyy-MM-dd"));

        textViewStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyDateTimePickerDialog(CreateFollowupPlanActivity.this, remindTime.getTime(),
                        PickerType.DATE, new MyDateTimePickerDialog.OnDateTimeSetListener() {
                    public void onDateTimeSet(int year, int month,
                                              int day, int hour, int minute) {
                        try {
                            Calendar calendar = Calendar.getInstance();
                            // Midnight of the picked day is compared with today's midnight, which
                            // is obtained by formatting now as a date and parsing it back. Picking
                            // today passes; picking yesterday shows the toast and changes nothing.
                            calendar.set(year, month, day, 0, 0, 0);
                            java.util.Date newDate = calendar.getTime();
                            if (newDate.getTime() < DateUtil.stringToDate(DateUtil.dateToString(new Date(),
                                    "yyyy-MM-dd"), "yyyy-MM-dd").getTime()
                                    ) {
                                ToastUtil.showToast(CreateFollowupPlanActivity.this, Toast.LENGTH_SHORT, "日期必须在当前日期以后");
                            } else {
                                plan.setPlanDate(DateUtil.dateToString(newDate, "yyyy-MM-dd"));
                                // Only year, month and day change here, while the hour and minute
                                // already on remindTime (08:00 or a picked time) are kept, so the
                                // plan's start moves to the new day at the same clock time.
                                remindTime.set(year, month, day);
                                plan.setStartTime(remindTime.getTime());
                                textViewStartDate.setText(DateUtil.dateToString(newDate, "yyyy年M月d日"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }).show(getResources().getString(R.string.create_plan_startdate));
            }
        });
        // The plan start defaults to tomorrow at 08:00 even when no time is ever picked, but
        // startTime stays null in that case.
        textViewStartTime.setHint(DateUtil.dateToString(remindTime.getTime(), "H点m分"));
        plan.setStartTime(remindTime.getTime());
        textViewStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyDateTimePickerDialog(CreateFollowupPlanActivity.this, new java.util.Date(remindTime.getTime().getTime()),
                        PickerType.TIME, new MyDateTimePickerDialog.OnDateTimeSetListener() {
                    public void onDateTimeSet(int year, int month,
                                              int day, int hour, int minute) {
                        // The date fields are written too, so they must be what the dialog hands
                        // back: the day the date picker last set on this calendar.
                        remindTime.set(year, month, day, hour, minute, 0);

                        // Built without zero padding, so 9:05 shows as 9点5分, matching the hint's
                        // H点m分 pattern.
                        textViewStartTime.setText(hour + "点" + minute + "分");
                        plan.setStartTime(remindTime.getTime());
                        startTime = remindTime.getTimeInMillis();
                    }

                }).show(getResources().getString(R.string.start_plan_usedtime));
            }
        });
    }

    /**
     * Builds the plan-item request from plan and posts it through the enterprise or the personal
     * command call, chosen by the work_plan extra, which defaults to personal.
     */
    private void inVork() {
        try {
        plan.setRemindTime(new Remind(0, "准时提醒"));
        JSONObject parms = new JSONObject();
        // When planDate is empty nothing is sent at all, a case check already rejects before this
        // point.
        if (!TextUtils.isEmpty(plan.getPlanDate())) {

            JsonUtil.setString(parms, "contactId", getIntent().getStringExtra("contactId"));
            JsonUtil.setString(parms, "planDate", plan.getPlanDate());
            JsonUtil.setString(parms, "subject", plan.getTitle());
            if (plan.getStartTime() != null)
                JsonUtil.setString(parms, "startTime", DateUtil.dateToString(plan.getStartTime(), "HH:mm"));
            if (plan.getPlanUsedTime() != 0)
                JsonUtil.setString(parms, "timeSpan", String.valueOf(plan.getPlanUsedTime()));
            // The reminder instant is the start minus the reminder's minute offset, and with the
            // zero-minute Remind set above it equals the start time; for example, start 08:00 and
            // offset 0 sends 08:00.
            if (plan.getRemindTime() != null && plan.getRemindTime().minute >= 0) {
                JsonUtil.setString(parms, "remindTime", DateUtil.dateToString(new Date(plan.getStartTime().getTime() - plan.getRemindTime().minute * 60 * 1000)));
            }
            final Invoke invoke = new Invoke(this);
            boolean work_plan = getIntent().getBooleanExtra("work_plan", false);
            invoke.getEntOrPersonalCommandCall(work_plan).jsonInvoke(CmdUrl.addFollowupPlanItem, parms, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        boolean success = ret.getBoolean("success");
                        // A true success flag is not enough: the reply's messages object must also
                        // contain an id before the follow-up reminder is created, otherwise the
                        // failure toast is shown.
                        if (success && ret.getJSONObject("messages").has("id")) {
                            Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
                            // The reminder record reuses the plan's title and fires at the plan's
                            // start instant, so it follows whatever date and time the pickers left
                            // on the plan.
                            RecordTime record=new RecordTime();
                            record.setContent(plan.getTitle());
                            record.setType(RecordTimeType.TEXT);
                            record.setRemindTime(plan.getStartTime());
                            record.setRemind(true);
                            createTextRemind(record);
                        } else {
                            Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Logger.e(e.getMessage(), e);
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Posts the reminder through the personal command call. On success it parses the returned
     * messages object into a RecordTime, persists it through the application's entity manager and
     * closes with RESULT_OK; on a false flag or a network failure the screen stays open with a
     * toast.
     */
    private void createTextRemind(RecordTime record) {

        JSONObject parms = new JSONObject();
        JsonUtil.setString(parms, "content", record.getContent());
        JsonUtil.setString(parms, "type", record.getType().toString());
        JsonUtil.setBoolean(parms, "remind", record.getRemind());
        // remindTime is added only when the reminder is on and has a time; here both hold, because
        // inVork sets them before calling.
        if (record.getRemind() && record.getRemindTime() != null) {
            JsonUtil.setString(parms, "remindTime", DateUtil.dateToString(record.getRemindTime()));
        }
        final Invoke invoke = new Invoke(this);
        invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.addFreeTips, parms, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try {
                    boolean success = ret.getBoolean("success");
                    if (success) {
                        Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
                        RecordTime recordTime = JsonUtil.getItemRecord(ret.getJSONObject("messages"));
                        // Persisting happens before finish, so the caller that receives RESULT_OK
                        // can already read the new record locally.
                        application.getEntityManager().persist(recordTime);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when every check passes. Checks run in order (title, then date, then time)
     * and stop at the first failure, showing one toast for it; the time check applies only when
     * startTime is null and the plan has a remind date.
     */
    private boolean check() {
        if (TextUtils.isEmpty(plan.getTitle())) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.create_plan_title) +
                    getResources().getString(R.string.toast_cantbenull));
        } else if (TextUtils.isEmpty(plan.getPlanDate())) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, "请选择开始日期");
        } else if (startTime == null && plan.getRemindDate() != null) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, "请选择开始时间");
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the reminder picker started from the reminder row. The returned Remind
        // replaces the plan's current one and its title is shown; a cancelled picker or a missing
        // extra leaves both unchanged.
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
}
