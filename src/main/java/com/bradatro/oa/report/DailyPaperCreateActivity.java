/*
 * Shows fifteen days as swipeable pages, from seven days before today to seven days after, where
 * the user lists, adds, edits and deletes their daily work items. initDate fills the date list and
 * picks the middle page, which is today, as the start page. Each page fetches its own day's items
 * and comments from the server when the pager builds it. Adding uses the bottom input bar and the
 * selected page's date, editing uses one shared input dialog, and deleting uses a confirmation
 * dialog. Each change calls a named remote service, and on success the pager adapter's
 * notifyDataSetChanged forces held pages to be rebuilt and fetched again.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.departmentwork.CommentService;
import com.bradatro.oa.im.imconnectionservice.CompanyAccountMgr;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.DailyPaper;
import com.bradatro.oa.model.DepartDailyPaper;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * The activity owns the date list and the selected page index. The pager adapter reads both, and
 * so does the add request.
 */
public class DailyPaperCreateActivity extends BaseActivity {

    public static final int DAYS =7;

    private ViewPager pager;

    private DailyPaperPagerAdapter dailyPaperPagerAdapter;

    /**
     * Index into listDate of the page now shown. initDate sets it to the middle index (7), and
     * onPageSelected keeps it current. createDailyPaper uses it to choose the date sent with a new
     * item.
     */
    private int currentPage=0;

    /**
     * Fifteen consecutive dates, filled by initDate, with today at index 7. Pages above index 7
     * are future days.
     */
    private ArrayList<Date> listDate;

