/*
 * Screen for adding a follow-up record for one of the contacts passed in the "contactList" extra,
 * optionally pre-filled from a "freeTips" reminder. onCreate builds the FollowUp model, and
 * initView inflates the form into the calendar layout and wires the contact, method and date
 * pickers, each of which writes straight into that model. The top finish button runs canLoad,
 * which copies feedback and content into the model and checks the required fields.
 * loadContactFollow then posts the model's JSON to the add-followup command. On success a given
 * reminder is re-saved with the new content and then removed, and the screen closes with
 * RESULT_OK.
 */
package com.eltetec.functions.crm.crmfollowup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmFollowUpMethod;
import com.eltetec.entity.RecordTime;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.DialogDropList;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.activitys.BaseActivity;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加客户联系人跟进
 */
public class FollowAddActivity extends BaseActivity {

    public static final int ADD_FOLLOWUP = 1001;

    /**
     * Contacts from the "contactList" extra; each key is cast to Long as the contact id and each
     * value is the label shown in the contact field, with element 0 as the default.
     */
    private ArrayList<DropItem> contactList;

    private TextView editTextFollowMethod;

    private EditText editTextFollowContent;

    private EditText editTextFollowFedBack;

    private TextView editTextFollowTime;

    /**
     * Set only when the "freeTips" extra is present; its date, content and source id seed the
     * model, and after a successful save it is updated and handed to RecordTimeService.
     */
    private RecordTime freeTips;        //用于跟进保存，显示在日程提醒中

    private TextView editTextFollowContact;

    /**
     * Container in activity_mycalendar_update_child that receives the inflated activity_followadd
     * form.
     */
    private LinearLayout sorrow;

