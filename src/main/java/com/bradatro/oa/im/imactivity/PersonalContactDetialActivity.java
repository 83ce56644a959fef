/*
 * Shows one personal contact passed in through the launching Intent, with its follow-up plans as a
 * header block above a paged list of follow-up records, and a bottom bar of contact actions.
 * onCreate reads the contact, initView builds the fixed parts of the screen, and getFollowupPlan
 * loads the plans from the service. Its success callback then draws the header rows, calls
 * getFollow to attach the list adapter that pages in follow-up records, and passes the plans to
 * the reminder helper. Plan taps, child screens and service replies all end in getFollowupPlan
 * again, which rebuilds both plans and mData from scratch.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.ContactBindCusWayActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.PersonalContactShowActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.PlanState;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ContactPunlicAdapter;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.DayPlan;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.provider.PersonalContact;
import com.bradatro.oa.provider.PlanRemind;
import com.bradatro.oa.report.CreateFollowupPlanActivity;
import com.bradatro.oa.report.UpdatePlanActivity;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CallPhoneDialog;
import com.bradatro.oa.widget.ChatLongClickDialog;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalContactDetialActivity extends BaseActivity implements IOaInterface {
    /**
     * Request code for the bind-to-customer screen; when it returns RESULT_OK this activity passes
     * RESULT_OK back to its own caller and closes.
     */
    private static final int CONTACT_BIND_CUSTOMER = 3001;
    /**
     * Request code for the add-follow-up and schedule-next screens; when either returns RESULT_OK,
     * plans and follow-up records are reloaded.
     */
    private static final int REF_VIEW = 3002;

    /**
     * Hosts the plan header view and, once getFollow runs, the follow-up adapter.
     */
    private ListView mListView;
    /**
     * Header inflated from contact_top_plan; setTopView fills its lin_sorr container with one row
     * per titled plan.
     */
    private View view;
    /**
     * Recreated on each getFollow call, so every reload starts paging from scratch.
     */
    private ContactPunlicAdapter adapter;
    /**
     * Shared with the adapter, which receives it by reference; getFollow clears it and the sync
     * handler appends each parsed page to it.
     */
    private ArrayList<FollowUp> mData;
    /**
     * Replaced, not refilled, by each successful plan load; setView and setTopView read whichever
     * list is current.
     */
    private ArrayList<Plan> plans = new ArrayList<Plan>();
    /**
     * 获取上个界面传递过来的对象
     */
    private PersonalContact personalContact;

    /**
     * Needs a serializable "PersonalContact" extra; when it is missing a failure toast is shown
     * and finish() is called. Any exception during setup is printed and swallowed.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cus_contact_im_detail);
        try {
            if (!getIntent().hasExtra("PersonalContact")) {
                ToastUtil.showToast(PersonalContactDetialActivity.this, 0,
                        getResources().getString(R.string.toast_hand_fail));
                finish();
            }
            personalContact = (PersonalContact) getIntent().getSerializableExtra("PersonalContact");
            // initView must run before getFollowupPlan, because the plan callback uses mListView,
            // the header view and mData, which initView creates.
            initView();
            getFollowupPlan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the title bar, list header, contact summary and bottom actions; no network call is
     * made here.
     */
    private void initView() throws Exception {
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.personal_contact));
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.listView);
        // The header is added before any adapter is set; older Android versions reject
        // addHeaderView once an adapter is attached, and getFollow sets one later.
        view = getLayoutInflater().inflate(com.bradatro.oa.R.layout.contact_top_plan, null);
        mListView.addHeaderView(view);
        mData = new ArrayList<FollowUp>();
        StringBuffer buffer = new StringBuffer();
        // Name followed by the duty in parentheses when a duty is present: a name X with duty
        // Sales shows "X(Sales)"; an empty duty shows just "X".
        buffer.append(personalContact.getName());
        if (!TextUtils.isEmpty(personalContact.getDuty())) {
            buffer.append("(" + personalContact.getDuty() + ")");
        }
        ((TextView) findViewById(R.id.im_cus_contact_detail_name)).setText(buffer.toString());
        // Mobile number is preferred and the landline is the fallback; if both are empty, the
        // number text and call icon keep their layout defaults.
        String phone;
        if (TextUtils.isEmpty(personalContact.getMobile())) {
            phone = personalContact.getPhone();
        } else {
            phone = personalContact.getMobile();
        }
        if (!TextUtils.isEmpty(phone)) {
            ((TextView) findViewById(R.id.im_cus_contact_detail_customername)).setText(phone);
            ImageView callImg = (ImageView) findViewById(R.id.im_cus_contact_detail_call);
            callImg.setVisibility(View.VISIBLE);
            // Final copy so the click listener can capture the chosen number.
            final String tel = phone;
            callImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallPhoneDialog callPhoneDialog = new CallPhoneDialog(PersonalContactDetialActivity.this, tel, personalContact.getName());
                    callPhoneDialog.setCanceledOnTouchOutside(true);
                    callPhoneDialog.showD();
                }
            });
        }

        ((RelativeLayout) findViewById(R.id.im_cus_contact_detail_top)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the top area opens the full contact view, which receives only the
                // contact id.
                Intent intent = new Intent(PersonalContactDetialActivity.this, PersonalContactShowActivity.class);
                intent.putExtra("PersonalContactId", personalContact.getId());
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.no_data)).setVisibility(View.GONE);
        initBottomView();
    }

    /**
     * Rows are numbered by list position: for three plans the keys are "1", "2", "3". A plan with
     * an empty title is skipped but still uses its number. Only the plan at the last index gets
     * showLine false, which hides its divider.
     */
    private void setTopView() throws Exception {
        LinearLayout rootView = (LinearLayout) view.findViewById(R.id.lin_sorr);
        // Clearing first keeps rows from a previous load from piling up when the plans are
        // reloaded.
        rootView.removeAllViews();
        for (int i = 0; i < plans.size(); i++) {
            if (!TextUtils.isEmpty(plans.get(i).getTitle())) {
                addPlanView(plans.get(i), String.valueOf(i + 1), rootView, i == plans.size() - 1 ? false : true);
            }
        }
    }

    /**
     * With a start time the content reads "[计划：3月5日] " plus the title, using a month-day pattern;
     * without one it reads "[计划] " plus the title.
     */
    public void addPlanView(final Plan plan, final String key, LinearLayout rootView, boolean showLine) throws Exception {
        LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.followup_plan_item, null);
        TextView coutent = (TextView) lin.findViewById(R.id.coutent);
        TextView state = (TextView) lin.findViewById(R.id.state);
        StringBuffer contentBuffer = new StringBuffer();
        contentBuffer.append("[计划");
        if (plan.getStartTime() != null)
            contentBuffer.append("："+DateUtil.dateToString(plan.getStartTime(), "M月d日"));
        contentBuffer.append("] ");
        contentBuffer.append(plan.getTitle());
        coutent.setText(contentBuffer.toString());
        StringBuffer bufferSatate = new StringBuffer();
        // A non-NORMAL plan shows only its state name. A NORMAL plan shows its creation date
        // followed by the state name in parentheses, e.g. "3月1日(name)", or just "(name)" when
        // there is no creation date.
        if (plan.getPlanState() != PlanState.NORMAL) {
            bufferSatate.append(plan.getPlanStateName());
        } else {
            if (plan.getCreateDate() != null)
                bufferSatate.append(DateUtil.dateToString(plan.getCreateDate(), "M月d日"));
            bufferSatate.append("(").append(plan.getPlanStateName()).append(")");
        }
        state.setText(bufferSatate.toString());
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row is clickable, but setlistViewItemClick returns at once for plans that
                // are not NORMAL or have no id.
                setlistViewItemClick(plan);
            }
        });
        if (!showLine)
            lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
        rootView.addView(lin);
    }

    /**
     * Attaches a new paging adapter for this contact's follow-ups through the
     * "findContactFollowups" service. The handler's synchronizeObject appends each parsed page to
     * mData and re-runs setView. getLocalData returns an empty array, so no locally stored rows
     * are offered.
     */
    private void getFollow() {
        DbSynchronizeHandler handler = new DbSynchronizeHandler() {
            @Override
            public void synchronizeObject(JSONArray jsonArray) {
                try {
                    ArrayList<FollowUp> list = JsonAnalysis.getFollowUpList(jsonArray);
                    // A null parse result adds nothing, but setView still runs so the empty state
                    // is refreshed.
                    if (list != null)
                        mData.addAll(list);
                    setView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
                return new JSONArray();
            }
        };
        if (mData != null) {
            // Clears records from an earlier load before the new adapter starts filling the same
            // list.
            mData.clear();
        }
        JSONObject params = new JSONObject();
        // Sent as a string here, while getFollowupPlan and removeContact put the id into the JSON
        // as its own value.
        JsonHelper.setString(params, "contactId", personalContact.getId().toString());
        adapter = new ContactPunlicAdapter(PersonalContactDetialActivity.this, mData, mListView, handler,
                "findContactFollowups", params, true);
        adapter.setWork(false);
        mListView.setAdapter(adapter);
        // The adapter also serves as scroll and item-click listener, so it presumably loads
        // further pages as the list scrolls and handles record taps itself.
        mListView.setOnScrollListener(adapter);
        mListView.setOnItemClickListener(adapter);
    }

    /**
     * 设置view，根据数据状态显示界面
     */
    private void setView() {
        // The empty-state text appears only when there are no plans and no follow-up records. It
        // is first called right after the plans load, when mData is still empty, and then again
        // for each follow-up page.
        if (mData.size() == 0 && plans.size() == 0) {
            mListView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.no_data)).setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.no_data)).setVisibility(View.GONE);
        }
    }

    /**
     * Asks "findFollowupPlanItems" for this contact's plans and drives the rest of the screen from
     * the reply. On success the order is setView, setTopView, getFollow, then the reminder update.
     * A failed request or a reply whose "success" is false shows a failure toast and leaves the
     * screen as it was.
     */
    private void getFollowupPlan() {
        try {
            if (plans != null) {
                // Empties the current list at once, so the old plans are gone from memory even if
                // the request then fails.
                plans.clear();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("contactId", personalContact.getId());
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            serviceInvokers.invoke(false, PersonalContactDetialActivity.this, "findFollowupPlanItems", jsonObject, getResources()
                    .getString(R.string.loading), new SuccessCallback<JSONObject>() {

                @Override
                        public void onSuccess(JSONObject ret) {
                            try {
                                boolean success = ret.getBoolean("success");
                                if (success) {
                                    // Swaps in a new list; later reads of the field see these
                                    // plans.
                                    plans = JsonAnalysis.getFollowupPlan(ret.getJSONArray("messages"));
                                    // Runs before getFollow, with mData still empty, so any loaded
                                    // plans already make the list visible.
                                    setView();
                                    setTopView();
                                    getFollow();
                                    // The plans are wrapped in a DayPlan only to hand them to
                                    // PlanRemind.updateRemind together with this activity.
                                    DayPlan dayPlan = new DayPlan();
                                    dayPlan.setPlans(plans);
                                    PlanRemind.updateRemind(dayPlan.getPlans(), PersonalContactDetialActivity.this);
                                } else {
                                    Toast.makeText(PersonalContactDetialActivity.this,
                                            getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new FailureCallback() {
                        @Override
                        public void onFailure(Throwable e) {
                            Toast.makeText(PersonalContactDetialActivity.this,
                                    getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化底部控件
     */
    private void initBottomView() {
        /**
         * 添加联系人跟进
         */
        ((LinearLayout) findViewById(R.id.lin1)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt1)).setText(PersonalContactDetialActivity.this.getResources()
                .getString(R.string.add__contact_followup));
        ((ImageView) findViewById(R.id.img_1)).setImageResource(R.drawable.create_followup);
        ((ImageView) findViewById(R.id.img_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-follow-up screen with the whole contact; REF_VIEW makes a
                // RESULT_OK return reload the screen.
                Intent intent = new Intent(PersonalContactDetialActivity.this, PersonalFollowAddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("PersonalContact", personalContact);
                intent.putExtras(bundle);
                startActivityForResult(intent, REF_VIEW);
            }
        });

        /**
         * 预约下次跟进
         */
        ((LinearLayout) findViewById(R.id.lin2)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt2)).setText(PersonalContactDetialActivity.this.getResources().getString(
                R.string.appointment_next));
        ((ImageView) findViewById(R.id.img_2)).setImageResource(R.drawable.appointment_next);
        ((ImageView) findViewById(R.id.img_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens plan creation as a non-work plan for this contact, with its id as a
                // string; REF_VIEW again triggers a reload on RESULT_OK.
                Intent intent = new Intent(PersonalContactDetialActivity.this, CreateFollowupPlanActivity.class);
                intent.putExtra("work_plan", false);
                intent.putExtra("contactId", String.valueOf(personalContact.getId()));
                startActivityForResult(intent, REF_VIEW);

            }
        });

        /**
         * 绑定到客户（仅启用企业账号时显示）
         */
        OaApplication app = (OaApplication) getApplication();
        // The bind-to-customer action is shown and wired only when the application reports the
        // company account as enabled; otherwise lin3 keeps its layout defaults.
        if (app.getCompanyAccountMgr().isEnableCompanyAccount()) {
            ((LinearLayout) findViewById(R.id.lin3)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt3)).setText(PersonalContactDetialActivity.this.getResources().getString(
                    R.string.bind_to_customer));
            ((ImageView) findViewById(R.id.img_3)).setImageResource(R.drawable.create_customer);
            ((ImageView) findViewById(R.id.img_3)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A contact without an id is not passed on, so the tap does nothing.
                        if (personalContact.getId() != null) {
                            Intent intent = new Intent(PersonalContactDetialActivity.this, ContactBindCusWayActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("PersonalContact", personalContact);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, CONTACT_BIND_CUSTOMER);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 删除联系人信息
         */
        ((LinearLayout) findViewById(R.id.lin4)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt4)).setText(PersonalContactDetialActivity.this.getResources().getString(
                R.string.remove_personal_contact));
        ((ImageView) findViewById(R.id.img_4)).setImageResource(R.drawable.remove_contact);
        ((ImageView) findViewById(R.id.img_4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion always goes through a confirmation dialog first.
                removeContactDialog();
            }
        });

    }

    //点击删除联系人提示
    private void removeContactDialog() {
        // The confirm button starts the delete request and then dismisses the dialog; the request
        // finishes later in its own callback. Cancel only dismisses.
        final CustomDialog dialogView = new CustomDialog(PersonalContactDetialActivity.this,
                R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText("是否删除联系人信息?");
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeContact();
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
            }
        });
        dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
            }
        });
    }

    //删除联系人
    private void removeContact() {
        // Deletes the contact on the server through "psnDeletePersonalContact". Only after a
        // successful reply does it remove the matching local provider row, selected by id through
        // CursorUtil.getWhere, return RESULT_OK to the caller and close. A failed request or a
        // false "success" shows a failure toast and keeps the screen open.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", personalContact.getId());
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            serviceInvokers.invoke(PersonalContactDetialActivity.this, "psnDeletePersonalContact", "personal",
                    jsonObject, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject ret) {

                            try {
                                boolean success = ret.getBoolean("success");
                                if (success) {
                                    Toast.makeText(PersonalContactDetialActivity.this,
                                            getResources().getString(R.string.remove_personal_contact_success),
                                            Toast.LENGTH_SHORT).show();
                                    setResult(Activity.RESULT_OK, getIntent());
                                    // The local row is removed only after the server confirms, so
                                    // a failed request leaves the local copy in place.
                                    getContentResolver().delete(com.bradatro.oa.provider.PersonalContact.CONTENT_URI,
                                            CursorUtil.getWhere("id", String.valueOf(personalContact.getId())), null);
                                    setResult(Activity.RESULT_OK, getIntent());
                                    finish();
                                } else {
                                    Toast.makeText(PersonalContactDetialActivity.this,
                                            getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new FailureCallback() {
                        @Override
                        public void onFailure(Throwable e) {
                            Toast.makeText(PersonalContactDetialActivity.this,
                                    getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Code 10, used for the plan edit screen, and
     * REF_VIEW both reload plans and follow-ups. CONTACT_BIND_CUSTOMER closes this screen and
     * reports RESULT_OK upward.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                case REF_VIEW:
                    getFollowupPlan();
                    break;
                case CONTACT_BIND_CUSTOMER: {
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                    break;
                }
            }
        }

    }

    //点击跟进计划，弹出处理事项对话框
    private void setlistViewItemClick(final Plan plan) {
        try {
        if (plan.getId() == null || plan.getPlanState() != PlanState.NORMAL)
            return;
        final ChatLongClickDialog dialogView = new ChatLongClickDialog(PersonalContactDetialActivity.this,
                R.style.Transparent);
            dialogView.setCanceledOnTouchOutside(true);
            dialogView.setTitle("处理事项");
            dialogView.showD();
            dialogView.lin1Click(getResources().getString(R.string.finish), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogView != null && dialogView.isShowing()) {
                        dialogView.dismiss();
                    }
                    // Completing a plan goes through handPlan, which reloads the screen when the
                    // server reports success.
                    handPlan(plan, "finishFollowupPlanItem");
                }
            });
            dialogView.lin2Click(getResources().getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogView != null && dialogView.isShowing()) {
                        dialogView.dismiss();
                    }
                    handPlan(plan, "cancelDailyPlanItem");
                }
            });
            dialogView.lin3Click(getResources().getString(R.string.updated), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogView != null && dialogView.isShowing()) {
                        dialogView.dismiss();
                    }
                    // Editing runs in UpdatePlanActivity with request code 10, which
                    // onActivityResult handles like REF_VIEW.
                    Intent intent = new Intent(PersonalContactDetialActivity.this, UpdatePlanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Plan", plan);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 10);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //处理跟进计划
    private void handPlan(Plan plan, String url) {
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        JSONObject parms = new JSONObject();
        // The id goes through String.valueOf, so a null id would be sent as the text "null"; the
        // callers in this activity check for a null id before reaching here.
        JsonHelper.setString(parms, "id", String.valueOf(plan.getId()));
        JsonHelper.setString(parms, "followupContent", plan.getTitle());
        serviceInvokers.invoke(plan.isWork(), PersonalContactDetialActivity.this, url, parms, getResources().getString(R.string.loading),
                new SuccessCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject ret) {
                        try {
                            if (ret.getBoolean("success")) {
                                Toast.makeText(PersonalContactDetialActivity.this,
                                        getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT)
                                        .show();
                                getFollowupPlan();
                            } else {
                                Toast.makeText(PersonalContactDetialActivity.this,
                                        getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new FailureCallback() {

                    @Override
                    public void onFailure(Throwable e) {
                        Toast.makeText(PersonalContactDetialActivity.this,
                                getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //显示删除提示，确认后删除计划
    private void removePlan(final Plan plan) {
        try {
            if (plan.getId() == null || plan.getPlanState() != PlanState.NORMAL)
                return;
            final CustomDialog d = new CustomDialog(PersonalContactDetialActivity.this,
                    R.layout.dialog_view, R.style.Transparent);
            d.setCanceledOnTouchOutside(true);
        d.setTitle("删除提示");
            d.getTextTitle().setText(new StringBuffer().append("是否删除 ").append(plan.getTitle()));
            d.setCancelable(false);
            d.showD();
            d.getBtnSure().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (d != null && d.isShowing()) {
                        d.dismiss();
                    }
                    handPlan(plan, "deleteDailyPlanItem");
                }
            });
            d.getBtnCancel().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (d != null && d.isShowing()) {
                        d.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
