/*
 * Shows one customer contact: a header with name, title, customer and a call button, a list of
 * that contact's follow-up plans, and a paged list of follow-up records. The screen loads in a
 * fixed order: onCreate builds the views, then getFollowupPlan fetches plans, and its success
 * handler rebuilds the plan rows and calls getFollow, which sets up the record adapter. Tapping a
 * pending plan opens a dialog to finish, cancel or update it, and the two bottom buttons add a
 * follow-up record or a new plan. Every child screen started for a result reloads the plans when
 * it returns RESULT_OK, so the display reflects changes made elsewhere.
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
import com.bradatro.oa.ContactShowActivity;
import com.bradatro.oa.FollowAddActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.PlanState;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ContactPunlicAdapter;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.DayPlan;
import com.bradatro.oa.model.DropItem;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.FollowUp;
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

public class CusContactImDetialActivity extends BaseActivity implements IOaInterface {
    /**
     * Follow-up records for this contact; the same list object is handed to the adapter in
     * getFollow, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<FollowUp> mData;
    private ContactPunlicAdapter adapter;
    private ListView mListView;
    /**
     * The contact being shown, read once from the "Contact" intent extra; almost every method
     * reads its id, name or phones.
     */
    private Contact contact;
    /**
     * Header view inflated from contact_top_plan; setTopView fills its lin_sorr container with one
     * row per plan.
     */
    private View view;
    /**
     * Request code for the plan screens (create and update); onActivityResult treats it the same
     * as 1001, the follow-up screens' code.
     */
    private static final int REF_VIEW = 3002;
    /**
     * Plans fetched from the server for this contact; getFollowupPlan replaces the whole list on
     * each successful load.
     */
    private ArrayList<Plan> plans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cus_contact_im_detail);
        try {
            if (!getIntent().hasExtra("Contact")) {
                ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                this.finish();
            }
            // The contact must be set before initView and getFollowupPlan, because both
            // dereference it at once.
            contact = (Contact) getIntent().getSerializableExtra("Contact");
            // initView must run first: the network callbacks in getFollowupPlan use mListView,
            // view and mData, which are created there.
            initView();
            getFollowupPlan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() throws Exception {
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.cus_contact));
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.listView);
        // The header is attached here, before getFollow calls setAdapter, an order older Android
        // versions require for ListView headers.
        view = getLayoutInflater().inflate(R.layout.contact_top_plan, null);
        mListView.addHeaderView(view);
        mData = new ArrayList<FollowUp>();
        // Builds the label as name, or name(title) when a title exists, e.g. name "Ann" and title
        // "Manager" give "Ann(Manager)".
        StringBuffer buffer = new StringBuffer();
        buffer.append(contact.getName());
        if (!TextUtils.isEmpty(contact.getTitle())) {
            buffer.append("(" + contact.getTitle() + ")");
        }
        ((TextView) findViewById(R.id.im_cus_contact_detail_name)).setText(buffer.toString());
        if (!TextUtils.isEmpty(contact.getCustomerName())) {
            TextView cuatomerNameTxt = (TextView) findViewById(R.id.im_cus_contact_detail_customername);
            cuatomerNameTxt.setText(contact.getCustomerName());
        }

        ImageView callImg = (ImageView) findViewById(R.id.im_cus_contact_detail_call);
        // The call button is hidden only when both numbers are empty; otherwise the tap handler
        // prefers the mobile number and falls back to the landline.
        if (TextUtils.isEmpty(contact.getMobilePhone()) && TextUtils.isEmpty(contact.getPhone())) {
            callImg.setVisibility(View.GONE);
        } else {
            callImg.setVisibility(View.VISIBLE);
            callImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击弹出拨打电话框
                    String s = TextUtils.isEmpty(contact.getMobilePhone()) ? contact.getPhone() : contact.getMobilePhone();
                    final CallPhoneDialog callPhoneDialog = new CallPhoneDialog(CusContactImDetialActivity.this, s, contact.getName());
                    callPhoneDialog.setCanceledOnTouchOutside(true);
                    callPhoneDialog.showD();
                }
            });
        }
        ((RelativeLayout) findViewById(R.id.im_cus_contact_detail_top)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入联系人详情
                Intent intent = new Intent(CusContactImDetialActivity.this, ContactShowActivity.class);
                intent.putExtra("ContactId", contact.getId());
                startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.no_data)).setVisibility(View.GONE);
        initBottomView();
    }

    /**
     * Reloads this contact's plans with the "findFollowupPlanItems" service and, on success,
     * redraws everything that depends on them. It is the single refresh entry point, used by
     * onCreate, onActivityResult and handPlan.
     */
    private void getFollowupPlan() {
        try {
            if (plans != null) {
                // Empties the current list at once; a successful reply then assigns a freshly
                // parsed list, so after a failed call the plans stay empty.
                plans.clear();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("contactId", contact.getId());
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            serviceInvokers.invoke(true, CusContactImDetialActivity.this, "findFollowupPlanItems", jsonObject, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject ret) {
                    try {
                        boolean success = ret.getBoolean("success");
                        if (success) {
                            plans = JsonAnalysis.getFollowupPlan(ret.getJSONArray("messages"));
                            // setView runs before getFollow clears mData, so this first check
                            // counts plans plus any records left from an earlier load; the
                            // follow-up handler calls setView again once records arrive.
                            setView();
                            setTopView();
                            // Rebuilds the follow-up adapter each time plans reload, so records
                            // are refetched too.
                            getFollow();
                            // The plans are wrapped in a DayPlan only to pass its list on to
                            // PlanRemind.updateRemind together with this activity.
                            DayPlan dayPlan = new DayPlan();
                            dayPlan.setPlans(plans);
                            PlanRemind.updateRemind(dayPlan.getPlans(), CusContactImDetialActivity.this);
                        } else {
                            Toast.makeText(CusContactImDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    Toast.makeText(CusContactImDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new ContactPunlicAdapter over mData for the "crmFindMyContactFollowup" service
     * with this contact's id, and makes it the list's adapter, scroll listener and item-click
     * listener. The handler defined here is how fetched rows reach mData.
     */
    private void getFollow() {
        DbSynchronizeHandler handler = new DbSynchronizeHandler() {
            @Override
            public void synchronizeObject(JSONArray jsonArray) {
                try {
                    // Appends rather than replaces, so successive pages add to mData, then
                    // refreshes the empty-state check.
                    ArrayList<FollowUp> list = JsonAnalysis.getFollowUpList(jsonArray);
                    if (list != null) {
                        mData.addAll(list);
                    }
                    setView();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public JSONArray getLocalData(Activity activity, JSONObject params, int page, int pageSize) {
                // Returns an empty array, so no local rows come from this handler.
                return new JSONArray();
            }
        };
        // Clears the shared list before the new adapter is built so records from the previous load
        // are not kept.
        if (mData != null) {
            mData.clear();
        }
        JSONObject params = new JSONObject();
        JsonHelper.setString(params, "contactId", contact.getId().toString());
        adapter = new ContactPunlicAdapter(this, mData, mListView, handler,
                "crmFindMyContactFollowup", params, true);
        mListView.setAdapter(adapter);

        mListView.setOnScrollListener(adapter);
        mListView.setOnItemClickListener(adapter);
    }

    /**
     * Rebuilds the plan rows from scratch, skipping plans with an empty title. The divider is
     * hidden only for the last index, e.g. with three plans the rows at i = 0 and 1 show a line
     * and i = 2 does not.
     */
    private void setTopView() throws Exception {
        LinearLayout rootView = (LinearLayout) view.findViewById(R.id.lin_sorr);
        rootView.removeAllViews();
        for (int i = 0; i < plans.size(); i++) {
            if (!TextUtils.isEmpty(plans.get(i).getTitle())) {
                addPlanView(plans.get(i), String.valueOf(i + 1), rootView, i != plans.size() - 1);
            }

        }
    }

    /**
     * Inflates one plan row, fills its text and state, wires its tap to setlistViewItemClick and
     * appends it to rootView; showLine false hides the row's foot_line divider.
     */
    public void addPlanView(final Plan plan, String key, LinearLayout rootView, boolean showLine) throws Exception {
        LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.followup_plan_item, null);
        TextView coutent = (TextView) lin.findViewById(R.id.coutent);
        TextView state = (TextView) lin.findViewById(R.id.state);
        StringBuffer contentBuffer = new StringBuffer();
        //拼接计划内容
        //拼接开始时间
        contentBuffer.append("[计划");
        if (plan.getStartTime() != null) {
            contentBuffer.append("：").append(DateUtil.dateToString(plan.getStartTime(), "M月d日"));
        }
        contentBuffer.append("] ");
        //拼接主题
        contentBuffer.append(plan.getTitle());

        coutent.setText(contentBuffer.toString());

        StringBuffer bufferSatate = new StringBuffer();
        //拼接状态
        if (plan.getPlanState() != PlanState.NORMAL) {
            bufferSatate.append(plan.getPlanStateName());
        } else {
            if (plan.getCreateDate() != null) {
                bufferSatate.append(DateUtil.dateToString(plan.getCreateDate(), "M月d日"));
            }
            bufferSatate.append("(").append(plan.getPlanStateName()).append(")");
        }
        state.setText(bufferSatate.toString());
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setlistViewItemClick(plan);
            }
        });
        if (!showLine) {
            lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
        }
        rootView.addView(lin);
    }

    /**
     * The list is hidden only when there are no records and no plans; plans live in the list's
     * header, so the list must stay visible when only plans exist.
     */
    private void setView() {
        if (mData.size() == 0 && plans.size() == 0) {
            mListView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.no_data)).setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.no_data)).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a cancelled child screen triggers no
        // reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 1001 comes from the follow-up add screens and REF_VIEW from the plan create and
                // update screens; both reload plans, which in turn reloads records.
                case 1001:
                case REF_VIEW:
                    try {
                        getFollowupPlan();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets up the two bottom actions: lin1 adds a follow-up record for this contact, lin2 creates
     * a follow-up plan; both start screens for a result so onActivityResult can refresh.
     */
    private void initBottomView() {
        ((LinearLayout) findViewById(R.id.lin1)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt1)).setText(getResources().getString(R.string.add__contact_followup));
        ((ImageView) findViewById(R.id.img_1)).setImageResource(R.drawable.create_followup);
        ((ImageView) findViewById(R.id.img_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建拜访记录
                Intent intent = new Intent(CusContactImDetialActivity.this, FollowAddActivity.class);
                Bundle bundle = new Bundle();
                // Passes this contact as the only entry in "contactList": key is the contact id,
                // value is name or name(title), built as in initView.
                ArrayList<DropItem> dropItems = new ArrayList<DropItem>();
                DropItem dropItem = new DropItem();
                dropItem.key = contact.getId();
                StringBuffer buffer = new StringBuffer();
                buffer.append(contact.getName());
                if (!TextUtils.isEmpty(contact.getTitle())) {
                    buffer.append("(" + contact.getTitle() + ")");
                }
                dropItem.value = buffer.toString();
                dropItems.add(dropItem);
                bundle.putSerializable("contactList", dropItems);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1001);
            }
        });
        ((LinearLayout) findViewById(R.id.lin2)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt2)).setText(getResources().getString(R.string.appointment_next));
        ((ImageView) findViewById(R.id.img_2)).setImageResource(R.drawable.appointment_next);
        ((ImageView) findViewById(R.id.img_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建计划
                Intent intent = new Intent(CusContactImDetialActivity.this, CreateFollowupPlanActivity.class);
                // The contact id is sent as a string, e.g. id 42 becomes "42".
                intent.putExtra("work_plan", true);
                intent.putExtra("contactId", String.valueOf(contact.getId()));
                startActivityForResult(intent, REF_VIEW);
            }
        });
    }

    /**
     * Only a plan with an id and in NORMAL state opens the action dialog; taps on any other plan
     * do nothing. Each action first dismisses the dialog.
     */
    private void setlistViewItemClick(final Plan plan) {
        try {
            //点击列表item
            if (plan.getId() != null) {
                if (plan.getPlanState() == PlanState.NORMAL) {
                    //只有待执行状态下才允许出现下列弹出
                    final ChatLongClickDialog dialogView = new ChatLongClickDialog(this, R.style.Transparent);
                    dialogView.setCanceledOnTouchOutside(true);
                    dialogView.setTitle("处理事项");
                    dialogView.showD();
                    dialogView.lin1Click(getResources().getString(R.string.finish), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogView != null && dialogView.isShowing()) {
                                dialogView.dismiss();
                            }
                            // Finishing a plan first fetches the contact list, then opens the
                            // follow-up screen with this plan.
                            getContactList(plan);
                        }
                    });
                    dialogView.lin2Click(getResources().getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogView != null && dialogView.isShowing()) {
                                dialogView.dismiss();
                            }
                            // Cancelling posts the plan id to "cancelDailyPlanItem"; handPlan
                            // reloads the plans on success.
                            handPlan(plan, "cancelDailyPlanItem");
                        }
                    });

                    dialogView.lin3Click(getResources().getString(R.string.updated), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogView != null && dialogView.isShowing()) {
                                dialogView.dismiss();
                            }
                            Intent intent = new Intent(CusContactImDetialActivity.this, UpdatePlanActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Plan", plan);
                            intent.putExtras(bundle);
                            // Uses REF_VIEW so a successful update reloads the plans.
                            startActivityForResult(intent, REF_VIEW);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the contacts with "findCustomerContactByContactId" for this contact's id, turns each
     * into a DropItem, and opens WorkPlanFollowAddActivity with that list and the plan. A reply
     * that is unsuccessful or has no "messages" shows the load-failure toast and opens nothing.
     */
    private void getContactList(final Plan plan) {
        JSONObject jsonObject = new JSONObject();
        JsonHelper.setString(jsonObject, "contactId", String.valueOf(contact.getId()));

        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(CusContactImDetialActivity.this, "findCustomerContactByContactId", jsonObject, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    boolean success = ret.getBoolean("success");
                    if (success && ret.has("messages")) {
                        JSONArray jsonArray = ret.getJSONArray("messages");
                        String CustomerName;
                        // The customer suffix is "(customer name)" or empty, e.g. name "Ann" with
                        // customer "Acme" gives "Ann(Acme)", and with no customer just "Ann".
                        if (TextUtils.isEmpty(contact.getCustomerName())) {
                            CustomerName = "";
                        } else {
                            CustomerName = "(" + contact.getCustomerName() + ")";
                        }

                        ArrayList<DropItem> contactList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject o = jsonArray.getJSONObject(i);
                            DropItem dropItem = new DropItem();
                            // getLong throws JSONException when "id" is missing or not numeric;
                            // that ends the whole loop in the catch below, so no screen opens.
                            dropItem.key = o.getLong("id");
                            dropItem.value = o.getString("name") + CustomerName;
                            if (dropItem.key != null) {
                                contactList.add(dropItem);
                            }

                        }
                        Intent intent = new Intent(CusContactImDetialActivity.this, WorkPlanFollowAddActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("contactList", contactList);
                        intent.putExtras(bundle);
                        intent.putExtra("Plan", plan);
                        // Uses 1001, so a successful return reloads plans and records.
                        startActivityForResult(intent, 1001);
                    } else {
                        ToastUtil.showToast(CusContactImDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_load_fail));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtil.showToast(CusContactImDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_load_fail));
            }
        });
    }

    /**
     * Posts the plan id to the given service, passing plan.isWork() as the call's first argument.
     * On success it shows a toast and calls getFollowupPlan, so the plan rows redraw with the new
     * state; otherwise it shows the failure toast.
     */
    private void handPlan(final Plan plan, String url) {
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        JSONObject parms = new JSONObject();
        JsonHelper.setString(parms, "id", String.valueOf(plan.getId()));
        serviceInvokers.invoke(plan.isWork(), CusContactImDetialActivity.this, url, parms, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    boolean success = ret.getBoolean("success");
                    if (success) {
                        Toast.makeText(CusContactImDetialActivity.this, getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
                        getFollowupPlan();
                    } else {
                        Toast.makeText(CusContactImDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(CusContactImDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //删除
    private void removePlan(final Plan plan) {
        // Like the action dialog, confirmation appears only for a plan with an id and in NORMAL
        // state.
        try {
            if (plan.getId() != null) {
                if (plan.getPlanState() == PlanState.NORMAL) {
                    //只有待执行状态下才允许出现下列弹出
                    final CustomDialog d = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
                    d.setCanceledOnTouchOutside(true);
                    d.setTitle("删除提示");
                    // The prompt is "是否删除 " followed by the plan's title.
                    d.getTextTitle().setText(new StringBuffer().append("是否删除 ").append(plan.getTitle()));
                    // Called after setCanceledOnTouchOutside, so for a standard Dialog neither the
                    // back key nor an outside tap closes it, and only the two buttons can.
                    d.setCancelable(false);
                    d.showD();
                    d.getBtnSure().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (d != null && d.isShowing()) {
                                d.dismiss();
                            }
                            // Confirming posts the id to "deleteDailyPlanItem" through handPlan,
                            // which reloads the plans on success.
                            handPlan(plan, "deleteDailyPlanItem");
                        }
                    });

                    // Cancel only dismisses the dialog; the plan is left unchanged.
                    d.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (d != null && d.isShowing()) {
                                d.dismiss();

                            }

                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