    /**
     * Model filled by the pickers and by canLoad, whose getJson output is the request body; it
     * must exist before initView, which reads its date and content to pre-fill the form.
     */
    private FollowUp followUp;
    /**
     * 联系人
     */
    DialogDropList dialogDropListContact;
    /**
     * 跟进方式
     */
    DialogDropList dialogDropListTy;
    /**
     * Root of the inflated activity_followadd form, null until initView runs, and looked up again
     * after a successful save.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing contact list shows the failure toast and the screen is finished.
        if (!getIntent().hasExtra("contactList")) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
            finish();
        }
        followUp = new FollowUp();
        contactList = (ArrayList<DropItem>) getIntent().getSerializableExtra("contactList");
        // A reminder seeds the date, content and contact so the form opens pre-filled; the contact
        // id is parsed from the reminder's source id.
        if (getIntent().hasExtra("freeTips")) {
            freeTips = (RecordTime) getIntent().getSerializableExtra("freeTips");
            followUp.setContactDate(freeTips.getRemindTime());
            followUp.setContent(freeTips.getContent());
            followUp.setContact(Long.valueOf(freeTips.getSourceId()));
        }
        // initView reads element 0 and inflates view, so the form is only built and attached for a
        // non-empty list; an empty or null list closes the screen without a message.
        if (contactList == null || contactList.size() == 0) {
            finish();
        } else {
            setContentView(R.layout.activity_mycalendar_update_child);
            initView();
            sorrow = (LinearLayout) findViewById(R.id.mycalendar_view);
            sorrow.addView(view);
            CrmBaseDataService.getInstance(this).checkBadeData(this);
        }
    }

    private void initView() {
        // The finish button sends the record only after canLoad accepts the form; a rejected form
        // stays open with a toast.
        initTopView(getResources().getString(R.string.add_followup), getResources().getString(R.string.syrenia_finish), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canLoad()) {
                    loadContactFollow();
                }
            }
        });
        if (getIntent().hasExtra("freeTips")) {
            ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getString(R.string.save_followup));
        }
        view = LayoutInflater.from(this).inflate(R.layout.activity_followadd, null);
        editTextFollowContact = (TextView) view.findViewById(R.id.activity_followadd_followcontact);
        editTextFollowTime = ((TextView) view.findViewById(R.id.activity_followadd_followtime));
        // Only the day is shown, although the stored date may carry a time.
        if (followUp.getContactDate() != null) {
            editTextFollowTime.setText(DateUtil.dateToString(followUp.getContactDate(), "yyyy-MM-dd"));
        }
        editTextFollowTime.setOnClickListener(dateClick);
        editTextFollowMethod = (TextView) view.findViewById(R.id.activity_followadd_type);
        editTextFollowMethod.setOnClickListener(dropListTyImp);
        editTextFollowContent = (EditText) view.findViewById(R.id.activity_followadd_content);
        if (followUp.getContent() != null) {
            editTextFollowContent.setText(followUp.getContent());
        }
        editTextFollowFedBack = (EditText) view.findViewById(R.id.activity_followadd_fedback);
        editTextFollowContact = (TextView) view.findViewById(R.id.activity_followadd_followcontact);

        // The contact picker and its arrow icon are enabled only when there is a choice; with one
        // contact the field just shows it.
        if (contactList.size() > 1) {
            editTextFollowContact.setOnClickListener(dropListTyImpContact);
            ((ImageView) view.findViewById(R.id.activity_followadd_followcontact_img)).setVisibility(View.VISIBLE);
        }
        editTextFollowContact.setText(contactList.get(0).value);
        // A contact taken from the reminder is kept, and the field shows that contact's name when
        // it is in the list.
        if (!getIntent().hasExtra("freeTips")) {
            followUp.setContact((Long) contactList.get(0).key);
        } else {
            for (DropItem item : contactList) {
                if (Long.valueOf(freeTips.getSourceId()).equals(item.key)) {
                    editTextFollowContact.setText(item.value);
                }
            }
        }

        // 隐藏立即保存按钮
        view.findViewById(R.id.activity_followadd_savenow).setVisibility(View.GONE);
    }

    /**
     * 检查客户跟进内容 校验 - true表示通过
     */
    private boolean canLoad() {
        // Feedback is copied before any check, so it is stored even when the form is rejected.
        // Date and method are checked on the model rather than the text fields, because only the
        // pickers or the reminder set them. Content is checked on the field and copied only once
        // non-empty. An exception inside the block is printed and the method then returns true.
        try {
            followUp.setFeedback(editTextFollowFedBack.getText().toString());
            editTextFollowTime.getText().toString();
            if (followUp.getContactDate() == null) {
                Toast.makeText(this, "跟进时间不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (followUp.getContactMethod() == null) {
                Toast.makeText(this, "跟进类型不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            String followContet = editTextFollowContent.getText().toString();
            if (TextUtils.isEmpty(followContet)) {
                Toast.makeText(this, "跟进内容不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            followUp.setContent(followContet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Maps every CrmFollowUpMethod row returned by a query with no filter arguments to a DropItem
     * of id and name. It runs on each tap, so the choices reflect the current local data; a
     * PersistException from the query is printed and an empty list is returned.
     */
    private ArrayList<DropItem> getDropListData() {
        ArrayList<DropItem> mData = new ArrayList<DropItem>();
        try {
            List<CrmFollowUpMethod> l = application.getEntityManager().query(CrmFollowUpMethod.class, null, null, null);
            for (CrmFollowUpMethod method : l) {
                mData.add(new DropItem(method.getId(), method.getName()));
            }
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return mData;
    }

    /**
     * Opens a new contact dialog on each tap, kept in dialogDropListContact so the item callback
     * can dismiss it; a choice writes the key, cast to Long, into the model's contact and the
     * value into the field.
     */
    private View.OnClickListener dropListTyImpContact = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogDropList.OnClickItem clickItem2 = new DialogDropList.OnClickItem() {
                @Override
                public void getItem(DropItem dropItem) {
                    try {
                        dialogDropListContact.dismiss();
                        followUp.setContact((Long) (dropItem.key));
                        editTextFollowContact.setText(dropItem.value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            dialogDropListContact = new DialogDropList(
                    FollowAddActivity.this, contactList, getResources().getString(R.string.follow_contact),
                    clickItem2);

            dialogDropListContact.showD();
        }

    };

    /**
     * Same pattern for the follow-up method; a choice here is the only way the model's contact
     * method gets set, which canLoad requires.
     */
    private View.OnClickListener dropListTyImp = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final ArrayList<DropItem> mData = getDropListData();

            DialogDropList.OnClickItem clickItem2 = new DialogDropList.OnClickItem() {
                @Override
                public void getItem(DropItem dropItem) {
                    try {
                        dialogDropListTy.dismiss();
                        followUp.setContactMethod((Long) (dropItem.key));
                        editTextFollowMethod.setText(dropItem.value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            dialogDropListTy = new DialogDropList(
                    FollowAddActivity.this, mData, getResources().getString(R.string.follow_contact_type),
                    clickItem2);

            dialogDropListTy.showD();

        }

    };

    private View.OnClickListener dateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The picker opens at the model's date, or at now when none is set yet.
            final Date date1 = followUp.getContactDate() == null ? new Date() : followUp.getContactDate();
            new MyDateTimePickerDialog(FollowAddActivity.this, date1, PickerType.DATE, new MyDateTimePickerDialog.OnDateTimeSetListener() {

                @Override
                public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // The chosen fields replace those of the current time with seconds set to
                        // 0; this set call leaves milliseconds at the current value. The field
                        // shows only the day, while the model keeps hour and minute.
                        calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0);
                        Date date = calendar.getTime();

                        editTextFollowTime.setText(DateUtil.dateToString(date, "yyyy-MM-dd"));
                        followUp.setContactDate(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).show(getResources().getString(R.string.get_date));
        }
    };

    private void loadContactFollow() {
        // The body is whatever getJson emits, so null or empty fields are left out of the request.
        JSONObject jsonObject = followUp.getJson();
        new Invoke(this).getEntCommandCall().jsonInvoke(CmdUrl.crmAddFollowup, jsonObject,
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            boolean success = ret.getBoolean("success");
                            // A response without a boolean "success" throws JSONException, which
                            // is only printed, leaving the screen open with no toast.
                            if (success) {
                                ((Button) view.findViewById(R.id.activity_followadd_savenow)).setVisibility(View.GONE);
                                ToastUtil.showToast(FollowAddActivity.this, 0, getResources().getString(R.string.toast_load_success));
                                // For a reminder, non-empty typed content replaces the reminder's
                                // content, the plan is saved through newSavePlan and only then is
                                // the reminder removed.
                                if (getIntent().hasExtra("freeTips")) {
                                    if (!TextUtils.isEmpty(editTextFollowContent.getText().toString())) {
                                        freeTips.setContent(editTextFollowContent.getText().toString());
                                    }
                                    RecordTimeService.getInstance(FollowAddActivity.this).newSavePlan(FollowAddActivity.this, freeTips);
                                    RecordTimeService.getInstance(FollowAddActivity.this, FollowAddActivity.this).remove(freeTips, null);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } else {
                                // A false flag only shows the failure toast; the form stays open
                                // and the finish button can send again.
                                ToastUtil.showToast(FollowAddActivity.this, 0, getResources().getString(R.string.toast_load_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        // Call failures show the same failure toast and leave the form unchanged.
                        ToastUtil.showToast(FollowAddActivity.this, 0, getResources().getString(R.string.toast_load_fail));
                    }
                }
        );
    }

}
