/*
 * Collects a follow-up appointment for the contact named by the launching intent, then saves it
 * with two server calls in a row. The title, the date, the time and the reminder choice are
 * gathered into the shared Plan field, and the pickers keep it up to date through one shared
 * Calendar. Tapping save runs check, then inVork posts the plan. If the server accepts it,
 * createTextRemind posts a text reminder, persists the returned record and closes the screen with
 * RESULT_OK.
 */
package com.eltetec.functions.crm.crmfollowup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.RecordTime;
import com.eltetec.functions.recordtime.MemoType;
import com.eltetec.functions.recordtime.RecordTimeType;
import com.eltetec.functions.report.Plan;
import com.eltetec.functions.report.Remind;
import com.eltetec.functions.report.RemindActivity;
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

public class CreateFollowupPlanActivity extends BaseActivity {
    private EditText editTextTitle;
    private TextView textViewStartDate,textViewStartTime,textViewUsedTime,textViewRemindTime;
    /**
     * The single mutable record that every handler writes into; it is only read when save is
     * tapped.
     */
    private Plan plan = new Plan();//日程
    /**
     * Stays null until the time picker runs; while null, the reminder picker is blocked, and check
     * also reads it.
     */
    private Long startTime;
    public static final int PLAN_CREATE=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a contactId the plan cannot be posted, so the screen finishes before any layout
        // is inflated; initView never runs in that case.
        if(!getIntent().hasExtra("contactId")){
            ToastUtil.showToast(this,0,getResources().getString(R.string.toast_hand_fail));
            finish();
        }else {
            setContentView(R.layout.activity_create_followup_plan);
            initTopView("新增跟进提醒", getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The title is copied from the field only at save time, so any edit made
                    // before tapping save is captured; check then rejects an empty title.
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
        if(getIntent().hasExtra("contactName")){
            editTextTitle.setText("预约"+getIntent().getStringExtra("contactName"));
        }else{
            editTextTitle.setText("预约");
        }
        textViewStartDate = (TextView) findViewById(R.id.create_plan_startdate);
        textViewStartTime = (TextView) findViewById(R.id.create_plan_starttime);
        textViewUsedTime = (TextView) findViewById(R.id.create_plan_usedtime);
        textViewRemindTime = (TextView) findViewById(R.id.create_plan_remindtime);
        plan.setRemindTime(Remind.getInitRemid());
        textViewRemindTime.setText(plan.getRemindTime().title);
        textViewRemindTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the time picker sets startTime, so choosing a date alone does not unlock
                // the reminder screen.
                if (startTime == null) {
                    ToastUtil.showToast(CreateFollowupPlanActivity.this, 0, "请选择开始时间");
                } else {
                    Intent intent = new Intent(CreateFollowupPlanActivity.this, RemindActivity.class);
                    intent.putExtra("Remind", plan.getRemindTime());
                    // Request code 3 is the case handled in onActivityResult.
                    startActivityForResult(intent, 3);
                }
            }
        });
        // Shared by both pickers, which is why it is final and captured by both listeners. It
        // defaults to tomorrow at 8:00:00; for example, opening the screen at 15:30 on any day
        // gives the next day at 08:00. Milliseconds are not cleared.
        final Calendar remindTime = Calendar.getInstance();       //提醒时间
        remindTime.setTime(new Date(System.currentTimeMillis()));
        remindTime.add(Calendar.DATE, 1);
        remindTime.set(Calendar.HOUR_OF_DAY, 8);
        remindTime.set(Calendar.MINUTE, 0);
        remindTime.set(Calendar.SECOND, 0);

        //start date
        textViewStartDate.setHint(DateUtil.dateToString(remindTime.getTime(), "yyyy-MM-dd"));
        // The default date and start time go into plan at once, so saving without touching the
        // pickers sends tomorrow at 08:00, even though the views only show these values as hints.
        plan.setPlanDate(DateUtil.dateToString(remindTime.getTime(), "yyyy-MM-dd"));
        textViewStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDateTimePickerDialog myDateTimePickerDialog = new MyDateTimePickerDialog(CreateFollowupPlanActivity.this, remindTime.getTime(), PickerType.DATE, new MyDateTimePickerDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(int year, int monOfYear, int day, int hour, int minute) {
                        try {
                            Calendar calendar = Calendar.getInstance();
                            // Builds midnight of the picked day and compares it with midnight
                            // today, which is obtained by formatting now and parsing it back. As a
                            // result, today is accepted and only earlier days are rejected.
                            calendar.set(year, monOfYear, day, 0, 0, 0);
                            Date newDate = calendar.getTime();

                            if (newDate.getTime() < DateUtil.stringToDate(DateUtil.dateToString(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime()) {
                                ToastUtil.showToast(CreateFollowupPlanActivity.this, 0, "日期必须在当前日期以后");
                            } else {
                                plan.setPlanDate(DateUtil.dateToString(newDate, "yyyy-MM-dd"));
                                // This three-argument set keeps the hour and minute already held
                                // in remindTime, so a previously chosen time survives a change of
                                // date. The startTime field is left as it was.
                                remindTime.set(year, monOfYear, day);
                                plan.setStartTime(remindTime.getTime());
                                textViewStartDate.setText(DateUtil.dateToString(newDate, "yyyy年M月d日"));
                            }
                        } catch (Exception e) {
                            // If parsing throws, nothing is stored and the label keeps its old
                            // text.
                            e.printStackTrace();
                        }
                    }
                });
                myDateTimePickerDialog.show(getResources().getString(R.string.create_plan_startdate));
            }
        });

        //startTime
        textViewStartTime.setHint(DateUtil.dateToString(remindTime.getTime(), "H点m分"));
        plan.setStartTime(remindTime.getTime());
        textViewStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is seeded with a copy of the shared Calendar's instant, so the dialog
                // cannot change the Calendar itself.
                MyDateTimePickerDialog myTimePickerDialog = new MyDateTimePickerDialog(CreateFollowupPlanActivity.this, new Date(remindTime.getTime().getTime()), PickerType.TIME, new MyDateTimePickerDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(int year, int monOfYear, int day, int hour, int minute) {
                        // Sets the date and the time from the dialog's values in one call, with
                        // seconds zeroed. The label shows unpadded numbers, for example 9点5分.
                        remindTime.set(year, monOfYear, day, hour, minute, 0);

                        textViewStartTime.setText(hour + "点" + minute + "分");
                        plan.setStartTime(remindTime.getTime());
                        // Recording the millis here is what unlocks the reminder picker.
                        startTime = remindTime.getTimeInMillis();
                    }
                });
                myTimePickerDialog.show(getResources().getString(R.string.start_plan_usedtime));
            }
        });
    }


    private void inVork(){

        try {
            // The reminder is reset to zero minutes before the parameters are built, so the
            // remindTime sent below equals the start time, whatever was picked on the reminder
            // screen.
            plan.setRemindTime(new Remind(0, "准时提醒"));
            JSONObject parms = new JSONObject();
            // initView always fills planDate, so this is normally true; if it is empty, nothing is
            // sent and no message is shown.
            if (!TextUtils.isEmpty(plan.getPlanDate())) {
                JsonUtil.setString(parms, "contactId", getIntent().getStringExtra("contactId"));
                JsonUtil.setString(parms, "planDate", plan.getPlanDate());
                JsonUtil.setString(parms, "subject", plan.getTitle());
                // The time is sent separately from planDate as a 24-hour HH:mm value, for example
                // 08:00.
                if (plan.getStartTime()!=null)
                    JsonUtil.setString(parms, "startTime", DateUtil.dateToString(plan.getStartTime(), "HH:mm"));
                // A used time of zero leaves the timeSpan key out of the request.
                if (plan.getPlanUsedTime()!=0)
                    JsonUtil.setString(parms, "timeSpan", String.valueOf(plan.getPlanUsedTime()));
                // remindTime is the start minus minute*60000 ms: with minute 30 and a start of
                // 08:00 it would be 07:30; with the zero set above, it is the start itself.
                if (plan.getRemindTime() != null && plan.getRemindTime().minute >= 0)
                    JsonUtil.setString(parms, "remindTime", DateUtil.dateToString(new Date(plan.getStartTime().getTime() - plan.getRemindTime().minute * 60 * 1000)));

                // The work_plan extra, false by default, chooses between the enterprise and the
                // personal command call.
                boolean work_plan = getIntent().getBooleanExtra("work_plan", false);
                com.eltetec.utils.invoke.Invoke invoke = new com.eltetec.utils.invoke.Invoke(this);
                invoke.getEntOrPersonalCommandCall(work_plan)
                        .jsonInvoke(CmdUrl.addFollowupPlanItem,
                                parms, new SuccessCallback<JSONObject>() {
                                    @Override
                                    public void onResult(JSONObject ret) {
                                        try {
                                            boolean success = ret.getBoolean("success");
                                            if (success) {
                                                //创建一条预约文字记录添加到“时间管理”中
                                                Toast.makeText(CreateFollowupPlanActivity.this,getResources().getString(R.string.add_customer_success),Toast.LENGTH_SHORT).show();
                                                // Runs only after the server accepts the plan. It
                                                // builds a text memo whose content is the title,
                                                // with a reminder at the plan's start time, tagged
                                                // with the customerContact source.
                                                RecordTime record = new RecordTime();
                                                record.setContent(plan.getTitle());

                                                record.setType(RecordTimeType.TEXT);
                                                record.setRemindTime(plan.getStartTime());
                                                record.setRemind(true);
                                                record.setSource(MemoType.customerContact.name());
                                                record.setSourceId(plan.getContactId());
                                                // The screen closes only if this second request also
                                                // succeeds; otherwise it stays open with the plan
                                                // already stored on the server, and saving again
                                                // posts the plan again.
                                                createTextRemind(record);

                                            } else {
                                                Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.toast_hand_fail),Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, new FailureCallback() {
                                    @Override
                                    public void onFailure(Throwable e) {
                                        Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.toast_hand_fail),Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //创建文字提醒   plan
    private void createTextRemind(final RecordTime record) {
        // Always goes through the personal command call, whatever work_plan said. remindTime is
        // added only when remind is true and a time exists.
        JSONObject parms = new JSONObject();
        JsonUtil.setString(parms, "content", record.getContent());
        JsonUtil.setString(parms, "type", record.getType().toString());
        JsonUtil.setBoolean(parms, "remind", record.getRemind());
        if (record.getRemind() && record.getRemindTime() != null) {
            JsonUtil.setString(parms, "remindTime", DateUtil.dateToString(record.getRemindTime()));
        }
        com.eltetec.utils.invoke.Invoke invoke = new com.eltetec.utils.invoke.Invoke(this);
        invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.addFreeTips, parms,
                new com.eltetec.utils.invoke.SuccessCallback<org.json.JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            boolean success = ret.getBoolean("success");
                            if (success) {
                                Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
                                // Converts the server's messages object into a new RecordTime,
                                // shadowing the parameter, and persists it through the
                                // application's entity manager. RESULT_OK then tells the caller
                                // that a plan was created.
                                RecordTime record = JsonUtil.getItemRecord(ret.getJSONObject("messages"));
                                application.getEntityManager().persist(record);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // If parsing or persisting fails, the stack trace is printed and the
                            // screen stays open without a toast.
                            e.printStackTrace();
                        }
                    }
                }, new com.eltetec.utils.invoke.FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        Toast.makeText(CreateFollowupPlanActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 3 that carries a non-null Remind changes the plan and the
        // label; a cancel keeps the previous choice.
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
                default:
                    break;
            }
        }
    }

    private boolean check(){
        // Only the first failing rule is reported, in the order title, date, time. The time rule
        // fails only when startTime is still null while plan.getRemindDate() is non-null.
        if(TextUtils.isEmpty(plan.getTitle())) {
            ToastUtil.showToast(CreateFollowupPlanActivity.this, 0, getResources().getString(R.string.create_plan_title) + getResources().getString(R.string.toast_cantbenull));
        }else if(TextUtils.isEmpty(plan.getPlanDate())) {
            ToastUtil.showToast(CreateFollowupPlanActivity.this, 0, "请选择开始日期");
        }else if (startTime == null && plan.getRemindDate() !=null) {
            ToastUtil.showToast(CreateFollowupPlanActivity.this, 0, "请选择开始时间");
        }
        else{
            return true;
        }
        // Reached by every branch that showed a toast, so save does nothing further.
        return false;
    }

}
