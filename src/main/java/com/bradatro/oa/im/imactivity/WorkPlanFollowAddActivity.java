/*
 * Screen for recording a follow-up against a plan. onCreate reads a Plan and a contact list from
 * the intent. It pre-fills a FollowUp from the first contact and from the plan's start time and
 * title. The pickers and canLoad write the user's choices into that shared followUp object. On
 * submit, loadContactFollow sends it to the "finishFollowupPlanItem" service and closes with
 * RESULT_OK on success.
 */
package com.bradatro.oa.im.imactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.DropItem;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.provider.ContactData;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.spliteUtil;
import com.bradatro.oa.widget.DialogDropList;
import com.bradatro.oa.widget.DialogLoadBaseData;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkPlanFollowAddActivity extends BaseActivity implements IOaInterface {

    /**
     * Record being edited; the listeners, canLoad and loadContactFollow all read or write it, and
     * it is created only in onCreate's non-empty branch.
     */
    private FollowUp followUp;
    private Plan plan;
    private TextView editTextFollowContact;
    private TextView editTextFollowMethod;
    private EditText editTextFollowContent;
    private EditText editTextFollowFedBack;
    private TextView editTextFollowTime;
    /**
     * Choices for the contact picker, taken from the intent; element 0 is the default contact.
     */
    private ArrayList<DropItem> contactList;
    /**
     * Form inflated in initView; onCreate adds it to the screen and the success callback looks up
     * the submit button in it.
     */
    private View view;
    private LinearLayout sorrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // finish() does not return from onCreate, so the reads below still run; a missing
            // contactList comes back null and is handled by the empty check.
            if (!getIntent().hasExtra("contactList") || !getIntent().hasExtra("Plan")) {
                ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                finish();
            }
            this.plan = (Plan) getIntent().getSerializableExtra("Plan");
            this.contactList = (ArrayList<DropItem>) getIntent().getSerializableExtra("contactList");
            if (contactList == null || contactList.size() == 0) {
                finish();
            } else {
                followUp = new FollowUp();
                // The key is cast to Long, so a DropItem with another key type throws
                // ClassCastException, which the outer catch only logs.
                followUp.setContact((Long) contactList.get(0).key);
                // The layout must be set before initView, because initView looks up the top-bar
                // views in it; plan and contactList must already be assigned too, since initView
                // reads both.
                setContentView(R.layout.activity_mycalendar_update_child);
                initView();
                // Seeding the contact date from the plan lets the date check in canLoad pass
                // without opening the picker; only the date part is shown.
                if (plan.getStartTime() != null) {
                    followUp.setContactDate(plan.getStartTime());
                    editTextFollowTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(followUp.getContactDate()));
                }
                //获取设置控件的id
                sorrow = (LinearLayout) findViewById(R.id.mycalendar_view);
                // view is created by initView, so this must come after that call.
                sorrow.addView(view);
                // The contact-method list comes from the ContactData provider, so when no base
                // data is stored a loading dialog is shown at once.
                if (!DialogLoadBaseData.hasBaseData(WorkPlanFollowAddActivity.this)) {
                    checkBaseDataLoad();
                }
            }
        } catch (Exception ex) {
            LogUtil.print(ex);
        }


    }

    DialogLoadBaseData dialogLoadBaseData;

    /**
     * Shows the base-data loading dialog without a title bar and widens its window to the full
     * display width. The finish callback is empty, so nothing on this screen changes when loading
     * ends.
     */
    public void checkBaseDataLoad() {
        DialogLoadBaseData.OnFinish onFinish = new DialogLoadBaseData.OnFinish() {
            @Override
            public void finish() {
            }
        };

        dialogLoadBaseData = new DialogLoadBaseData(WorkPlanFollowAddActivity.this, onFinish);
        dialogLoadBaseData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLoadBaseData.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        // The width is written through the window's layout attributes after show().
        WindowManager.LayoutParams lp = dialogLoadBaseData.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialogLoadBaseData.getWindow().setAttributes(lp);
    }

    /**
     * Wires the shared top bar: the back image closes the screen, the title is set and the OK text
     * is hidden. It then inflates the follow-up form and attaches the three picker listeners and
     * the submit button. The contact text starts from contactList element 0, matching the key
     * onCreate put into followUp.
     */
    private void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkPlanFollowAddActivity.this.finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.syrenia_topview_title);
        textView.setText(getResources().getString(R.string.add_followup));
        TextView btnOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        btnOk.setVisibility(View.GONE);


        view = LayoutInflater.from(this).inflate(R.layout.activity_followadd, null);
        editTextFollowContact = (TextView) view.findViewById(R.id.activity_followadd_followcontact);
        // An empty value is skipped, so the contact field starts blank rather than showing it.
        StringBuffer bufferContact = new StringBuffer();
        if (!TextUtils.isEmpty(contactList.get(0).value)) {
            bufferContact.append(contactList.get(0).value);
        }
        editTextFollowContact.setText(bufferContact.toString());
        editTextFollowContact.setOnClickListener(dropListTyImpContact);
        editTextFollowTime = (TextView) view.findViewById(R.id.activity_followadd_followtime);
        editTextFollowTime.setOnClickListener(dateClick);
        editTextFollowMethod = (TextView) view.findViewById(R.id.activity_followadd_type);
        editTextFollowMethod.setOnClickListener(dropListTyImp);
        editTextFollowContent = (EditText) view.findViewById(R.id.activity_followadd_content);
        editTextFollowFedBack = (EditText) view.findViewById(R.id.activity_followadd_fedback);
        // The plan title pre-fills the content; canLoad later overwrites followUp's content with
        // whatever the field holds at submit time.
        if (!TextUtils.isEmpty(plan.getTitle())) {
            editTextFollowContent.setText(plan.getTitle());
            followUp.setContent(plan.getTitle());
        }

        ImageView imgContact = (ImageView) view.findViewById(R.id.activity_followadd_followcontact_img);
        imgContact.setVisibility(View.VISIBLE);
        Button btnSubmit = (Button) view.findViewById(R.id.activity_followadd_savenow);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless validation passes.
                if (canLoad())
                    loadContactFollow();
            }
        });
    }

    /**
     * Copies the feedback text into followUp, then checks date, method and content in that order.
     * The first missing value shows a toast and returns false. Content is copied into followUp
     * only after it is known to be non-empty.
     */
    private boolean canLoad() {
        boolean result = false;
        try {
            followUp.setFeedback(editTextFollowFedBack.getText().toString());
            String date = editTextFollowTime.getText().toString();
            if (followUp.getContactDate() == null) {
                Toast.makeText(this, "跟进时间不能为空", Toast.LENGTH_SHORT).show();
                return result;
            }

            // The method has no default; it is set only through the dropListTyImp picker.
            if (followUp.getContactMethod() == null) {
                Toast.makeText(this, "跟进类型不能为空", Toast.LENGTH_SHORT).show();
                return result;
            }

            String followContet = editTextFollowContent.getText().toString();
            if (TextUtils.isEmpty(followContet)) {
                Toast.makeText(this, "跟进内容不能为空", Toast.LENGTH_SHORT).show();
                return result;
            }
            followUp.setContent(followContet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * dropList下拉接口imp.
     */
    DialogDropList dialogDropListTy;
    /**
     * Each click rebuilds the contact-method list from the provider and opens a picker. Picking an
     * entry stores its Long key as the contact method and shows its label. The callback dismisses
     * the dialog through the field, which is assigned before the dialog is shown and so before any
     * pick can happen.
     */
    private View.OnClickListener dropListTyImp = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<DropItem> mData = getDropListData();
            DialogDropList.OnClickItem clickItem2 = new DialogDropList.OnClickItem() {
                @Override
                public void getItem(DropItem dropItem) {
                    try {
                        dialogDropListTy.dismiss();
                        followUp.setContactMethod((Long) dropItem.key);
                        editTextFollowMethod.setText(dropItem.value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            dialogDropListTy = new DialogDropList(WorkPlanFollowAddActivity.this, mData, getResources().getString(R.string.follow_contact_type), clickItem2);
            dialogDropListTy.showD();
        }
    };

    DialogDropList dialogDropListContact;
    /**
     * Same pattern as the method picker, but the choices are the intent's contactList and a pick
     * replaces the contact set in onCreate.
     */
    private View.OnClickListener dropListTyImpContact = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogDropList.OnClickItem clickItem2 = new DialogDropList.OnClickItem() {
                @Override
                public void getItem(DropItem dropItem) {
                    try {
                        dialogDropListContact.dismiss();
                        followUp.setContact((Long) dropItem.key);
                        editTextFollowContact.setText(dropItem.value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            dialogDropListContact = new DialogDropList(WorkPlanFollowAddActivity.this, contactList, getResources().getString(R.string.follow_contact), clickItem2);
            dialogDropListContact.showD();
        }
    };

    /**
     * Reads the "contactMethod" column of the first ContactData row and turns it into picker
     * items. A null cursor or an empty result shows a "not synced" toast and returns an empty
     * list, so the picker opens with no choices.
     */
    private ArrayList<DropItem> getDropListData() {
        ArrayList<DropItem> mData = new ArrayList<>();
        Cursor curs = getContentResolver()
                .query(ContactData.CONTENT_URI,
                        null, null, null, null);
        if (curs == null) {
            Toast.makeText(WorkPlanFollowAddActivity.this, "基础数据未同步", Toast.LENGTH_SHORT).show();
            CursorUtil.close(curs);
            return mData;
        } else if (!curs.moveToNext()) {
            Toast.makeText(WorkPlanFollowAddActivity.this, "基础数据未同步", Toast.LENGTH_SHORT).show();
            CursorUtil.close(curs);
            return mData;
        }
        // Only the first row is used; the cursor is closed right after this read, before parsing.
        String methods = curs.getString(curs.getColumnIndex("contactMethod"));
        CursorUtil.close(curs);
        if (!TextUtils.isEmpty(methods)) {
            String[] arr = spliteUtil.spliteContactData(methods);
            for (int i = 0; i < arr.length; i++) {
                // An entry needs a "|" after at least one character, so one with no "|" or with
                // "|" at index 0 is skipped. For example "3|Phone" gives key 3 and value "Phone".
                // A key that is not numeric makes Long.parseLong throw NumberFormatException out
                // of this method.
                if (arr[i].indexOf("|") > 0) {
                    DropItem dropItem = new DropItem();
                    dropItem.key = Long.parseLong(arr[i].substring(0, arr[i].indexOf("|")));
                    // The value is everything after the first "|", so any later "|" stays in the
                    // label.
                    dropItem.value = arr[i].substring(arr[i].indexOf("|") + 1, arr[i].length());
                    mData.add(dropItem);
                }
            }
        }
        return mData;
    }

    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens on the current contact date, or on now when none is set yet.
            Date date1 = followUp.getContactDate() == null ? new Date() : followUp.getContactDate();

            MyDateTimePickerDialog.OnDateTimeSetListener selectTimeListener = new
                    MyDateTimePickerDialog.OnDateTimeSetListener() {
                        @Override
                        public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
                            try {
                                Calendar calendar = Calendar.getInstance();
                                // Seconds are set to zero, but milliseconds keep whatever
                                // Calendar.getInstance() held. The stored date keeps the picked
                                // hour and minute even though the field shows only yyyy-MM-dd.
                                calendar.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
                                Date date = calendar.getTime();
                                editTextFollowTime.setText(DateUtil.dateToString(date, "yyyy-MM-dd"));
                                followUp.setContactDate(date);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
            MyDateTimePickerDialog picker = new MyDateTimePickerDialog(WorkPlanFollowAddActivity.this, date1, PickerType.DATE, selectTimeListener);
            picker.show(getResources().getString(R.string.get_date));

        }
    };

    /**
     * Serializes followUp, adds the plan id as a string under "id" and calls the
     * "finishFollowupPlanItem" service with a loading message. Success requires both "success"
     * true and an "id" inside "messages". In that case the submit button is hidden to block a
     * second send, RESULT_OK is set and the screen closes. Any other reply, or a transport
     * failure, shows the failure toast.
     */
    private void loadContactFollow() {
        JSONObject jsonObject = this.followUp.getJson();
        JsonHelper.setString(jsonObject, "id", String.valueOf(plan.getId()));
        ServiceInvokers invokerSerivce = new ServiceInvokers();
        invokerSerivce.invoke(
                this,
                "finishFollowupPlanItem",
                jsonObject,
                getResources().getString(R.string.loading),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        try {
                            boolean success = ret.getBoolean("success");
                            // A reply without a "messages" object throws JSONException, which is
                            // only printed, so no toast appears in that case.
                            if (success && ret.getJSONObject("messages").has("id")) {
                                Button btnSubmit = (Button) view.findViewById(R.id.activity_followadd_savenow);
                                btnSubmit.setVisibility(View.GONE);
                                ToastUtil.showToast(WorkPlanFollowAddActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.handler_success));
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showToast(WorkPlanFollowAddActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtil.showToast(WorkPlanFollowAddActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                    }
                });

    }
}