    /**
     * One edit dialog shared by every page. Each item click re-points its confirm button at the
     * tapped item, so it always edits the item tapped last. createDailyPaper does nothing while
     * this is null.
     */
    private EditInputDialog dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the screen is only printed, so the activity stays open with
        // whatever views were set up before the failure.
        try {
            setContentView(R.layout.activity_daily_paper_create);
            // initView runs first because it fills listDate and sets currentPage before the pager
            // adapter reads them.
            initView();
            initDialogView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initDialogView() {
        // Created once and reused for every edit; tapping outside it cancels the edit without
        // sending anything.
        dialogView = new EditInputDialog(this, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
    }

    /**
     * Bar holding the new-item input and send button. onPageSelected hides it on future days so
     * items can only be added for today or earlier.
     */
    private RelativeLayout createBar;

    private void initView() throws Exception{
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.history_paper));

        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DailyPaperCreateActivity.this, HisDailyPaperActivity.class));
            }
        });

        createBar=(RelativeLayout)findViewById(R.id.inputBar);

        //构造数据
        listDate = new ArrayList<Date>();

        // Must run before the adapter is built, since the adapter keeps a reference to listDate
        // and counts its entries as pages.
        initDate();

        pager = (ViewPager) findViewById(R.id.pager);

        dailyPaperPagerAdapter = new DailyPaperPagerAdapter(DailyPaperCreateActivity.this, listDate);

        pager.setAdapter(dailyPaperPagerAdapter);

        // currentPage is 7 here after initDate, so the pager opens on today rather than on the
        // oldest day.
        pager.setCurrentItem(currentPage);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                try {
                    // Kept in step with the pager so that a later send uses the date of the page
                    // now shown.
                    currentPage=position;
                    ((TextView) findViewById(R.id.syrenia_topview_title)).setText(DateUtil.getTimeAndWeek(listDate.get(position).getTime(), "M月d"));

                    // Index 0 is the oldest day and index 14 the newest, so these toasts mark both
                    // ends of the range.
                    if(currentPage==0){
                        ToastUtil.showToast(DailyPaperCreateActivity.this,  Toast.LENGTH_SHORT,  getResources().getString(R.string.dailypaper_star));
                    }
                    else  if(currentPage==14)
                    {
                        ToastUtil.showToast(DailyPaperCreateActivity.this,  Toast.LENGTH_SHORT,  getResources().getString(R.string.dailypaper_end));
                    }

                    // Index 7 is today, so any index from 8 to 14 is a future day and hides the
                    // input bar. Example: swiping from index 7 to 8 hides it, and swiping back to
                    // 7 shows it again.
                    if(currentPage>7){
                        createBar.setVisibility(View.GONE);
                    }
                    else{
                        createBar.setVisibility(View.VISIBLE);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        ((Button) findViewById(R.id.send_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDailyPaper();
            }
        });

    }

    private void createDailyPaper() {
        if (dialogView != null) {
            // The text comes from the input bar on the screen, not from the shared dialog. The
            // dialog only gates whether anything is sent.
            final String count = ((EditText)findViewById(R.id.input)).getText().toString();
            if (TextUtils.isEmpty(count)) {
                ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.input_count));
            } else {
                JSONObject parms = new JSONObject();
                JsonHelper.setString(parms, "name", count);
                // The item is filed under the date of the selected page, not under today. Sending
                // from index 5 files it two days back.
                JsonHelper.setString(parms, "createDate", DateUtil.dateToString(listDate.get(currentPage)));
                ServiceInvokers serviceInvokers = new ServiceInvokers();
                serviceInvokers.invoke(this, "addDailyWorkItem",
                        parms,
                        getResources().getString(R.string.loading),
                        new SuccessCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject ret) {
                                try {
                                    // A reply counts as success only when success is true and a
                                    // messages key is present. Any other reply shows the failure
                                    // toast.
                                    if (ret.has("success") && ret.getBoolean("success") && ret.has("messages")) {
                                        // Forces the held pages to be rebuilt, which makes the
                                        // current page fetch its list again and show the new item.
                                        dailyPaperPagerAdapter.notifyDataSetChanged();
                                        ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.success_create_dailypaper));
                                    } else {
                                        ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_create_dailypaper));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_create_dailypaper));
                                } finally {
                                    if (dialogView != null && dialogView.isShowing()) {
                                        dialogView.getEditCount().setText("");
                                        dialogView.dismiss();
                                    }
                                    ((EditText)findViewById(R.id.input)).setText("");
                                }
                            }
                        }, new FailureCallback() {
                            @Override
                            public void onFailure(Throwable e) {
                                // On a transport failure the input bar text is kept, so the user
                                // can send it again. Only the dialog is reset.
                                if (dialogView != null && dialogView.isShowing()) {
                                    dialogView.getEditCount().setText("");
                                    dialogView.dismiss();
                                }
                                ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_create_dailypaper));
                            }
                        });
            }
        }

    }


    private void initDate() throws Exception {
        Date date=new Date();

        GregorianCalendar gc = new GregorianCalendar();

        gc.setTime(date);

        // Going back eight days first lets the loop step forward before every add. The first entry
        // is therefore today minus seven and the fifteenth is today plus seven.
        gc.add(GregorianCalendar.DAY_OF_MONTH, -8);

        // Runs fifteen times (i from 0 to 14). That makes fifteen pages, and the middle one is
        // index 15 / 2 = 7.
        for (int i = 0; i <= 14; i++) {

            gc.add(GregorianCalendar.DAY_OF_MONTH, 1);

            listDate.add(gc.getTime());
        }

        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(DateUtil.getTimeAndWeek(listDate.get(listDate.size()/2).getTime(), "M月d"));

        // listDate.size() / 2 is 7, the index of today, and onCreate later opens the pager on this
        // page.
        currentPage=listDate.size()/2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Request 101 returns the comment written on another screen. A comment with a
                // non-empty reference id means something changed, so the pages are rebuilt and
                // fetch their comments again.
                if (requestCode == 101 && intent.hasExtra("comment")) {
                    Comment comment = (Comment) intent.getSerializableExtra("comment");
                    if (comment != null && !TextUtils.isEmpty(comment.getRefId())) {
                        dailyPaperPagerAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Builds one page per date in listDate. Each page loads its own items and comments, and each
     * holds its own list adapter.
     */
    private class DailyPaperPagerAdapter extends PagerAdapter {

        private ArrayList<Date> list;

        private LayoutInflater inflater;

        private Activity activity;

        private DailyPaperPagerAdapter(Activity activity, ArrayList<Date> list) {
            // Shares the activity's date list rather than a copy, so the page count is listDate's
            // size.
            this.list = list;
            this.inflater = getLayoutInflater();
            this.activity = activity;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, so removing it from
            // the container releases the page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // A fresh page view is inflated every time, so rebuilding a page always starts empty
            // and calls the server again.
            View childView = inflater.inflate(R.layout.daily_paper_item_listview, view, false);

            assert childView != null;

            // The page index is passed along because laodData uses it to tell future days (index
            // above 7) from past ones.
            laodData(list.get(position), childView, position);

            view.addView(childView, 0);

            // The view doubles as the key object, and isViewFromObject relies on that.
            return childView;
        }

        /**
         * Wires one page: list, comment footer, edit-on-tap and delete-on-long-press handlers,
         * then an asynchronous fetch of that date's items. The list starts empty and is filled
         * only when the fetch succeeds.
         */
        private void laodData(final Date date, final View childView, final int position) {
            final RelativeLayout relativeLayout = (RelativeLayout) childView.findViewById(R.id.without_data_rel);
            final TextView textView = (TextView) childView.findViewById(R.id.without_data);
            final ProgressBar progressBar = (ProgressBar) childView.findViewById(R.id.progress);

            final ListView listView = (ListView) childView.findViewById(R.id.listView);

            // The comment footer is added before setAdapter, as older ListView versions require.
            // It is not selectable, so taps on it never reach the item click handler.
            final LinearLayout commentLin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.comment_bot, null);
            commentLin.setBackgroundColor(Color.WHITE);
            listView.addFooterView(commentLin, null, false);

            // This list is shared with MyAdapter and both handlers, so the fetch callback's addAll
            // is what the list shows after notifyDataSetChanged.
            final ArrayList<DailyPaper> data = new ArrayList<DailyPaper>();

            final MyAdapter myAdapter = new MyAdapter(activity, data);
            listView.setAdapter(myAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // This position is the tapped row in the list, not the page index of the enclosing
                // method.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    //弹框修改日事项

                    dialogView.setTitle("修改日事项");
                    dialogView.getEditCount().setText(data.get(position).getContent());
                    dialogView.getEditCount().setSelection(data.get(position).getContent().length());
                    dialogView.showD();
                    // Replaces any listener left from an earlier tap, so only the item tapped now
                    // is sent to updateDailyPaper.
                    dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            updateDailyPaper(data.get(position));
                        }
                    });

                }
            });


            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {//长按弹框删除日事项
                    final CustomDialog d = new CustomDialog(DailyPaperCreateActivity.this, R.layout.dialog_view, R.style.Transparent);
                    d.setCanceledOnTouchOutside(true);
                    d.setTitle("删除提示");
                    d.getTextTitle().setText(new StringBuffer().append("是否删除 ").append(data.get(position).getContent()));
                    // Back presses cannot dismiss the confirmation, but a touch outside it still
                    // can, as set two lines above.
                    d.setCancelable(false);
                    d.showD();
                    d.getBtnSure().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmation is closed before the delete request starts, so only
                            // the request's own loading text stays on screen.
                            if (d != null && d.isShowing()) {
                                d.dismiss();
                            }
                            deleteDailyPaper(data.get(position));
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
                    // Returning true consumes the long press, so the ordinary tap handler does not
                    // also open the edit dialog.
                    return true;
                }
            });


            // The inline progress bar stands in for a loading dialog, because this call passes
            // null as its loading text.
            progressBar.setVisibility(View.VISIBLE);

            final JSONObject parms = new JSONObject();
            // The date goes out as yyyy-MM-dd. Every page sends its own date, so the pages fetch
            // independently.
            JsonHelper.setString(parms, "date", DateUtil.dateToString(date, "yyyy-MM-dd"));
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            serviceInvokers.invoke(activity, "getDailyWorkWithComments",
                    parms,
                    null,
                    new SuccessCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject ret) {
                            try {
                                final ArrayList<DailyPaper> tempList = JsonAnalysis.getDailyPaper(ret);
                                final ArrayList<Comment> comments = JsonAnalysis.getDailyPaperComments(ret);
                                // An empty reply shows the placeholder text instead of the list.
                                // Which message appears depends on the page index: above 7 means a
                                // future day.
                                if (tempList.size() == 0) {
                                    if(position>7){
                                        textView.setText("还没有到" + DateUtil.getTimeAndWeek(date.getTime(), "M月d")+"，不能写日报");
                                    }
                                    else {
                                        textView.setText(DateUtil.getTimeAndWeek(date.getTime(), "M月d") + "还没有写日报");
                                    }
                                    relativeLayout.setVisibility(View.VISIBLE);
                                } else {

                                    // Items are appended to the list the adapter shows. A page
                                    // rebuilt after a change starts with a new empty list, so
                                    // items are not shown twice.
                                    data.addAll(tempList);
                                    CommentService.newInstance(activity).setCommentView(activity, commentLin, comments);
                                    TextView comment = (TextView) commentLin.findViewById(R.id.comment);
                                    // The link to open the comment screen is shown only when the
                                    // day already has comments.
                                    if( comments==null||comments.size()==0){
                                        comment.setVisibility(View.GONE);
                                    }else {

                                        comment.setVisibility(View.VISIBLE);
                                        comment.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    // Builds a record of the current user's own day from
                                                    // the fetched items and comments, then hands it to
                                                    // the comment screen. Any error is only logged, so
                                                    // the tap then does nothing.
                                                    CompanyAccountMgr companyAccountMgr = ((OaApplication) activity.getApplication()).getCompanyAccountMgr();
                                                    DepartDailyPaper departDailyPaper = new DepartDailyPaper();
                                                    departDailyPaper.setCreateTime(date);
                                                    departDailyPaper.setDepartment("");
                                                    departDailyPaper.setCreateUsetId(companyAccountMgr.getCompanyUserId());
                                                    departDailyPaper.setCreateUserName(companyAccountMgr.getCompanyUserName());
                                                    departDailyPaper.setUserGlobalId(companyAccountMgr.getCompanyAccountId());
                                                    departDailyPaper.setDailyPapers(tempList);
                                                    departDailyPaper.setDailyComments(comments);
                                                    departDailyPaper.createCommetntActivity(activity);
                                                } catch (Exception e) {
                                                    LogUtil.print(e);
                                                }
                                            }
                                        });
                                    }

                                    myAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {

                                // Hidden in finally so the spinner stops even when parsing the
                                // reply throws.
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, new FailureCallback() {
                        @Override
                        public void onFailure(Throwable e) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // The no-connection text is shown only when the device reports no
                            // connection. Other failures just leave the page empty.
                            if(!ServiceUtils.isConnected(activity)){
                                relativeLayout.setVisibility(View.VISIBLE);
                                textView.setText("没有连接到服务器");
                            }
                        }
                    });
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null keeps no state for the pager to restore. Rebuilt pages always fetch their
         * data again.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Number of coming getItemPosition calls that should report POSITION_NONE.
         * notifyDataSetChanged resets it to the page count (15).
         */
        private int mChildCount = 0;

        @Override
        public void notifyDataSetChanged() {
            // Setting the counter before calling super ensures the pager's getItemPosition calls
            // during this change all see the full count.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // While the counter is positive, each held page reports POSITION_NONE. ViewPager then
            // destroys it and calls instantiateItem again, so its data is fetched anew. Example:
            // with three pages held, all three are rebuilt and the counter falls from 15 to 12.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }

            // When the counter reaches zero, the superclass default is used and pages are left in
            // place.
            return super.getItemPosition(object);
        }

        /**
         * Sends the shared dialog's current text as the new content of the given item, keyed by
         * its id. An empty text only shows a toast and leaves the dialog open.
         */
        private void updateDailyPaper(final DailyPaper dailyPaper) {

            if (dialogView != null) {
                final String count = dialogView.getEditCount().getText().toString();
                if (TextUtils.isEmpty(count)) {
                    ToastUtil.showToast(activity, Toast.LENGTH_SHORT, getResources().getString(R.string.input_count));
                } else {
                    JSONObject parms = new JSONObject();
                    JsonHelper.setLong(parms, "id", dailyPaper.getId());
                    JsonHelper.setString(parms, "name", count);
                    ServiceInvokers serviceInvokers = new ServiceInvokers();
                    serviceInvokers.invoke(activity, "updateDailyWorkItem",
                            parms,
                            DailyPaperCreateActivity.this.getResources().getString(R.string.loading),
                            new SuccessCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject ret) {
                                    try {
                                        // Unlike adding, success here needs only success set to
                                        // true. No messages key is required.
                                        if (ret.has("success") && ret.getBoolean("success")) {
                                            dailyPaperPagerAdapter.notifyDataSetChanged();
                                            ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.success_update_dailypaper));
                                        } else {
                                            ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_update_dailypaper));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_update_dailypaper));
                                    } finally {
                                        // The dialog is cleared and closed after every reply,
                                        // successful or not. A new edit therefore never shows
                                        // stale text.
                                        if (dialogView != null && dialogView.isShowing()) {
                                            dialogView.getEditCount().setText("");
                                            dialogView.dismiss();
                                        }
                                    }
                                }
                            }, new FailureCallback() {
                                @Override
                                public void onFailure(Throwable e) {
                                    if (dialogView != null && dialogView.isShowing()) {
                                        dialogView.getEditCount().setText("");
                                        dialogView.dismiss();
                                    }
                                    ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_update_dailypaper));
                                }
                            });
                }
            }
        }

        /**
         * Deletes by id with no local removal. The item leaves the screen only through the rebuild
         * that follows a successful reply.
         */
        private void deleteDailyPaper(final DailyPaper dailyPaper) {

            JSONObject parms = new JSONObject();
            JsonHelper.setLong(parms, "id", dailyPaper.getId());
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            serviceInvokers.invoke(activity, "deleteDailyWorkItem",
                    parms,
                    DailyPaperCreateActivity.this.getResources().getString(R.string.loading),
                    new SuccessCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject ret) {
                            try {
                                if (ret.has("success") && ret.getBoolean("success")) {
                                    // The rebuild refetches the page, so the deleted item
                                    // disappears from the list and the numbering closes up.
                                    dailyPaperPagerAdapter.notifyDataSetChanged();
                                    ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.success_del_dailypaper));
                                } else {
                                    ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_del_dailypaper));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_del_dailypaper));
                            }
                        }
                    }, new FailureCallback() {
                        @Override
                        public void onFailure(Throwable e) {

                            ToastUtil.showToast(DailyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_del_dailypaper));
                        }
                    });
        }


        /**
         * Caches one row's views so a recycled row skips the findViewById lookups.
         */
        class ViewHold {
            TextView txtCount;
            TextView index;
            TextView createTime;
        }

        /**
         * Lists one day's items in the order the server sent them. Numbering is by position, so it
         * shifts after any delete and rebuild.
         */
        class MyAdapter extends BaseAdapter {
            private LayoutInflater mInflater;
            private ArrayList<DailyPaper> data;

            public MyAdapter(Activity activity, ArrayList<DailyPaper> data) {
                this.mInflater = LayoutInflater.from(activity);
                this.data = data;
            }

            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public DailyPaper getItem(int position) {
                return data.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Uses the row position as the id, so ids do not follow an item across a refresh.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DailyPaper item = data.get(position);
                ViewHold viewHold = null;

                // A new row is inflated only when the list has none to recycle. Otherwise the
                // cached holder is reused.
                if (convertView == null) {
                    viewHold = new ViewHold();
                    convertView = mInflater.inflate(R.layout.daily_paper_listview_item, null);
                    convertView.setBackgroundColor(Color.WHITE);
                    viewHold.txtCount = (TextView) convertView.findViewById(R.id.count);
                    viewHold.index = (TextView) convertView.findViewById(R.id.index);
                    viewHold.createTime = (TextView) convertView.findViewById(R.id.create_time);
                    convertView.setTag(viewHold);
                } else {
                    viewHold = (ViewHold) convertView.getTag();
                }
                // Numbers are 1-based: the first item shows as "1.".
                viewHold.index.setText(String.valueOf(position + 1) + ".");
                // Trailing wide spaces are added to the content as padding.
                viewHold.txtCount.setText(item.getContent() + "　　　");
                // The time is shown only when the item has one. The view is hidden otherwise, so a
                // recycled row never keeps another item's time.
                if (item.getCreateTime() != null) {
                    viewHold.createTime.setText(DateUtil.dateToString(item.getCreateTime(), "M/dd HH:mm"));
                    viewHold.createTime.setVisibility(View.VISIBLE);
                } else {
                    viewHold.createTime.setVisibility(View.GONE);
                }
                return convertView;
            }

        }
    }

}
