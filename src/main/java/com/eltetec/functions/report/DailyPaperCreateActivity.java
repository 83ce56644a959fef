/*
 * Shows a swipeable page for each of 15 days centred on today, and lets the user add, edit and
 * delete daily work items and open comments, all through server calls. initDate fills listDate,
 * and that same list backs the pager adapter, so a page position and a list index always name the
 * same day; currentPage holds the selected position and is read by createDailyPaper. Each page
 * fetches its own items and comments when the ViewPager instantiates it. After a create, update,
 * delete or returned comment succeeds, the adapter's notifyDataSetChanged makes the pager drop and
 * rebuild its pages, and rebuilding is what re-fetches the data.
 */
package com.eltetec.functions.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.eltetec.client.UserInfo;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * 写日报
 */
public class DailyPaperCreateActivity extends BaseActivity {
    private ViewPager pager;
    /**
     * Holds 15 dates in day order; index 7 (DAYS) is today, lower indexes are past days and higher
     * ones future days.
     */
    private ArrayList<Date> listDate;
    /**
     * Starts at 0 but initDate sets it to 7 before the pager reads it, so the pager opens on
     * today.
     */
    private int currentPage = 0; // 当前页
    /**
     * Used both as the index of today in listDate and as the cutoff above which a page counts as a
     * future day.
     */
    public static final int DAYS = 7;// 一周
    private DailyPaperPagerAdapter dailyPaperPagerAdapter;
    /**
     * Shared edit dialog used by item edits; its text is also cleared after a create or update
     * finishes.
     */
    private EditInputDialog dialogView;
    private EditText inputEditText;
    /**
     * Input bar for new items; onPageSelected hides it on future days.
     */
    private RelativeLayout createBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any setup exception is only printed. If initView throws, initDialogView never runs and
        // dialogView stays null, so createDailyPaper then does nothing.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_daily_paper_create);
            initView();
            initDialogView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initDialogView() {
        // Built after initView, so the listeners that use this dialog are set up before it exists;
        // they only read it later, on clicks and responses.
        dialogView = new EditInputDialog(this, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
    }

    private void initView() throws Exception {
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
                // 点击进入历史日报界面
                startActivity(new Intent(DailyPaperCreateActivity.this, HisDailyPaperActivity.class));
            }
        });
        inputEditText = (EditText) findViewById(R.id.input);
        // Only warns about length and never trims the text.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast fires after every edit while the text is 200 or more characters long,
                // so typing two more characters past 200 shows it twice.
                if (s.toString().length() >= 200) {
                    ToastUtil.showToast(DailyPaperCreateActivity.this, "最多只能输入200个字符");
                }
            }
        });
        // Kept in a field because onPageSelected toggles its visibility on every page change.
        createBar = (RelativeLayout) findViewById(R.id.inputBar);
        // 写日报的初始时间
        listDate = new ArrayList<Date>();
        // 初始化日报日期，今天前后各7天
        initDate();
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter gets the same list object, not a copy, so it and this activity agree on
        // which date each position means.
        dailyPaperPagerAdapter = new DailyPaperPagerAdapter(this, listDate);
        pager.setAdapter(dailyPaperPagerAdapter);
        // currentPage is 7 at this point, so the first page shown is today.
        pager.setCurrentItem(currentPage);  //设置显示当前页
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Stored first so a later send posts the item under the day now on screen.
                    currentPage = position;
                    ((TextView) findViewById(R.id.syrenia_topview_title)).setText(
                            DateUtil.getTimeAndWeek(listDate.get(position).getTime(), "M月d"));
                    // Positions 0 and 14 are the first and last of the 15 pages, so these toasts
                    // mark the two ends of the window.
                    if (currentPage == 0) {
                        ToastUtil.showToast(DailyPaperCreateActivity.this,
                                0, getResources().getString(R.string.dailypaper_star));
                    } else if (currentPage == 14) {
                        ToastUtil.showToast(DailyPaperCreateActivity.this,
                                0, getResources().getString(R.string.dailypaper_end));
                    }
                    // Positions 8 to 14 are future days, so the bar is hidden there; today (7) and
                    // earlier days keep it.
                    if (currentPage > DAYS) {
                        createBar.setVisibility(View.GONE);
                    } else {
                        createBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        ((Button) findViewById(R.id.send_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDailyPaper(); // 创建日事项
            }
        });
    }

    /**
     * Posts the text in the bottom input as a new item for the selected day. Nothing happens while
     * dialogView is null, even though the text comes from inputEditText and not from the dialog.
     */
    private void createDailyPaper() {
        if (dialogView != null) {
            String count = inputEditText.getText().toString();
            // Empty input shows a prompt and sends nothing.
            if (TextUtils.isEmpty(count)) {
                ToastUtil.showToast(DailyPaperCreateActivity.this, 0, getResources().getString(R.string.input_count));
                return;
            }
            JSONObject parms = new JSONObject();
            JsonUtil.setString(parms, "name", count);
            // The date comes from the selected page: on page 7 it is today, on page 3 it is four
            // days ago.
            JsonUtil.setString(parms, "createDate", DateUtil.dateToString(listDate.get(currentPage)));
            Invoke invoke = new Invoke(DailyPaperCreateActivity.this);
            invoke.getEntCommandCall().jsonInvoke(CmdUrl.addDailyWorkItem, parms, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        // Success needs a true success flag and also a messages key; update and
                        // delete check only the flag.
                        if (ret.has("success") && ret.getBoolean("success") && ret.has("messages")) {
                            // Refreshing the adapter rebuilds the pages, which fetches the day's
                            // list again with the new item.
                            dailyPaperPagerAdapter.notifyDataSetChanged(); // 刷新数据
                            ToastUtil.showToast(DailyPaperCreateActivity.this, 0,
                                    getResources().getString(R.string.success_create_dailypaper));
                        } else {
                            ToastUtil.showToast(DailyPaperCreateActivity.this, 0,
                                    getResources().getString(R.string.fail_create_dailypaper));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(DailyPaperCreateActivity.this, 0,
                                getResources().getString(R.string.fail_create_dailypaper));
                    } finally {
                        // Runs after success, failure or a parse error, so the dialog is closed
                        // and the input cleared in every case.
                        if (dialogView != null && dialogView.isShowing()) {
                            dialogView.getEditCount().setText("");
                            dialogView.dismiss();
                        }
                        ((EditText) findViewById(R.id.input)).setText("");
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    // A network failure also closes the dialog, but the bottom input keeps its
                    // text so the user can send it again.
                    if (dialogView != null && dialogView.isShowing()) {
                        dialogView.getEditCount().setText("");
                        dialogView.dismiss();
                    }
                    ToastUtil.showToast(DailyPaperCreateActivity.this,
                            0, getResources().getString(R.string.fail_create_dailypaper));
                }
            });
        }
    }


    /**
     * Builds the 15 page dates. The calendar first goes back 8 days and then moves forward one day
     * before each add, so the first entry is today minus 7 and the last is today plus 7.
     */
    private void initDate() throws Exception {
        // 默认展现今天
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);  //把当前时间赋给日历
        calendar.add(calendar.DATE, -8); //先退到8天前，循环中逐日加1
        //把日期添加到list中
        for (int i = 0; i <= DAYS * 2; i++) {
            calendar.add(calendar.DATE, 1);
            listDate.add(calendar.getTime());  //共15天，今天居中
        }
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(
                DateUtil.getTimeAndWeek(listDate.get(listDate.size() / 2).getTime(), "M月d"));
        // The pager later uses this value for its starting page.
        currentPage = listDate.size() / 2;
    }

    /**
     * Makes one page per date in listDate. Each page loads its own data when the pager
     * instantiates it, and data changes are applied by rebuilding pages rather than editing them
     * in place.
     */
    private class DailyPaperPagerAdapter extends PagerAdapter {
        private ArrayList<Date> list;
        private LayoutInflater inflater;
        private Activity activity;
        /**
         * Counts how many more getItemPosition calls should report POSITION_NONE after a refresh.
         */
        private int mChildCount = 0;

        private DailyPaperPagerAdapter(Activity activity, ArrayList<Date> list) {
            this.list = list;
            inflater = getLayoutInflater();
            this.activity = activity;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself (see instantiateItem), so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, then added at index 0 below; the view is returned as the
            // page key.
            View childView = inflater.inflate(R.layout.daily_paper_item_listview, view, false); //daily_paper_item_listview展示日报的每一页
            assert childView != null;
            // Loading starts as soon as the page is created, so pages the pager builds ahead of
            // time fetch before they are shown.
            laodData(list.get(position), childView, position);
            view.addView(childView, 0);  //添加子视图，可以让父视图知道把它所添加的子视图放在哪个位置
            return childView;
        }

        /**
         * 加载数据
         */
        private void laodData(final Date date, final View childView, final int position) {
            // Sets up one day's page: an empty list with a comment footer, click handlers for edit
            // and delete, then a server fetch that fills the list or shows a no-data message.
            final RelativeLayout relativeLayout = (RelativeLayout) childView.findViewById(R.id.without_data_rel);//without_data_rel:现实没数据时页面
            final TextView textView = (TextView) childView.findViewById(R.id.without_data);// 没有数据
            final ProgressBar progressBar = (ProgressBar) childView.findViewById(R.id.progress); //进度条
            final ListView listView = (ListView) childView.findViewById(R.id.listView);
            // A fresh footer is inflated for each page, so each day shows its own comments.
            final LinearLayout commentLin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.comment_bot, null);
            commentLin.setBackgroundColor(Color.WHITE);
            // The footer is not selectable, so item click positions stay within the data list.
            listView.addFooterView(commentLin, null, false);
            // Starts empty and is filled only when the fetch succeeds; the click handlers read
            // from it by position.
            final ArrayList<DailyPaper> data = new ArrayList<DailyPaper>();
            final MyAdapter myAdapter = new MyAdapter(activity, data);
            listView.setAdapter(myAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Opens the shared dialog filled with the item's text and the cursor at the
                    // end.
                    dialogView.setTitle("修改日事项");
                    dialogView.getEditCount().setText(data.get(position).getContent());
                    dialogView.getEditCount().setSelection(data.get(position).getContent().length());
                    dialogView.showD();
                    // The confirm listener is replaced each time the dialog opens, so it always
                    // updates the item that was last tapped.
                    dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateDailyPaper(data.get(position)); //修改日事项
                        }
                    });
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    // A new confirm dialog is built for each long press and cannot be cancelled
                    // with the back key.
                    final CustomDialog d = new CustomDialog(DailyPaperCreateActivity.this, R.layout.dialog_view, R.style.Transparent);
                    d.setCanceledOnTouchOutside(true);
                    d.setTitle("删除提示");
                    d.getTextTitle().setText(new StringBuffer().append("是否删除 ").append(data.get(position).getContent()));
                    d.setCancelable(false);
                    d.showD();
                    d.getBtnSure().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The confirm dialog is closed before the delete request, so
                            // deleteDailyPaper has no dialog to manage.
                            if (d != null && d.isShowing()) {
                                d.dismiss();
                            }
                            deleteDailyPaper(data.get(position));  //删除日事项
                        }
                    });
                    d.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (d != null && d.isShowing()) {
                                d.dismiss();
                            }
                        }
                    });
                    // Returning true consumes the long press, so the normal item click does not
                    // also fire.
                    return true;
                }
            });
            // Shown until the fetch ends; both callbacks hide it.
            progressBar.setVisibility(View.VISIBLE);
            JSONObject parms = new JSONObject();
            // The day is sent as yyyy-MM-dd, unlike createDailyPaper, which uses dateToString's
            // one-argument form.
            JsonUtil.setString(parms, "date", DateUtil.dateToString(date, "yyyy-MM-dd"));
            Invoke invoke = new Invoke(activity, null);
            invoke.getEntCommandCall().jsonInvoke(CmdUrl.getDailyWorkWithComments, parms,
                    new SuccessCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject ret) {
                            try {
                                final ArrayList<DailyPaper> tempList = JsonUtil.getDailyPaper(ret);
                                final ArrayList<Comment> comments = JsonUtil.getDailyPaperComments(ret);
                                // An empty result shows a message instead of the list, and its
                                // wording depends on whether the page is a future day.
                                if (tempList.size() == 0) {
                                    // Positions above 7 are after today, so the message says items
                                    // can't be written yet.
                                    if (position > DAYS) {
                                        textView.setText("还没有到" + DateUtil.getTimeAndWeek(date.getTime(), "M月d") + "，不能写日报");
                                    } else {
                                        textView.setText(DateUtil.getTimeAndWeek(date.getTime(), "M月d") + "还没有写日报");
                                    }
                                    relativeLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // Items are appended to the list the adapter already holds,
                                    // then the adapter is told to redraw.
                                    data.addAll(tempList);
                                    CommentService.newInstance(activity).setCommentView(activity, commentLin, comments);
                                    TextView comment = (TextView) commentLin.findViewById(R.id.comment);
                                    // The comment entry shows only when at least one comment came
                                    // back; a null or empty list hides it.
                                    if (comments != null && comments.size() != 0) {
                                        comment.setVisibility(View.VISIBLE);
                                        comment.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // The comment screen gets the day's items and
                                                    // comments along with the current user's identity;
                                                    // any error while opening it is ignored.
                                                    UserInfo userInfo = application.getUserPreference().getUserInfo();
                                                    DepartDailyPaper item = new DepartDailyPaper();
                                                    item.setCreateTime(date);
                                                    item.setDepartment("");
                                                    item.setCreateUsetId(userInfo.getCompanyUserId());
                                                    item.setCreateUserName(userInfo.getCompanyUserName());
                                                    item.setUserGlobalId(userInfo.getCompanyAccountId());
                                                    item.setDailyPapers(tempList);
                                                    item.setDailyComments(comments);
                                                    item.createCommetntActivity(activity); //打开评论界面
                                                } catch (Exception e) {
                                                    // 打开评论失败时忽略
                                                }
                                            }
                                        });
                                    } else {
                                        comment.setVisibility(View.GONE);  //没有评论时隐藏
                                    }
                                    // Needed because data was changed in place after the adapter
                                    // was set.
                                    myAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs on success or on a parsing exception, so the spinner never
                                // stays on after a response.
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
                            // The no-server message is shown only when the IM service reports no
                            // connection; other failures just hide the spinner.
                            if (!application.getImService().isConnected()) {
                                relativeLayout.setVisibility(View.VISIBLE);
                                textView.setText("没有连接到服务器");
                            }
                        }
                    });
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches the key returned by instantiateItem, which is the view itself.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so pages are rebuilt and fetched again after a restore.
            return null;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sets the counter to the page count (15) before the base call, which asks
            // getItemPosition about each page the pager holds.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // While the counter is above zero each call returns POSITION_NONE and lowers it by
            // one, making the pager destroy that page and instantiate it again with a fresh fetch.
            // With 3 pages held, one refresh uses 3 of the 15.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        /**
         * 更新日事项
         *
         * @param dailyPaper
         */
        private void updateDailyPaper(final DailyPaper dailyPaper) {
            // Sends the dialog's current text as the new content of the item; empty text shows a
            // prompt and keeps the dialog open.
            if (dialogView != null) {
                String count = dialogView.getEditCount().getText().toString();
                if (TextUtils.isEmpty(count)) {
                    ToastUtil.showToast(activity, 0, getResources().getString(R.string.input_count));
                    return;
                }
                JSONObject parms = new JSONObject();
                // The item is found by its id only; the day is not sent.
                JsonUtil.setLong(parms, "id", dailyPaper.getId());
                JsonUtil.setString(parms, "name", count);
                Invoke invoke = new Invoke(activity);
                invoke.getEntCommandCall().jsonInvoke(CmdUrl.updateDailyWorkItem, parms, new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            if (ret.has("success") && ret.getBoolean("success")) {
                                // A refresh rebuilds the pages so the edited text comes back from
                                // the server.
                                dailyPaperPagerAdapter.notifyDataSetChanged(); // 刷新数据
                                ToastUtil.showToast(DailyPaperCreateActivity.this, 0,
                                        getResources().getString(R.string.success_update_dailypaper));
                            } else {
                                ToastUtil.showToast(DailyPaperCreateActivity.this, 0,
                                        getResources().getString(R.string.fail_update_dailypaper));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(DailyPaperCreateActivity.this, 0,
                                    getResources().getString(R.string.fail_update_dailypaper));
                        } finally {
                            // The dialog is closed and cleared after success, a server-reported
                            // failure or a parse error.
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
                        ToastUtil.showToast(DailyPaperCreateActivity.this, 0,
                                getResources().getString(R.string.fail_update_dailypaper));
                    }
                });
            }
        }

        /**
         * 删除日事项
         *
         * @param dailyPaper
         */
        private void deleteDailyPaper(final DailyPaper dailyPaper) {
            // Deletes by id. It has no dialog of its own to close, since the confirm dialog is
            // closed before this call.
            JSONObject parms = new JSONObject();
            JsonUtil.setLong(parms, "id", dailyPaper.getId());
            Invoke invoke = new Invoke(activity);
            invoke.getEntCommandCall().jsonInvoke(CmdUrl.deleteDailyWorkItem, parms, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        if (ret.has("success") && ret.getBoolean("success")) {
                            // A refresh rebuilds the pages, so the deleted item disappears once
                            // the fetch returns.
                            dailyPaperPagerAdapter.notifyDataSetChanged(); // 刷新数据
                            ToastUtil.showToast(DailyPaperCreateActivity.this, 0,
                                    getResources().getString(R.string.success_del_dailypaper));
                        } else {
                            ToastUtil.showToast(DailyPaperCreateActivity.this, 0,
                                    getResources().getString(R.string.fail_del_dailypaper));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(DailyPaperCreateActivity.this, 0,
                                getResources().getString(R.string.fail_del_dailypaper));
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    ToastUtil.showToast(DailyPaperCreateActivity.this, 0,
                            getResources().getString(R.string.fail_del_dailypaper));
                }
            });
        }

        /**
         * Shows one day's items in order; it reads the page's shared data list, which the fetch
         * callback fills later.
         */
        class MyAdapter extends BaseAdapter {
            private LayoutInflater mInflater;
            private ArrayList<DailyPaper> data;

            public MyAdapter(Activity activity, ArrayList<DailyPaper> data) {
                mInflater = LayoutInflater.from(activity);
                this.data = data;
            }

            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public DailyPaper getItem(int i) {
                return data.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The row position doubles as the id.
                return i;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup viewGroup) {
                DailyPaper item = data.get(position);
                ViewHold hold;
                // New rows get a holder stored in the tag, and recycled rows reuse it, so the
                // lookups run once per row view.
                if (convertView == null) {
                    hold = new ViewHold();
                    convertView = mInflater.inflate(R.layout.daily_paper_listview_item, null);
                    convertView.setBackgroundColor(Color.WHITE);//daily_paper_listview_item为每个日事项展示样式
                    hold.txtCount = (TextView) convertView.findViewById(R.id.count); //日事项
                    hold.index = (TextView) convertView.findViewById(R.id.index); //日事项的索引编号
                    hold.createTime = (TextView) convertView.findViewById(R.id.create_time); //创建时间
                    convertView.setTag(hold);
                } else {
                    hold = (ViewHold) convertView.getTag();
                }
                // Numbers rows from 1, so the first item shows as 1.
                hold.index.setText(String.valueOf(position + 1) + ".");
                // Full-width spaces are appended after the content text.
                hold.txtCount.setText(item.getContent() + "　　　");
                // Items without a create time hide the time field, so a recycled row can't show
                // another item's time.
                if (item.getCreateTime() != null) {
                    hold.createTime.setText(DateUtil.dateToString(item.getCreateTime(), "M/dd HH:mm"));  //设置事项创建时间格式
                    hold.createTime.setVisibility(View.VISIBLE);
                } else {
                    hold.createTime.setVisibility(View.GONE);
                }
                return convertView;
            }
        }

        class ViewHold {
            TextView index;
            TextView txtCount;
            TextView createTime;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results are handled, and only in that branch is the superclass called.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Only request code 101 with a comment extra triggers a refresh, and only if the
                // comment's refId is not empty.
                if (requestCode == 101 && intent.hasExtra("comment")) {
                    Comment comment = (Comment) intent.getSerializableExtra("comment");
                    if (comment != null && !TextUtils.isEmpty(comment.getRefId())) {
                        // Rebuilding the pages fetches the comments again, so the new comment
                        // shows in the footer.
                        dailyPaperPagerAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
