/*
 * Shows a swipeable fifteen-day window of daily plans, from seven days before today to seven days
 * after, and lets the user act on each plan. The activity builds the date list once, hands that
 * same list to an inner pager adapter, and opens on the middle page for today. Each page fetches
 * its day's plans and comments from the server when it is created, then fills a work section (only
 * when a company account is enabled) and a personal section. Finishing, cancelling or editing a
 * plan ends in a server call or a child activity whose result calls notifyDataSetChanged, which
 * rebuilds every page and so fetches again.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.departmentwork.CommentService;
import com.bradatro.oa.enums.PlanState;
import com.bradatro.oa.im.imactivity.WorkPlanFollowAddActivity;
import com.bradatro.oa.im.imconnectionservice.CompanyAccountMgr;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.DayPlan;
import com.bradatro.oa.model.DepartDailyPlan;
import com.bradatro.oa.model.DropItem;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.provider.PlanRemind;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ChatLongClickDialog;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanActivity extends BaseActivity implements IOaInterface {

    /**
     * Half-width of the date window: pages run from index 0 (today minus 7) to index 2 * DAYS = 14
     * (today plus 7), and pages at index DAYS or later get a create button.
     */
    public static final int DAYS = 7;
    /**
     * Built by initDate and shared by reference with PlanAdapter, so page index and date index are
     * the same everywhere.
     */
    private ArrayList<Date> listDate;
    private ViewPager pager;
    private PlanAdapter planAdapter;
    /**
     * Index of the selected page; initDate sets it to the middle page before the pager is shown.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the screen is only printed, so a layout or date error leaves
        // a partly set up activity rather than a crash.
        try {
            this.setContentView(R.layout.activity_plan);
            initView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the header's back and history buttons, then builds the date list and pager; initDate
     * must run before the adapter is created because the adapter reads the list size as its page
     * count.
     */
    private void initView() throws Exception {

        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.his_plan));
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlanActivity.this, PlanListActivity.class));
            }
        });

        // The list must exist before initDate fills it and before the adapter receives the same
        // reference.
        listDate = new ArrayList<Date>();
        initDate();
        pager = (ViewPager) findViewById(R.id.pager);
        planAdapter = new PlanAdapter(this, listDate);
        pager.setAdapter(planAdapter);
        // Opens on the middle page; with 15 dates this is index 7, today's page.
        pager.setCurrentItem(currentPage);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                try {
                    // The header title follows the selected page's date, using the same "M月d"
                    // format that initDate used for the first title.
                    currentPage = position;
                    ((TextView) findViewById(R.id.syrenia_topview_title)).setText(DateUtil.getTimeAndWeek(listDate.get(position).getTime(), "M月d"));
                    // Edge hints: page 0 is the oldest day and page DAYS * 2 = 14 is the last day
                    // in the window.
                    if (currentPage == 0) {
                        ToastUtil.showToast(PlanActivity.this, 0, getResources().getString(R.string.plan_star));
                    } else if (currentPage == DAYS * 2) {
                        ToastUtil.showToast(PlanActivity.this, 0, getResources().getString(R.string.plan_end));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Fills listDate with 2 * DAYS + 1 consecutive days centred on today and sets the header and
     * start page to the centre.
     */
    private void initDate() throws Exception {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Steps back DAYS + 1 = 8 days because the loop adds a day before storing each entry, so
        // the first stored date is today minus 7.
        calendar.add(Calendar.DATE, -(DAYS + 1));
        // Runs 15 times (i from 0 to 14); the dates run from today minus 7 to today plus 7, and
        // each keeps the current time of day.
        for (int i = 0; i <= DAYS * 2; i++) {
            calendar.add(Calendar.DATE, 1);
            listDate.add(calendar.getTime());
        }

        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(DateUtil.getTimeAndWeek(listDate.get(listDate.size() / 2).getTime(), "M月d"));
        // 15 / 2 = 7, the index holding today's date.
        currentPage = listDate.size() / 2;
    }

    /**
     * Builds one page per date; each page is inflated fresh, filled asynchronously from the
     * server, and discarded when the pager drops it.
     */
    private class PlanAdapter extends PagerAdapter {
        private ArrayList<Date> list;
        private LayoutInflater inflater;
        private Activity activity;
        /**
         * Count of pending getItemPosition calls that must still answer POSITION_NONE after the
         * last notifyDataSetChanged.
         */
        private int mChildCount = 0;

        private PlanAdapter(Activity activity, ArrayList<Date> list) {
            super();
            this.list = list;
            // Uses the enclosing activity's inflater, the same window the pages are shown in.
            inflater = getLayoutInflater();
            this.activity = activity;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, so the key returned by instantiateItem is
            // compared directly with the view.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page view, so removing it from the container is all the cleanup a
            // page needs.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new page view is inflated on every call; no page view is reused.
            View childView = inflater.inflate(R.layout.plan_item_listview, container, false);
            assert childView != null;

            // Starts the server fetch before the view is attached; the callback later fills views
            // found inside this page.
            laodData(position, childView);
            // Inserting at index 0 keeps insertion order out of the layout; the pager positions
            // pages itself.
            container.addView(childView, 0);
            return childView;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null saves no pager state, so pages after a restore are rebuilt and fetched
         * again rather than restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        private void removePlan(final Plan plan) {
            try {
                if (plan.getId() == null || plan.getPlanState() != PlanState.NORMAL) {
                    return;
                }
                final CustomDialog d = new CustomDialog(PlanActivity.this, R.layout.dialog_view, R.style.Transparent);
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


        /**
         * Sends one plan action to the server by operation name with the plan id as a string, then
         * reloads every page on success so its new state shows.
         */
        private void handPlan(Plan plan, String url) {
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            JSONObject parms = new JSONObject();
            JsonHelper.setString(parms, "id", String.valueOf(plan.getId()));
            // Follow-up plans (type 1) that are being finished also send their title as the
            // follow-up text; other actions send only the id.
            if (plan.getPlanType() == 1 && url.equals("finishFollowupPlanItem")) {
                JsonHelper.setString(parms, "followupContent", plan.getTitle());
            }
            // plan.isWork() is passed first so work and personal plans are handled through the
            // invoker flag chosen per plan.
            serviceInvokers.invoke(plan.isWork(), activity, url, parms, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject ret) {

                    try {

                        if (ret.getBoolean("success")) {
                            Toast.makeText(activity, getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
                            // Triggers the POSITION_NONE cycle below, which recreates all pages
                            // and refetches each day.
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    Toast.makeText(activity, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                }
            });

        }

        /**
         * Offers finish, cancel and edit for one plan; plans without an id or not in the NORMAL
         * state get no dialog at all.
         */
        private void setlistViewItemClick(final Plan plan) {
            try {
                // Completed or cancelled plans leave here, so they can never be acted on twice
                // from this screen.
                if (plan.getId() == null || plan.getPlanState() != PlanState.NORMAL) {
                    return;
                }
                final ChatLongClickDialog dialogView = new ChatLongClickDialog(activity, R.style.Transparent);
                dialogView.setCanceledOnTouchOutside(true);
                dialogView.setTitle("处理事项");
                dialogView.showD();
                dialogView.lin1Click(activity.getResources().getString(R.string.finish), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (dialogView != null && dialogView.isShowing()) {
                            dialogView.dismiss();
                        }
                        // Type 0 is a daily plan finished directly; any other type is a follow-up
                        // plan.
                        if (plan.getPlanType() == 0) {
                            handPlan(plan, "finishDailyPlanItem");
                        } else {
                            // Work follow-ups need a contact chosen first, so they go through
                            // getContactList instead of finishing straight away.
                            if (plan.isWork()) {
                                getContactList(plan);
                            } else {
                                handPlan(plan, "finishFollowupPlanItem");
                            }
                        }

                    }
                });
                dialogView.lin2Click(activity.getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (dialogView != null && dialogView.isShowing()) {
                            dialogView.dismiss();
                        }
                        // Cancel uses the same operation name for every plan type.
                        handPlan(plan, "cancelDailyPlanItem");

                    }
                });

                dialogView.lin3Click(activity.getResources().getString(R.string.updated), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (dialogView != null && dialogView.isShowing()) {
                            dialogView.dismiss();
                        }
                        Intent intent = new Intent(activity, UpdatePlanActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Plan", plan);
                        intent.putExtras(bundle);
                        // Request code 10 makes onActivityResult reload all pages when the edit
                        // screen returns RESULT_OK.
                        activity.startActivityForResult(intent, 10);

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Records the page count before the pager asks getItemPosition for each live page.
         */
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        // Forces every page to be recreated after notifyDataSetChanged
        @Override
        public int getItemPosition(Object object) {
            // Example: with 15 dates, mChildCount becomes 15, so the next 15 calls answer
            // POSITION_NONE, each page is destroyed and re-instantiated, and instantiateItem
            // refetches its day; later calls use the default answer again.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        /**
         * Loads the contacts for the plan's contactId, turns them into DropItems, and opens the
         * follow-up form with that list and the plan.
         */
        private void getContactList(final Plan plan) {
            JSONObject jsonObject = new JSONObject();
            JsonHelper.setString(jsonObject, "contactId", plan.getContactId());
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            serviceInvokers.invoke(activity, "findCustomerContactByContactId", jsonObject, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject ret) {
                    try {
                        boolean success = ret.getBoolean("success");
                        if (success && ret.has("messages")) {
                            JSONArray jsonArray = ret.getJSONArray("messages");
                            ArrayList<DropItem> contactList = new ArrayList<DropItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject o = jsonArray.getJSONObject(i);
                                DropItem dropItem = new DropItem();
                                // A contact with a null id is skipped, so the list holds only
                                // entries with a usable key.
                                dropItem.key = o.isNull("id") ? null : Long.valueOf(o.getLong("id"));
                                dropItem.value = o.getString("name");
                                if (dropItem.key != null) {
                                    contactList.add(dropItem);
                                }
                            }
                            Intent intent = new Intent(activity, WorkPlanFollowAddActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("contactList", contactList);
                            intent.putExtras(bundle);
                            intent.putExtra("Plan", plan);
                            // Request code 10, so a saved follow-up reloads all pages like the
                            // other plan actions.
                            startActivityForResult(intent, 10);
                        } else {
                            ToastUtil.showToast(activity, 0, getResources().getString(R.string.toast_load_fail));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    ToastUtil.showToast(activity, 0, getResources().getString(R.string.toast_load_fail));
                }
            });
        }


        /**
         * Fetches plans and comments for the page's date and fills the page; the spinner is shown
         * now and hidden when either callback runs.
         */
        private void laodData(final int pagePosition, View childView) {

            final TextView textView = (TextView) childView.findViewById(R.id.without_data);
            final ProgressBar progressBar = (ProgressBar) childView.findViewById(R.id.progress);
            final LinearLayout linSorrView = (LinearLayout) childView.findViewById(R.id.lin_sorr);

            progressBar.setVisibility(View.VISIBLE);
            JSONObject parms = new JSONObject();
            // Only the day part is sent, so the time of day kept in listDate does not matter to
            // the server query.
            JsonHelper.setString(parms, "date", DateUtil.dateToString(list.get(pagePosition), "yyyy-MM-dd"));
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            // The first argument is false and no loading text is given, unlike the plan actions
            // above.
            serviceInvokers.invoke(false, activity, "findDailyPlanItemsWithComments", parms, null, new SuccessCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject ret) {

                    try {
                        DayPlan dailyPlan = JsonAnalysis.getDailyPlan(ret);
                        ArrayList<Comment> comments = JsonAnalysis.getDailyPlanComments(ret);
                        // Reminders are refreshed from every fetched plan each time a page loads,
                        // before the views are built.
                        PlanRemind.updateRemind(dailyPlan.getPlans(), activity);
                        addSorrView(linSorrView, dailyPlan, pagePosition, comments);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when parsing or view building throws, so the spinner never
                        // stays on after a response.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    // If the failure has no message, e.getMessage() can be null, so it is passed
                    // through String.valueOf before logging.
                    Log.d("Rowan", String.valueOf(e.getMessage()));
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // The no-connection text is set only when the device has no connection; other
                    // failures leave the page empty apart from the hidden spinner.
                    if (!ServiceUtils.isConnected(activity)) {
                        textView.setText("没有连接到服务器");
                    }
                }
            });
        }


        /**
         * Appends a work-plan section, only when the company account is enabled, and then always a
         * personal-plan section to the page's root layout.
         */
        public void addSorrView(LinearLayout rootView, DayPlan dailyPlan, final int pagePosition, final ArrayList<Comment> comments) throws Exception {

            OaApplication app = (OaApplication) getApplication();
            // Without an enabled company account, work plans are not shown even if the server
            // returned some.
            if (app.getCompanyAccountMgr().isEnableCompanyAccount()) {
                final ArrayList<Plan> workPlanList = new ArrayList<Plan>();
                for (Plan item : dailyPlan.getPlans()) {
                    if (item.isWork()) {
                        workPlanList.add(item);
                    }
                }
                View planView;
                planView = activity.getLayoutInflater().inflate(R.layout.day_plan_view, null);
                ((TextView) planView.findViewById(R.id.name)).setText(getResources().getString(R.string.work_plan));
                setCreatePlanView(pagePosition, true, (Button) planView.findViewById(R.id.addWork));

                LinearLayout itemView = (LinearLayout) planView.findViewById(R.id.lin);
                if (workPlanList.size() == 0) {
                    ((TextView) planView.findViewById(R.id.absent)).setVisibility(View.VISIBLE);
                } else {
                    for (int i = 0; i < workPlanList.size(); i++) {
                        if (!TextUtils.isEmpty(workPlanList.get(i).getTitle())) {
                            // Numbers come from the position in the filtered list, so a plan with
                            // an empty title is skipped but still uses up its number; the divider
                            // is hidden only for the final position.
                            addPlanView(workPlanList.get(i), String.valueOf(i + 1), itemView, i != workPlanList.size() - 1);
                        }
                    }
                    // The comment area is set up only when the day has at least one work plan; an
                    // empty work section shows the absent text and no comments.
                    CommentService.newInstance(activity).setCommentView(activity, planView, comments);
                    TextView comment = (TextView) planView.findViewById(R.id.comment);
                    // The comment button appears only when the server returned at least one
                    // comment for the day.
                    if (comments != null && comments.size() != 0) {
                        comment.setVisibility(View.VISIBLE);
                        comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    CompanyAccountMgr accountMgr = ((OaApplication) activity.getApplication()).getCompanyAccountMgr();
                                    // Builds a department daily plan record from the current
                                    // company user, the page date and this day's work plans and
                                    // comments, then lets it open the comment screen.
                                    DepartDailyPlan item = new DepartDailyPlan();
                                    item.setCreateTime(list.get(pagePosition));
                                    item.setDepartment("");
                                    item.setCreateUsetId(accountMgr.getCompanyUserId());
                                    item.setCreateUserName(accountMgr.getCompanyUserName());
                                    item.setUserGlobalId(accountMgr.getCompanyAccountId());
                                    item.setDailyPlans(workPlanList);
                                    item.setDailyComments(comments);
                                    item.createCommetntActivity(activity);
                                } catch (Exception e) {
                                    LogUtil.print(e);
                                }
                            }
                        });
                    } else {
                        comment.setVisibility(View.GONE);
                    }
                }
                rootView.addView(planView);
            }

            // Personal plans are the rest of the day's plans, those for which isWork() is false.
            ArrayList<Plan> personalPlanList = new ArrayList<Plan>();
            for (Plan item : dailyPlan.getPlans()) {
                if (!item.isWork()) {
                    personalPlanList.add(item);
                }
            }

            View reportView;
            reportView = activity.getLayoutInflater().inflate(R.layout.day_plan_view, null);
            ((TextView) reportView.findViewById(R.id.name)).setText(getResources().getString(R.string.personal_plan));
            setCreatePlanView(pagePosition, false, (Button) reportView.findViewById(R.id.addWork));

            LinearLayout itemView2 = (LinearLayout) reportView.findViewById(R.id.lin);
            if (personalPlanList.size() == 0) {
                ((TextView) reportView.findViewById(R.id.absent)).setVisibility(View.VISIBLE);
            } else {
                // Numbering and divider rules match the work section above.
                for (int i = 0; i < personalPlanList.size(); i++) {
                    if (!TextUtils.isEmpty(personalPlanList.get(i).getTitle())) {
                        addPlanView(personalPlanList.get(i), String.valueOf(i + 1), itemView2, i != personalPlanList.size() - 1);
                    }
                }
            }

            rootView.addView(reportView);
        }

        /**
         * Inflates one plan row with its number, title, remind time and state line, and makes it
         * open the action dialog on click.
         */
        public void addPlanView(final Plan plan, String key, LinearLayout linearLayout, boolean showLine) throws Exception {
            LinearLayout lin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.day_plan_itemview, null);
            TextView index = (TextView) lin.findViewById(R.id.index);
            TextView coutent = (TextView) lin.findViewById(R.id.coutent);
            TextView state = (TextView) lin.findViewById(R.id.state);
            TextView remindTime = (TextView) lin.findViewById(R.id.remindtime);
            TextView createTime = (TextView) lin.findViewById(R.id.createTime);
            index.setText(key + " .");
            coutent.setText(plan.getTitle());
            StringBuffer bufferSatate = new StringBuffer();
            // A finished or cancelled plan hides the remind time and puts its state name into the
            // fallback state text.
            if (plan.getPlanState() != PlanState.NORMAL) {
                remindTime.setVisibility(View.GONE);
                bufferSatate.append(plan.getPlanStateName());
            } else {
                // A NORMAL plan shows the bell and remind time only when a remind date exists;
                // otherwise the row keeps its default remind view.
                if (plan.getRemindDate() != null) {

                    remindTime.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bell_min), null, null, null);
                    remindTime.setText("  " + DateUtil.dateToString(plan.getRemindDate(), "HH:mm"));
                }
            }
            // With a create date the state line reads like "3/05 14:30，<state name>"; without one
            // it falls back to the text built above, which is empty for a NORMAL plan.
            if (plan.getCreateDate() != null) {
                state.setText(DateUtil.dateToString(plan.getCreateDate(), "M/dd HH:mm") + "，" + plan.getPlanStateName());
                createTime.setVisibility(View.GONE);
            } else {
                state.setText(bufferSatate.toString());
                createTime.setVisibility(View.GONE);
            }
            lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setlistViewItemClick(plan);
                }
            });
            // The caller passes false for the last row so no divider follows it.
            if (!showLine) {
                lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
            }
            linearLayout.addView(lin);
        }

        /**
         * Shows a create button for the given page and section, wiring it to open the plan
         * creation screen for that day.
         */
        private void setCreatePlanView(final int position, final boolean work, Button create) throws Exception {

            // Pages 7 to 14 (today and the following days) allow creating plans; earlier pages
            // hide the button.
            if (position >= DAYS) {
                create.setVisibility(View.VISIBLE);
                create.setText(getResources().getString(R.string.create));
                create.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CreatePlanActivity.class);
                        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so the
                        // extra carries that day's start as milliseconds.
                        intent.putExtra("date", com.bradatro.oa.util.DateUtil.stringToDate(DateUtil.dateToString(listDate.get(position), "yyyy-MM-dd"), "yyyy-MM-dd").getTime());
                        intent.putExtra("work_plan", work);
                        // The creation screen title uses the "MM月dd" pattern, zero-padded unlike
                        // the pager title.
                        intent.putExtra("create_plan_title", DateUtil.getTimeAndWeek(listDate.get(position).getTime(), "MM月dd"));
                        startActivityForResult(intent, 10);

                    }
                });
            } else {
                create.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads all pages after a child screen reports success; results other than RESULT_OK are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 101:

                    // A returned comment reloads the pages only when it carries a non-empty refId.
                    if (intent.hasExtra("comment")) {
                        Comment comment = (Comment) intent.getSerializableExtra("comment");
                        if (comment != null && !TextUtils.isEmpty(comment.getRefId())) {
                            planAdapter.notifyDataSetChanged();
                        }
                    }

                    break;

                // Request code 10 is used by the create, edit and follow-up screens started from
                // this adapter.
                case 10:
                    planAdapter.notifyDataSetChanged();
                    break;
            }

            // The superclass is reached only on the RESULT_OK path.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
