/*
 * Shows one day's work items as an expandable list, lets the user move between days by fling or
 * date picker, and carries the day's plan through submit, self-evaluation and completion service
 * calls. nowCount holds the day offset from today; loadData fetches that day, sort splits its
 * items into the parallel listTag and listItem groups, and initView builds a fresh list page with
 * header texts and footer buttons, which the callbacks push into the flipper at index 0. Button
 * labels set in updateFooterView and addBottonBtnView decide what each click does, because the
 * click handlers compare the label text to string resources. Broadcasts from other screens either
 * merge a returned item into the page locally or trigger a reload. Most actions collapse the
 * groups first, then call the service and reload or rebuild on success.
 */
package com.bradatro.oa.calendaractivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.decarta.calendar.DateWidgetDayCellT;
import com.decarta.calendar.DateWidgetT;
import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.ui.DefaultBindObject;
import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.MyDailycalendarStater;
import com.bradatro.oa.model.ReportItem;
import com.bradatro.oa.provider.MyCalendar;
import com.bradatro.oa.provider.MyDailyCalendar;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.JsonAnalysis;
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

public class MyCalendarActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener, GestureDetector.OnGestureListener,IOaInterface {
	/**
	 * These strings serve as broadcast actions, as intent extra keys, or, for two of them, as
	 * both; onReceive reads extras by the same strings, so renaming one changes the action and the
	 * key it is read from together.
	 */
	public static final String MYCALENDAEUPDATEACTUVUTY_ACTIVITY_RESULT_MYCALENDAR = "myCalendar";
	public static final String MYCALENDAEUPDATEACTUVUTY_ACTIVITY_RESULT_MYDAILYCALENDAR = "mydailyCalendar";
	public static final String ACTIVITY_RESULT_SUPPLY_MYCALENDAR = "supplymycalendar";
	public static final String ACTIVITY_RESULT_SUPPLY_DAILY_MYCALENDAR = "dailysupplymycalendar";
	public static final  String ACTIVITY_RESULT_PLAN_UPDATE = "plan_update";
	public static final  String ACTIVITY_RESULT_EVALUATE_UPDATE = "evaluate_update";
    /**
     * Day offset of the shown page from today: 0 is today, -1 yesterday, 1 tomorrow.
     * getCurrentDate, loadData and addBottonBtnView add it to today's date, and updateFooterView
     * and updateView choose labels by its sign.
     */
    private int nowCount = 0;
    private boolean receiverRegistered = false;
    /**
     * Each branch collapses the groups before the lists change, so flags in isOpen don't stay set
     * for rebuilt groups.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without an action throws on the next line and is dropped silently by
                // the catch below.
                String action = intent.getAction();
                if (action.equals(MYCALENDAEUPDATEACTUVUTY_ACTIVITY_RESULT_MYCALENDAR)) {
                    closeGroupView();
                	// Item and day state travel in two separate extras; initDateAndView accepts
                	// either of them being null.
                	MyCalendar myCalendar = (MyCalendar) intent.getSerializableExtra(MYCALENDAEUPDATEACTUVUTY_ACTIVITY_RESULT_MYCALENDAR);
                	MyDailycalendarStater myDailyCalendarstate = (MyDailycalendarStater) intent.getSerializableExtra(MYCALENDAEUPDATEACTUVUTY_ACTIVITY_RESULT_MYDAILYCALENDAR);
                	initDateAndView(myCalendar,myDailyCalendarstate);
                }
                if (action.equals(ACTIVITY_RESULT_SUPPLY_DAILY_MYCALENDAR)) {
                    closeGroupView();
                	// Here the item comes from the extra keyed by this action's own name and the
                	// day state from the extra keyed by ACTIVITY_RESULT_SUPPLY_MYCALENDAR.
                	MyCalendar myCalendar = (MyCalendar) intent.getSerializableExtra(ACTIVITY_RESULT_SUPPLY_DAILY_MYCALENDAR);
                	MyDailycalendarStater myDailyCalendarstate = (MyDailycalendarStater) intent.getSerializableExtra(ACTIVITY_RESULT_SUPPLY_MYCALENDAR);
                	initDateAndView(myCalendar,myDailyCalendarstate);
                }
                if (action.equals(ACTIVITY_RESULT_PLAN_UPDATE)) {
                	closeGroupView();
                	// Plan and evaluate updates carry no data in this handler, so the whole day is
                	// fetched again from the service.
                	loadCompanyItems();
                }
                if (action.equals(ACTIVITY_RESULT_EVALUATE_UPDATE)) {
                	closeGroupView();
                	loadCompanyItems();
                }
            } catch (Exception e) {
            }
        }

    };

	/**
	 * Replaced by initView and closeGroupView whenever the lists are swapped, since an adapter
	 * keeps the list objects it was built with.
	 */
	private MycalendarAdapter mycalendarAdapter;
    private ExpandableListView mListView;

    /**
     * listItem and listTag are parallel: group i shows listTag[i] = {id, subject, stateName} in
     * its header and the items of listItem[i] as children. Every group holds at least one item,
     * which getGroupView, initDateAndView, accomplishEvaluate and delCalendar rely on when they
     * read get(0).
     */
    private ArrayList<ArrayList<MyCalendar>> listItem;
    private ArrayList<String[]> listTag;
    /**
     * One expanded flag per group, sized by sort and kept in step by the expand and collapse
     * listeners; getGroupView reads it to choose the arrow image.
     */
    private boolean isOpen[];
    /**
     * Static, so dispatchTouchEvent feeds the detector assigned by the most recently created
     * instance.
     */
    public static GestureDetector detector;
    private ViewFlipper flipper;
    /**
     * The page most recently built by initView; the load and submit callbacks insert it into the
     * flipper at index 0.
     */
    private View view;
    /**
     * Both buttons live in viewBtn, which onCreate inflates once and every rebuilt list reuses as
     * its footer, so their labels persist between pages until updateFooterView sets them again.
     */
    private Button btnAddBtn;
    private Button btnSelfBtn;
    private TextView showDate;
    private TextView showStateName;
    private TextView showIsLateSubmit;
    private TextView showTypeName;

    private Animation rightIn;
    private Animation leftIn;
    private View viewBtn;
    private ImageView btnChoiceDate;
    //晚提交输入框
    private AlertDialog alertDialogTestSub;
    //完成自评
    private AlertDialog accomplishDialog;
    /**
     * Last reason typed into the late-submit dialog, read when OK is pressed.
     */
    private String testSubmitLate;
    /**
     * Day-level state and type for the shown page. Each successful load or SubmitWork replaces it,
     * and initDateAndView updates it in place; it starts empty in onCreate.
     */
    private MyDailyCalendar myDailyCalendar;

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker is prefilled with the time stored under "time" in the "cand_time"
            // preferences, or with now when that value is 0 or absent.
            final DateWidgetT d = new DateWidgetT(MyCalendarActivity.this);
            SharedPreferences s = getSharedPreferences("cand_time", Context.MODE_PRIVATE);
            Long tt = s.getLong("time", 0);
            if (tt == 0) {
                Date da = new Date();
                d.setCalSelected(da);
            } else {
                Date da = new Date(tt);
                d.setCalSelected(da);
            }

            d.setOnItemClick(new DateWidgetDayCellT.OnItemClick() {
                @Override
                public void OnClick(DateWidgetDayCellT item) {
                    Date da = item.getDate().getTime();
                    d.dismiss();
                    // The lists are emptied before the offset changes, so nothing from the old day
                    // stays in them while the new day loads.
                    initListData();
                    nowCount = 0;
                    // Both dates are cut to day precision before the comparison, so the time of
                    // day doesn't count; the result becomes the new offset from today.
                    int t = DateUtil.dateDiff(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), new SimpleDateFormat("yyyy-MM-dd").format(da), "yyyy-MM-dd");
                    nowCount = t;
                    closeGroupView();
                    loadCompanyItems();
                }
            });

            d.show();

        }

    };

    /**
     * Single entry point for reloading the current day, so nowCount must already hold the wanted
     * offset when it is called.
     */
    protected void loadCompanyItems() {
        loadData(nowCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("follows", "FinishConfirmed".equals("FinishConfirmed") + "=====");
        setContentView(R.layout.activity_mycalendar);
        // The footer with the two page buttons is inflated once here and handed to each new list
        // through addBottomBtn.
        viewBtn = this.getLayoutInflater().inflate(R.layout.addbottombtn, null);
        btnAddBtn = (Button) viewBtn.findViewById(R.id.addbottom_bott1);
        btnSelfBtn = (Button) viewBtn.findViewById(R.id.addbottom_bott2);
        rightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        leftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        flipper = (ViewFlipper) findViewById(R.id.activity_mycalendar_viewFlipper1);
        btnChoiceDate = (ImageView) findViewById(R.id.imageViewMycalendar);
        btnChoiceDate.setOnClickListener(click);
        Button btnrefresh = (Button) findViewById(R.id.activity_mycalendar_add);
        btnrefresh.setOnClickListener(new mycalendarAddImp());
        // Feeds onFling below through dispatchTouchEvent.
        detector = new GestureDetector(this);
        showDate = (TextView) findViewById(R.id.acitivity_showw_mycalendar_date);
        showStateName = (TextView) findViewById(R.id.acitivity_showw_state_name);
        showIsLateSubmit = (TextView) findViewById(R.id.acitivity_showw_islateSunmit);
        showTypeName = (TextView) findViewById(R.id.acitivity_showw_type_name);
        flipper.setFlipInterval(1000);
        myDailyCalendar = new MyDailyCalendar();
        listItem = new ArrayList<ArrayList<MyCalendar>>();
        listTag = new ArrayList<String[]>();
        // No data exists yet, so this first initView sets the header and footer for an empty list;
        // loadCompanyItems then fetches the day and builds the page that goes into the flipper.
        initView();
        loadCompanyItems();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(MYCALENDAEUPDATEACTUVUTY_ACTIVITY_RESULT_MYCALENDAR);
    	filter.addAction(ACTIVITY_RESULT_SUPPLY_DAILY_MYCALENDAR);
    	filter.addAction(ACTIVITY_RESULT_PLAN_UPDATE);
    	filter.addAction(ACTIVITY_RESULT_EVALUATE_UPDATE);
    	// Registered on the first resume only and unregistered only on destroy, so pairing this with
    	// onPause would change when refreshes arrive.
    	if (!receiverRegistered) {
    		registerReceiver(receiver, filter);
    		receiverRegistered = true;
    	}
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Matches the single registration made on the first onResume.
    	unregisterReceiver(receiver);
    	Log.d("syrenia_log", "MyCalendarActivity onDestroy");
    }
    
    /**
     * Merges an item sent back by another screen into the shown day without calling the service.
     * The day state is copied only when all four of its text fields are non-empty, so partial
     * state leaves the current day as it is. For example, with groups led by ids 3 and 7 and a
     * returned item with id 7, the rebuilt list is [7 (returned), 3]; a returned item with a null
     * id gives [returned, 3, 7]. A null item leaves the list and page untouched.
     */
    private void initDateAndView(MyCalendar myCalendar,MyDailycalendarStater myDailyCalendarstate){
    	try {
    		if (myDailyCalendarstate != null
					&& !TextUtils.isEmpty(myDailyCalendarstate.getStateName())
					&& !TextUtils.isEmpty(myDailyCalendarstate.getTypeName())
					&& !TextUtils.isEmpty(myDailyCalendarstate.getType())
					&& !TextUtils.isEmpty(myDailyCalendarstate.getState())) {
				myDailyCalendar.setState(myDailyCalendarstate.getState());
				myDailyCalendar.setStateName(myDailyCalendarstate.getStateName());
				myDailyCalendar.setType(myDailyCalendarstate.getType());
				myDailyCalendar.setTypeName(myDailyCalendarstate.getTypeName());
				myDailyCalendar.setSubmissionLate(myDailyCalendarstate.getSubmissionLate());
			}
			if (myCalendar != null) {
				// The new item goes first, followed by the first item of every current group whose
				// id differs from it. Any further items in a group are dropped from the rebuilt list.
				ArrayList<MyCalendar> itList = new ArrayList<MyCalendar>();
				itList.add(myCalendar);
				for (ArrayList<MyCalendar> list : listItem) {
					if (myCalendar.getId() == null || !myCalendar.getId().equals(list.get(0).getId())) {
						itList.add(list.get(0));
					}
				}
				// initListData swaps in fresh lists and sort refills them from itList; initView
				// then binds a new adapter to them.
				initListData();
				sort(itList);

				initView();
				flipper.addView(view, 0,
						new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
				flipper.setDisplayedChild(0);
			}
		} catch (Exception e) {
		}
    }
    
    /**
     * 初始化listTag和listItem
     */
    private void initListData() {
        // The clears empty the old lists, which the current adapter still holds, so the shown list
        // goes empty at once; the new lists are seen by no adapter until closeGroupView or
        // initView creates one.
        listItem.clear();
        listTag.clear();
        listItem = new ArrayList<ArrayList<MyCalendar>>();
        listTag = new ArrayList<String[]>();
    }

    /**
     * Returns the shown day as yyyy-MM-dd, today plus nowCount days; with nowCount -2 it is the
     * day before yesterday. This is the "date" sent by the submit, late-check and remove calls,
     * and it is null only if formatting throws.
     */
    public String getCurrentDate() {
        String currentDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DATE, nowCount);
            currentDate = sdf.format(c.getTime());
        } catch (Exception e) {

        }
        return currentDate;
    }

    /**
     * k is the day offset, and callers pass nowCount. The lists are emptied before the request, so
     * the shown adapter displays nothing while the request is pending.
     */
    private void loadData(final int k) {
        initListData();
        
        // Only the first element of the helper's result is sent, as the date of the requested day.
        String da = DateUtil.getAddDaysDate("yyyy-MM-dd", new Date(), k)[0];
        JSONObject params = JsonAnalysis.toJsonObject("date", da);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this,"getDailyPlan", params, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				Log.d("Feee", ret.toString());
				// The parsed day replaces myDailyCalendar whole, so its state and type drive the
				// footer and header that initView builds next.
				myDailyCalendar = JsonAnalysis.getMyDailyCalendar(ret);
				ArrayList<MyCalendar> itList = myDailyCalendar.getMyClaendarList();
				// An empty day still gets a page of its own; only the toast marks it.
				if (itList.size() == 0) {
					Toast.makeText(MyCalendarActivity.this, "无行事历", Toast.LENGTH_SHORT).show();
				}
				sort(itList);
				initView();
				// Each new page goes in at index 0 and is shown at once; pages from earlier loads
				// stay behind it until onFling empties the flipper.
				flipper.addView(view, 0, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				flipper.setDisplayedChild(0);
			}
                          
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable throwable) {
				Log.d("Error", throwable.toString());
				Toast.makeText(MyCalendarActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
					// On failure a page is still built, from the lists emptied at the start, so
					// the previous day's items don't stay on screen.
					initView();
				flipper.addView(view, 0, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				flipper.setDisplayedChild(0);
			}
		});
    }


    /**
     * 排列数据，
     * @param itList
     */
    protected void sort(ArrayList<MyCalendar> itList) {
        try {
            for (MyCalendar itemSu : itList) {
                // Empty strings are the defaults, so the header shows a blank subject or state
                // instead of the text "null".
                String arrIt[] = {"", "", ""};
                Long id = itemSu.getId();
                String subject = itemSu.getSubject();
                String stateName = itemSu.getStateName();
                // A null id leaves the tag id as "", while String.valueOf on a null id gives
                // "null", so such a tag is matched to its own item by position below.
                if (id != null) {
                    arrIt[0] = String.valueOf(id);
                }
                if (!TextUtils.isEmpty(subject)) {
                    arrIt[1] = subject;
                }
                if (!TextUtils.isEmpty(stateName)) {
                    arrIt[2] = stateName;
                }
                listTag.add(arrIt);
            }
            // Resized to the group count on every call, which also clears all expanded flags.
            isOpen = null;
            isOpen = new boolean[listTag.size()];

            // Each tag collects every item whose id string equals the tag id. Items with ids 5, 5
            // and null give tags "5", "5" and "": groups 0 and 1 each hold both items with id 5,
            // and group 2 holds only the third item through the position match. A tag's own item
            // always matches, so no group is empty.
            for (int i = 0; i < listTag.size(); i++) {
                ArrayList<MyCalendar> itemI = new ArrayList<MyCalendar>();
                for (int j = 0; j < itList.size(); j++) {
                    String arr[] = listTag.get(i);
                    String tagId = arr[0];
                    String itemId = String.valueOf(itList.get(j).getId());
                    if (tagId.equals(itemId) || (i == j && itList.get(j).getId() == null)) {
                        itemI.add(itList.get(j));
                    }
                }
                listItem.add(itemI);
            }
        } catch (Exception e) {
        }

    }

    /**
     * 收缩
     */
    private void closeGroupView() {
        // isOpen is null until sort has run once, and until then the list keeps its current
        // adapter.
        if (isOpen != null) {
            for (int i = 0; i < isOpen.length; i++) {
                isOpen[i] = false;
            }
            // A new adapter over the current fields also picks up lists swapped in by
            // initListData, which the old adapter doesn't see.
            mycalendarAdapter = new MycalendarAdapter(MyCalendarActivity.this, listItem, listTag);
            mListView.setAdapter(mycalendarAdapter);
        }
    }

    /**
     * 页面初始化
     */
    private void initView() {

        // Each call inflates a new page with a new list view, so the group listeners and the
        // footer are attached again here.
        view = LayoutInflater.from(this).inflate(R.layout.activity_show_follow_bg, null);
        mListView = (ExpandableListView) view.findViewById(R.id.activity_show_follow_listview);
        mListView.setOnGroupCollapseListener(onGroupCollapseListener);
        mListView.setOnGroupExpandListener(onGroupExpandListener);
        mListView.setGroupIndicator(null);

        // Sets the footer labels that addBottonBtnView reads later to hide the buttons on routine
        // items.
        updateFooterView();
        
        String nowTime[] = DateUtil.getAddDaysDate("MM月dd日", new Date(), nowCount);
        // The header joins both parts of the date helper's result around the fixed title text.
        showDate.setText( nowTime[0] + "行事历" + nowTime[1]);
        mycalendarAdapter = new MycalendarAdapter(MyCalendarActivity.this, listItem, listTag);
        mListView.setAdapter(mycalendarAdapter);


        updateView();
    }



    /**
     * Gives the shared footer buttons their labels and new click handlers, then returns the shared
     * footer view. The handlers read the label at click time and compare it to string resources,
     * so the label chosen here decides the action, and a label matching no branch makes the click
     * do nothing.
     */
    private View addBottomBtn(String textadd, String textself) {
        btnAddBtn.setText(textadd);
        btnSelfBtn.setText(textself);
        btnAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnAddBtn.getText().equals(getResources().getString(R.string.mycalendar_add1))) {
                    Intent intent = new Intent(MyCalendarActivity.this, MyCalendaeAddActivity.class);
                    DefaultBindObject bo = new DefaultBindObject();
                    // New items start with a planned workload of 60, and the target screen also
                    // receives the day offset.
                    bo.setAttribute("plannedTimeUsed", 60L);
                    intent.putExtra("binding_object_extra", bo);
                    intent.putExtra("nowCount", nowCount);
                    startActivity(intent);
                } else if (btnAddBtn.getText().equals(getResources().getString(R.string.mycalendar_add2))) {
                    Intent intent = new Intent(MyCalendarActivity.this, MyCalenderSupplyActivity.class);
                    intent.putExtra("nowCount", nowCount);
                    startActivity(intent);
                }
            }
        });


        btnSelfBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // load1 checks lateness before submitting, load2 asks for a reason and summary,
                // and load3 checks self-evaluation before completion.
                if (btnSelfBtn.getText().equals(getResources().getString(R.string.mycalendar_load1))) {
                    checkSubmit();
                } else if (btnSelfBtn.getText().equals(getResources().getString(R.string.mycalendar_load2))) {
                    addSubmitReason(2);
                } else if (btnSelfBtn.getText().equals(getResources().getString(R.string.mycalendar_load3))) {
                	accomplishEvaluate();
                }
            }
        });

        return viewBtn;
    }

    protected void accomplishEvaluate() {
    	// Only the first item of each group is checked. With groups led by states SelfScored and
    	// InProgress, a toast names the second item's subject and no dialog opens; with no groups
    	// the dialog opens directly.
    	for (ArrayList<MyCalendar> list : listItem) {
			MyCalendar cal = list.get(0);
			if(!cal.getState().equals("SelfScored")){
				String title = cal.getSubject();
	        	Toast.makeText(this, "["+title+"] 没有自评", Toast.LENGTH_LONG).show();
				return;
			}
		}
    	accomplishDialog();
    }
    
    /**
     *
     * 添加完成说明输入框
     */
    public void accomplishDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            this.getLayoutInflater();
            View view = LayoutInflater.from(this).inflate(R.layout.mycalendaractivity_checksub_dialog, null);
            final EditText editTextRemark = (EditText) view.findViewById(R.id.checksub_editText2);
            // The late-reason field keeps whatever visibility the layout gives it.
            editTextRemark.setVisibility(View.VISIBLE);
            builder.setView(view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    accomplish(editTextRemark.getText().toString());
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }).create();
            accomplishDialog = builder.show();
            accomplishDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
        }
    }

    /**
     *
     * 添加晚提交原因输入框
     */
    public void addSubmitReason(final int flag) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提 示");
            this.getLayoutInflater();
            View view = LayoutInflater.from(this).inflate(R.layout.mycalendaractivity_checksub_dialog, null);
            final EditText editTextLateSub = (EditText) view.findViewById(R.id.checksub_editText1);
            final EditText editTextRemark = (EditText) view.findViewById(R.id.checksub_editText2);
            if (flag == 1) {
                editTextLateSub.setVisibility(View.VISIBLE);
                editTextRemark.setVisibility(View.GONE);
            } else if (flag == 2) {
                editTextLateSub.setVisibility(View.VISIBLE);
                editTextRemark.setVisibility(View.VISIBLE);
            }
            builder.setView(view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    testSubmitLate = editTextLateSub.getText().toString();
                    switch (flag) {
                        case 1:
                            if (TextUtils.isEmpty(testSubmitLate)) {
                                Toast.makeText(MyCalendarActivity.this, "请输入晚提交原因", Toast.LENGTH_SHORT).show();
                            } else {
                                loadSubmitPlan(testSubmitLate);
                            }
                            break;
                        case 2:
                            if (TextUtils.isEmpty(testSubmitLate)) {
                                Toast.makeText(MyCalendarActivity.this, "请输入晚提交原因", Toast.LENGTH_SHORT).show();
                            } else {
                                SubmitWork(testSubmitLate, editTextRemark.getText().toString());
                            }
                            break;
                        default:
                            break;
                    }

                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }).create();
            alertDialogTestSub = builder.show();
            alertDialogTestSub.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
        }
    }

    /**
     * Submits the day's plan with no reason, and checkSubmit calls it when the day is on time. On
     * success the groups are collapsed and the day reloaded, so the new state drives the footer;
     * on failure the page stays as it is.
     */
    public void loadSubmitPlan() {
        JSONObject params = JsonAnalysis.toJsonObject("date", getCurrentDate());
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this,"submitDailyPlan", params, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				Log.d("returns", ret.toString());
				ToastUtil.showToast(MyCalendarActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_loaddata_success));
				closeGroupView();
				loadCompanyItems();
			}
                	},new FailureCallback() {
			@Override
			public void onFailure(Throwable throwable) {
				Log.d("Error", throwable.toString());
				ToastUtil.showToast(MyCalendarActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_loaddata_fail));
			}

        });
    }
    
    /**
     * Same submitDailyPlan call as the method above, with the late reason added; the refresh on
     * success is the same.
     */
    private void loadSubmitPlan(String reason) {
        JSONObject params = JsonAnalysis.toJsonObject("date", getCurrentDate(), "reason", reason);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this,"submitDailyPlan", params, getResources().getString(R.string.loading),new  SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                Log.d("returns", ret.toString());
                ToastUtil.showToast(MyCalendarActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_loaddata_success));
                closeGroupView();
                loadCompanyItems();
            }
        }, new FailureCallback() {
			@Override
			public void onFailure(Throwable throwable) {
				Log.d("Error", throwable.toString());
				ToastUtil.showToast(MyCalendarActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_loaddata_fail));
			}

        });
    }

    /**
     * Sends the completion summary for the shown day through submitWorkDailyPlan, then collapses
     * and reloads; the success toast follows the reload call.
     */
    private void accomplish(String remark) {
        JSONObject params = JsonAnalysis.toJsonObject("date", getCurrentDate(), "summary", remark);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this,"submitWorkDailyPlan", params, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				Log.d("returns", ret.toString());
				closeGroupView();
				loadCompanyItems();
				ToastUtil.showToast(MyCalendarActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_loaddata_success));
			}
        }, new FailureCallback() {
			@Override
			public void onFailure(Throwable throwable) {
				Log.d("Error", throwable.toString());
				ToastUtil.showToast(MyCalendarActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_loaddata_fail));
			}

        });
    }
    
    /**
     * 提交工作日志
     *
     * @param remark
     */
    public void SubmitWork(String reason, String remark) {
        JSONObject params = JsonAnalysis.toJsonObject("date", getCurrentDate(), "reason", reason, "summary", remark);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this,"submitWorkDailyPlan", params, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				Log.d("returns", ret.toString());
				initListData();
				// Runs after initListData, so the adapter it attaches already points at the fresh
				// lists that sort fills next; isOpen keeps its old length until sort resizes it.
				closeGroupView();
				myDailyCalendar = JsonAnalysis.getMyDailyCalendar(ret);
				ArrayList<MyCalendar> itList = myDailyCalendar.getMyClaendarList();
				sort(itList);

				initView();
				flipper.addView(view, 0, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				flipper.setDisplayedChild(0);
				ToastUtil.showToast(MyCalendarActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_loaddata_success));
			}

        }, new FailureCallback() {
			@Override
			public void onFailure(Throwable throwable) {
				Log.d("Error", throwable.toString());
				ToastUtil.showToast(MyCalendarActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_loaddata_fail));
			}

        });
    }

    /**
     * Asks the service whether submitting the shown day is late, with the answer carried as a
     * boolean under "messages": true opens the reason dialog and false submits right away. A
     * response with success false does nothing, and a missing key raises JSONException, which is
     * only printed.
     */
    public void checkSubmit() {
        JSONObject params = JsonAnalysis.toJsonObject("date", getCurrentDate());
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this,"testSubmitLate", params, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				Log.d("returns", ret.toString());
				boolean success;
				try {
					success = ret.getBoolean("success");
					if (success) {
						boolean isLate = ret.getBoolean("messages");
						if (isLate) {
							addSubmitReason(1);
						} else {
							loadSubmitPlan();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }, new FailureCallback() {
			@Override
			public void onFailure(Throwable throwable) {
				Log.d("Error", throwable.toString());
				ToastUtil.showToast(MyCalendarActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
			}

        });
    }

    /**
     * 底部按钮设置
     */
    protected void updateFooterView() {
        // Footer labels depend on whether there are items, on the sign of the offset and on the
        // day state. For example, a past day (nowCount -1) that is Planned and Normal gets add2
        // and load1, so the add button opens the supply screen and the self button runs the late
        // check. States other than Planned and InProgress remove the footer. With items present,
        // the state and type of myDailyCalendar must be non-null, since equals is called on them.
        if (listItem.size() > 0) {
            if (nowCount >= 0) {
                // If the type is neither Normal nor Replenish, no footer is added, though both
                // buttons are still made visible.
                if (myDailyCalendar.getState().equals("Planned")) {
                    if (myDailyCalendar.getType().equals("Normal")) {//当日
                        mListView.addFooterView(addBottomBtn(getResources().getString(R.string.mycalendar_add1), getResources().getString(R.string.mycalendar_load1)));
                    } else if (myDailyCalendar.getType().equals("Replenish")) {//补充日历
                        mListView.addFooterView(addBottomBtn(getResources().getString(R.string.mycalendar_add1), getResources().getString(R.string.mycalendar_load2)));
                    }
                    btnAddBtn.setVisibility(View.VISIBLE);
                    btnSelfBtn.setVisibility(View.VISIBLE);
                } else if (myDailyCalendar.getState().equals("InProgress")) {
                    mListView.addFooterView(addBottomBtn(getResources().getString(R.string.mycalendar_add2), getResources().getString(R.string.mycalendar_load3)));
                    btnAddBtn.setVisibility(View.VISIBLE);
                    btnSelfBtn.setVisibility(View.VISIBLE);
                } else {
                    mListView.removeFooterView(viewBtn);
                }
            } else if (nowCount < 0) {
                if (myDailyCalendar.getState().equals("Planned")) {
                    if (myDailyCalendar.getType().equals("Normal")) {
                        mListView.addFooterView(addBottomBtn(getResources().getString(R.string.mycalendar_add2), getResources().getString(R.string.mycalendar_load1)));
                    } else if (myDailyCalendar.getType().equals("Replenish")) {
                        mListView.addFooterView(addBottomBtn(getResources().getString(R.string.mycalendar_add2), getResources().getString(R.string.mycalendar_load2)));
                    }
                    btnAddBtn.setVisibility(View.VISIBLE);
                    btnSelfBtn.setVisibility(View.VISIBLE);
                } else if (myDailyCalendar.getState().equals("InProgress")) {
                    if (myDailyCalendar.getType().equals("Normal")) {
                        mListView.addFooterView(addBottomBtn(getResources().getString(R.string.mycalendar_add2), getResources().getString(R.string.mycalendar_load3)));
                    } else if (myDailyCalendar.getType().equals("Replenish")) {
                        mListView.addFooterView(addBottomBtn(getResources().getString(R.string.mycalendar_add2), getResources().getString(R.string.mycalendar_load2)));
                    }
                    btnAddBtn.setVisibility(View.VISIBLE);
                    btnSelfBtn.setVisibility(View.VISIBLE);
                } else {
                    mListView.removeFooterView(viewBtn);
                }
            }
        } else if (listItem.size() == 0) {
            // An empty day shows only the add button; the self button is hidden even though it is
            // given the load3 label.
            btnAddBtn.setVisibility(View.VISIBLE);
            btnSelfBtn.setVisibility(View.GONE);
            if (nowCount >= 0) {
                mListView.addFooterView(addBottomBtn(getResources().getString(R.string.mycalendar_add1), getResources().getString(R.string.mycalendar_load3)));
            } else if (nowCount < 0) {
                mListView.addFooterView(addBottomBtn(getResources().getString(R.string.mycalendar_add2), getResources().getString(R.string.mycalendar_load3)));
            }
        }
    }

    /**
     * 日历状态设置
     */
    protected void updateView() {
        // An empty day shows fixed draft labels, with the type label depending on whether the day
        // is past; otherwise every branch shows the server's names.
        if (listItem.size() == 0) {
            if (nowCount >= 0) {
                showStateName.setText("状态：草稿");
                showTypeName.setText("类型：工作计划");
            } else if (nowCount < 0) {
                showStateName.setText("状态：草稿");
                showTypeName.setText("类型：工作日志");
            }
        } else if (listItem.size() > 0) {
            if (nowCount >= 0) {
                if (myDailyCalendar.getState().equals("Planned")) {
                    showStateName.setText("状态：" + myDailyCalendar.getStateName());
                    showTypeName.setText("类型：" + myDailyCalendar.getTypeName());
                } else if (myDailyCalendar.getState().equals("InProgress")) {
                    showStateName.setText("状态：" + myDailyCalendar.getStateName());
                    showTypeName.setText("类型：" + myDailyCalendar.getTypeName());
                } else {
                    showStateName.setText("状态：" + myDailyCalendar.getStateName());
                    showTypeName.setText("类型：" + myDailyCalendar.getTypeName());
                }
            } else if (nowCount < 0) {
                if (myDailyCalendar.getState().equals("Planned")) {
                    showStateName.setText("状态：" + myDailyCalendar.getStateName());
                    showTypeName.setText("类型：" + myDailyCalendar.getTypeName());
                } else if (myDailyCalendar.getState().equals("InProgress")) {
                    showStateName.setText("状态：" + myDailyCalendar.getStateName());
                    showTypeName.setText("类型：" + myDailyCalendar.getTypeName());
                } else {
                    showStateName.setText("状态：" + myDailyCalendar.getStateName());
                    showTypeName.setText("类型：" + myDailyCalendar.getTypeName());
                }
            }
        }
        // This result comes back through a callback, which applies it to the late marker; the
        // flag read below may still hold the answer for the previously shown day until then.
        checkSubmitForShow();
        // Applies the flag as it stands now; the marker is shown only when the day is late and
        // InProgress.
        if (myDailyCalendar != null) {
            if (myDailyCalendar.getState() != null) {
                if (isLateSubmit && myDailyCalendar.getState().equals("InProgress")) {
                    showIsLateSubmit.setVisibility(View.VISIBLE);
                } else {
                    showIsLateSubmit.setVisibility(View.GONE);
                }
            } else {
                showIsLateSubmit.setVisibility(View.GONE);
            }
        } else {
            showIsLateSubmit.setVisibility(View.GONE);
        }
        // Redraws the rows of the adapter that initView has just attached.
        mycalendarAdapter.notifyDataSetChanged();
    }

    /**
     * Latest late answer from checkSubmitForShow; false until one arrives.
     */
    private boolean isLateSubmit = false;

    /**
     * Same late check as checkSubmit but without a loading message. It records the answer in
     * isLateSubmit and applies it to the late marker; a failure leaves the old value in place.
     */
    public void checkSubmitForShow() {
        JSONObject params = JsonAnalysis.toJsonObject("date", getCurrentDate());
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // A null loading message is passed here, where the other calls pass the loading text.
        serviceInvokers.invoke(this,"testSubmitLate", params, null, new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				Log.d("returns", ret.toString());
				boolean success;
				try {
					success = ret.getBoolean("success");
					if (success) {
						boolean late = ret.getBoolean("messages");
						if (late) {
							isLateSubmit = true;
						} else {
							isLateSubmit = false;
						}
						// "InProgress".equals tolerates a null state, so the marker stays hidden
						// in that case.
						showIsLateSubmit.setVisibility(isLateSubmit && myDailyCalendar != null
								&& "InProgress".equals(myDailyCalendar.getState()) ? View.VISIBLE : View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }, new FailureCallback() {
			@Override
			public void onFailure(Throwable throwable) {
				Log.d("Error", throwable.toString());
			}

        });
    }


    /**
     * Both listeners index isOpen directly, so group positions must stay within the array that
     * sort sized.
     */
    ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

        @Override
        public void onGroupCollapse(int groupPosition) {
            isOpen[groupPosition] = false;
        }
    };

    ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

        @Override
        public void onGroupExpand(int groupPosition) {
            isOpen[groupPosition] = true;
            for (int i = 0; i < isOpen.length; i++) {
            }
        }

    };

    /**
     * 列表收缩后的样式
     */
    private class MycalendarAdapter extends BaseExpandableListAdapter {
        /**
         * Keeps the lists passed in, not copies, so changes made through the activity's fields
         * show here until initListData swaps those fields for new lists.
         */
        private ArrayList<ArrayList<MyCalendar>> listItem;
        private ArrayList<String[]> listTag;
        private LayoutInflater layoutInflater;

        public MycalendarAdapter(Context context, ArrayList<ArrayList<MyCalendar>> listItem, ArrayList<String[]> listTag) {
            super();
            this.listItem = listItem;
            this.listTag = listTag;
            MyCalendarActivity.this.getLayoutInflater();
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public MyCalendar getChild(int groupPosition, int childPosition) {
            return listItem.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // Inflates a fresh view for every child and ignores convertView, so nothing from a
            // previous row carries over; rows are added only for fields that hold values.
            View view = layoutInflater.inflate(R.layout.mysubcalendar_listview_tagcontent, null);
            TableLayout tableLayout = (TableLayout) view.findViewById(R.id.mysubcalendar_tablayout);
            MyCalendar myCalendar = listItem.get(groupPosition).get(childPosition);

            String content = myCalendar.getContent();
            if (!TextUtils.isEmpty(content)) {
                addView("内容", content, tableLayout);
            }


            // Normal days show progress only once an item has left the Planned and InProgress
            // states; Replenish days show it whenever it is set.
            if (myDailyCalendar.getType().equals("Normal")) {//当日
                if (!myCalendar.getState().equals("Planned")
                        && !myCalendar.getState().equals("InProgress")) {
                    Long progress = myCalendar.getProgress();
                    if (progress != null && progress >= 0) {
                        String progressNmae = "";
                        // Only 0, 50 and 100 have names; any other non-negative value, for example
                        // 30, still adds the row, with an empty value.
                        if (progress == 0) {
                            progressNmae = "未执行";
                        } else if (progress == 50) {
                            progressNmae = "部分完成";
                        } else if (progress == 100) {
                            progressNmae = "已完成";
                        }
                        addView("完成情况", progressNmae, tableLayout);
                    }
                }

            } else if (myDailyCalendar.getType().equals("Replenish")) {//补充日历

                Long progress = myCalendar.getProgress();
                if (progress != null && progress >= 0) {
                    String progressNmae = "";
                    if (progress == 0) {
                        progressNmae = "未执行";
                    } else if (progress == 50) {
                        progressNmae = "部分完成";
                    } else if (progress == 100) {
                        progressNmae = "已完成";
                    }
                    addView("完成情况", progressNmae, tableLayout);
                }
            }


            Long plannedTimeUsed = myCalendar.getPlannedTimeUsed();
            if (plannedTimeUsed != null) {
                addView("计划工作量", DateUtil.getTime(plannedTimeUsed), tableLayout);
            }
            Long actualTimeUsed = myCalendar.getActualTimeUsed();
            if (actualTimeUsed != null) {
                addView("实际工作量", DateUtil.getTime(actualTimeUsed), tableLayout);
            }
            Long score = myCalendar.getScore();
            if (score != null) {
                // Scores outside 1 to 5 are not shown.
                if (score >= 1 && score <= 5) {
                    addView("自评分", DateUtil.getScore(score), tableLayout);
                }
            }
            String remark = myCalendar.getRemark();
            if (!TextUtils.isEmpty(remark)) {
                addView("完成说明", remark, tableLayout);
            }
            Long superScore = myCalendar.getSuperScore();
            if (superScore != null) {
                if (superScore >= 1 && superScore <= 5) {
                    addView("主管评分", DateUtil.getScore(superScore), tableLayout);
                }
            }
            String superRemark = myCalendar.getSuperRemark();
            if (!TextUtils.isEmpty(superRemark)) {
                addView("主管评语", superRemark, tableLayout);
            }
            ArrayList<ReportItem> repList = myCalendar.getReportList();
            if (repList != null && repList.size() > 0) {
                for (int i = 0; i < repList.size(); i++) {
                    ReportItem reportItem = repList.get(i);
                    String va = reportItem.getValue();
                    if (!TextUtils.isEmpty(va)) {
                        // A report item with a description has it appended in brackets after the
                        // value.
                        if (TextUtils.isEmpty(reportItem.getDescription())) {
                            addView(reportItem.getName(), va, tableLayout);
                        } else {
                            addView(reportItem.getName(), va + " (备注：" + reportItem.getDescription() + ")", tableLayout);
                        }

                    }
                }
            }
            // Records the item's group before the buttons are built, since they carry the item on
            // as their tag.
            myCalendar.setGroupPosition(groupPosition);
            addBottonBtnView(tableLayout, myCalendar);
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return listItem.get(groupPosition).size();
        }

        @Override
        public String[] getGroup(int groupPosition) {
            return listTag.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return listTag.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            View view = layoutInflater.inflate(R.layout.mycalendar_listview_tagitem, null);
            TextView subject = (TextView) view.findViewById(R.id.mycalendar_Subject);
            TextView stateName = (TextView) view.findViewById(R.id.mycalendar_stateName);
            // The header style comes from the group's first item, which sort guarantees to exist.
            setStyle(subject, stateName, listItem.get(groupPosition).get(0));
            String t[] = listTag.get(groupPosition);
            subject.setText("标题：" + t[1]);
            stateName.setText("状态:" + t[2]);


            ImageView mysubcalendarView = (ImageView) view.findViewById(R.id.mycalendar_img_view);
            // isOpen must have an entry for every group shown.
            if (isOpen[groupPosition]) {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.sort_down);
                mysubcalendarView.setBackgroundDrawable(leftDrawable);
            } else {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.sort_right);
                mysubcalendarView.setBackgroundDrawable(leftDrawable);
            }
            return view;
        }

        /**
         * Picks the header colour and type face from progress and actual time. For example,
         * progress 50 with actual time set gives red regular text, progress 100 with actual time
         * keeps the layout colours, and progress 0 or a missing actual time gives red bold.
         * Unplanned items switch to monospace italic in each case.
         */
        private void setStyle(TextView subject, TextView stateName, MyCalendar myCalendar) {
            // getProgress is compared through unboxing here, so a null progress is treated like 0
            // before that point.
            if (myCalendar.getProgress() == null || myCalendar.getProgress() == 0 || myCalendar.getActualTimeUsed() == null) {
                subject.setTextColor(Color.RED);
                stateName.setTextColor(Color.RED);
                subject.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                stateName.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                if (myCalendar.getType().equals("Unplanned")) {
                    subject.setTextColor(Color.RED);
                    stateName.setTextColor(Color.RED);
                    subject.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                    stateName.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                    // These calls replace the bold face set just above, so unplanned items end up
                    // in italic.
                    subject.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                    stateName.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                }
            } else {
                if (myCalendar.getProgress() >= 100) {
                    if (myCalendar.getType().equals("Unplanned")) {
                        subject.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                        stateName.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                    }
                    return;
                } else {
                    subject.setTextColor(Color.RED);
                    stateName.setTextColor(Color.RED);
                    if (myCalendar.getType().equals("Unplanned")) {
                        subject.setTextColor(Color.RED);
                        stateName.setTextColor(Color.RED);
                        subject.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                        stateName.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                    }
                }
            }
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Appends a divider and a row with the update and delete buttons to a child's table, labelled
     * by the day's type and state and by the item's type and state. The labels matter beyond
     * display, since updateBtnImp picks its target screen by the update label. Exceptions are
     * swallowed, and the table is then left without the button row.
     */
    public void addBottonBtnView(TableLayout tableLayout, final MyCalendar myCalendar) {
        try {

            View vv = new View(this);
            TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
            lp2.height = Utils.dip2px(MyCalendarActivity.this, 2);
            vv.setLayoutParams(lp2);
            vv.setBackgroundResource(R.drawable.nr_line);
            tableLayout.addView(vv);

            TableRow row = new TableRow(this);
            View bottomView = getLayoutInflater().inflate(R.layout.mycalendar_botview, null);
            TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
            lp3.width = LayoutParams.FILL_PARENT;
            lp3.height = LayoutParams.FILL_PARENT;
            lp3.column = 0;
            lp3.span = 3;
            lp3.bottomMargin = Utils.dip2px(MyCalendarActivity.this, 3);
            lp3.topMargin = Utils.dip2px(MyCalendarActivity.this, 3);
            bottomView.setLayoutParams(lp3);
            row.addView(bottomView);
            final Button updateBtn = (Button) bottomView.findViewById(R.id.bott2);
            Button delBtn = (Button) bottomView.findViewById(R.id.bott1);
            // Stamps the item with the shown day, today plus nowCount, before the button tags pass
            // it on.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, nowCount);
            myCalendar.setNowDate(calendar.getTime());

            // On a Normal day that is not Finished: an item in state Planned gets update1 or
            // update3 and a next plan date, InProgress and SelfScored get update2 or update3, and
            // any other state hides the update button.
            if (myDailyCalendar.getType().equals("Normal")
                    && !myDailyCalendar.getState().equals("Finished")) {
                if (myCalendar.getState().equals("Planned")) {
                    myCalendar.setNextPlanDate(calendar.getTime());
                    if (myCalendar.getType().equals("Planned")) {
                        updateBtn.setText(getResources().getString(R.string.mycalendar_update1));
                    } else if (myCalendar.getType().equals("Unplanned")) {
                        updateBtn.setText(getResources().getString(R.string.mycalendar_update3));
                    }
                    updateBtn.setVisibility(View.VISIBLE);
                } else if (myCalendar.getState().equals("InProgress")) {
                    if (myCalendar.getType().equals("Planned")) {
                        updateBtn.setText(getResources().getString(R.string.mycalendar_update2));
                    } else if (myCalendar.getType().equals("Unplanned")) {
                        updateBtn.setText(getResources().getString(R.string.mycalendar_update3));
                    }
                    updateBtn.setVisibility(View.VISIBLE);
                } else if (myCalendar.getState().equals("SelfScored")) {
                    if (myCalendar.getType().equals("Planned")) {
                        updateBtn.setText(getResources().getString(R.string.mycalendar_update2));
                    } else if (myCalendar.getType().equals("Unplanned")) {
                        updateBtn.setText(getResources().getString(R.string.mycalendar_update3));
                    }
                    updateBtn.setVisibility(View.VISIBLE);
                } else {
                    updateBtn.setVisibility(View.GONE);
                }
            } else if (myDailyCalendar.getType().equals("Replenish")) {
                if (myCalendar.getState().equals("Planned")
                        || myCalendar.getState().equals("InProgress")
                        || myCalendar.getState().equals("SelfScored")) {
                    updateBtn.setText(getResources().getString(R.string.mycalendar_update3));
                    updateBtn.setVisibility(View.VISIBLE);
                } else {
                    delBtn.setVisibility(View.GONE);
                }
            }

            // On Normal days a Planned-type item can be deleted only while Planned, and an
            // Unplanned one while Planned, InProgress or SelfScored; on Replenish days the same
            // three states apply to all items.
            if (myDailyCalendar.getType().equals("Normal")) {//当日
                if (myCalendar.getType().equals("Planned")) {
                    if (myCalendar.getState().equals("Planned")) {
                        delBtn.setText(getResources().getString(R.string.mycalendar_del1));
                        delBtn.setVisibility(View.VISIBLE);
                    } else {
                        delBtn.setVisibility(View.GONE);
                    }
                } else if (myCalendar.getType().equals("Unplanned")) {
                    if (myCalendar.getState().equals("Planned")
                            || myCalendar.getState().equals("InProgress")
                            || myCalendar.getState().equals("SelfScored")) {
                        delBtn.setText(getResources().getString(R.string.mycalendar_del1));
                        delBtn.setVisibility(View.VISIBLE);
                    } else {
                        delBtn.setVisibility(View.GONE);
                    }
                }
            } else if (myDailyCalendar.getType().equals("Replenish")) {//补充日历
                if (myCalendar.getState().equals("Planned")
                        || myCalendar.getState().equals("InProgress")
                        || myCalendar.getState().equals("SelfScored")) {
                    delBtn.setText(getResources().getString(R.string.mycalendar_del1));
                    delBtn.setVisibility(View.VISIBLE);
                } else {
                    delBtn.setVisibility(View.GONE);
                }
            }

            // Items with an origin work item id can't be deleted from here, whatever the rules
            // above chose.
            if (!TextUtils.isEmpty(myCalendar.getOriginWorkItemId())) {
                delBtn.setVisibility(View.GONE);
            }
            
            // A button whose label was never set, such as one for an item type that matches no
            // branch, is hidden rather than shown blank.
            if (TextUtils.isEmpty(delBtn.getText())) {
            	delBtn.setVisibility(View.GONE);
			}
            if (TextUtils.isEmpty(updateBtn.getText())) {
            	updateBtn.setVisibility(View.GONE);
			}

            // Routine items lose both buttons while the footer's self button reads load1 or load2,
            // labels that updateFooterView set when the page was built.
            if (myCalendar.isRoutineWork()) {
                if (btnSelfBtn.getText().equals(getResources().getString(R.string.mycalendar_load1))
                        || btnSelfBtn.getText().equals(getResources().getString(R.string.mycalendar_load2))) {
                    delBtn.setVisibility(View.GONE);
                    updateBtn.setVisibility(View.GONE);
                }
            }
            // The click handlers read the item back from these tags.
            updateBtn.setTag(myCalendar);
            delBtn.setTag(myCalendar);
            tableLayout.addView(row);

            updateBtn.setOnClickListener(new updateBtnImp());
            delBtn.setOnClickListener(new delBtnImp());

        } catch (Exception e) {
        }
    }

    /**
     * Routes by the button's label: update1 opens the edit screen with the item wrapped in a
     * BeanBindObject, update2 opens the report or the plain evaluation screen for self scoring,
     * and update3 opens the evaluation screen titled for editing the work log. A label matching
     * none of them does nothing.
     */
    private class updateBtnImp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            MyCalendar myCalendar = (MyCalendar) button.getTag();
            if (myCalendar == null) {
                Toast.makeText(MyCalendarActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
            } else if (button.getText().equals(getResources().getString(R.string.mycalendar_update1))) {
                try {
                    BeanBindObject bo = new BeanBindObject(myCalendar);
                    Intent intent = new Intent(MyCalendarActivity.this, MyCalendaeUpdateActuvuty.class);
                    intent.putExtra("binding_object_extra", bo);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MyCalendarActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            } else if (button.getText().equals(getResources().getString(R.string.mycalendar_update2))) {
                Intent intent = null;
                // Report items go to the report evaluation screen and all others to the plain one.
                if (myCalendar.isReportItem()) {//如果是报表
                    intent = new Intent(MyCalendarActivity.this, MyCalendarEvaluateReportActivity.class);

                }else{
                    intent = new Intent(MyCalendarActivity.this, MyCalendarEvaluateActivity.class);
                }
                intent.putExtra("MyCalendarEvaluateActivity_myCalendar", myCalendar);
                intent.putExtra("title", "自评事项:");
                intent.putExtra("activityName", getResources().getString(R.string.mycalendar_update2));
                startActivity(intent);

            } else if (button.getText().equals(getResources().getString(R.string.mycalendar_update3))) {
                Intent intent = new Intent(MyCalendarActivity.this, MyCalendarEvaluateActivity.class);
                intent.putExtra("MyCalendarEvaluateActivity_myCalendar", myCalendar);
                intent.putExtra("title", "修改工作日志:");
                intent.putExtra("activityName", getResources().getString(R.string.mycalendar_update3));
                startActivity(intent);
            }
        }
    }

    /**
     * Asks for confirmation before deleting, and an item with no id only gets a failure toast. Any
     * exception, such as one from a button with no tag, is swallowed.
     */
    private class delBtnImp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	try {
            Button button = (Button) v;
            MyCalendar myCalendar = (MyCalendar) button.getTag();
            final Long id = myCalendar.getId();
			if (id == null) {
				Toast.makeText(MyCalendarActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(MyCalendarActivity.this).setTitle("确定删除").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delCalendar(id);
					}
				}).setNegativeButton("取消", null).show();
			}
        	} catch (Exception e) {
			}
        }
    }

    /**
     * Removes a work item by id for the shown day. On success the first group led by that id is
     * dropped locally without a reload, and the page is rebuilt and pushed into the flipper; on
     * failure the list stays as it is.
     */
    protected void delCalendar(final Long id) {
        JSONObject params = JsonAnalysis.toJsonObject("id", id, "date", getCurrentDate());
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this,"removeWorkItem", params, getResources().getString(R.string.loading),new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				Log.d("returns", ret.toString());
				// The collapse comes before the removal, so expanded flags don't carry over to the
				// groups that shift down.
				closeGroupView();
				for (int i = 0; i < listItem.size(); i++) {
					// Long ids are compared by value, and only the first matching group is
					// removed, though sort can produce several groups for one id.
					if (id != null && id.equals(listItem.get(i).get(0).getId())) {
						listItem.remove(i);
						listTag.remove(i);
						break;
					}
				}
				initView();
				flipper.addView(view, 0, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				flipper.setDisplayedChild(0);
				ToastUtil.showToast(MyCalendarActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_loaddata_success));
			}

        }, new FailureCallback() {
			@Override
			public void onFailure(Throwable throwable) {
				Log.d("Error", throwable.toString());
				ToastUtil.showToast(MyCalendarActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_loaddata_fail));
			}
        });
    }

    /**
     * Returning false leaves child clicks to the list's default handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    /**
     * Adds a two-column key and value row plus a divider line to the table. Column widths are
     * fractions of the display width: on a 1080-pixel display the key gets rint(302.4) = 302
     * pixels and the value rint(756.0) = 756, leaving room for the 2-pixel separator between them.
     */
    public void addView(String key, String value, TableLayout tableLayout) {
        int screenWidth = MyCalendarActivity.this.getWindowManager().getDefaultDisplay().getWidth();
        TableRow tr = new TableRow(MyCalendarActivity.this);
        //添加第1列TextView
        TextView textView = new TextView(this);
        textView.setPadding(5, 10, 0, 10);
        textView.setWidth((int) Math.rint(screenWidth * 0.28));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(key);
        tr.addView(textView);

        View v1 = new View(MyCalendarActivity.this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.width = 2;
        lp.height = LayoutParams.FILL_PARENT;
        v1.setLayoutParams(lp);
        v1.setBackgroundResource(R.drawable.v_line);
        tr.addView(v1);

        //添加第2列TextView
        TextView textView2 = new TextView(MyCalendarActivity.this);
        textView2.setPadding(5, 10, 0, 10);
        textView2.setWidth((int) Math.rint(screenWidth * 0.7));
        textView2.setHeight(LayoutParams.WRAP_CONTENT);
        // Multi-line, so long values wrap within the fixed width.
        textView2.setSingleLine(false);
        textView2.setGravity(Gravity.CENTER_VERTICAL);
        textView2.setText(value);
        tr.addView(textView2);

        //添加一个TableRow
        tableLayout.addView(tr);

        //分隔线
        View v2 = new View(MyCalendarActivity.this);
        TableRow.LayoutParams lp2 = new TableRow.LayoutParams();
        // The divider uses fixed pixel sizes.
        lp2.width = 800;
        lp2.height = 3;
        lp2.leftMargin = 10;
        lp2.rightMargin = 100;
        v2.setLayoutParams(lp2);
        v2.setBackgroundResource(R.drawable.nr_line);
        tableLayout.addView(v2);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the gesture detector before normal dispatch, so flings are seen even
        // over the list, which still receives the event.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only flings that travel further horizontally than vertically change the day. Example:
        // from x 100 to x 300 with 40 pixels of vertical travel, 200 > 40 and the finger moved
        // right, so nowCount drops by one and the previous day loads.
        float XLen = Math.abs(e1.getX() - e2.getX());
        float YLen = Math.abs(e1.getY() - e2.getY());

        if (XLen > YLen) {
            if (e1.getX() < e2.getX()) {
                closeGroupView();
                // The in-animation is cleared before the load starts and set again after it; the
                // flipper is then emptied of earlier pages.
                flipper.setInAnimation(null);
                nowCount--;
                loadCompanyItems();
                flipper.setInAnimation(leftIn);
                flipper.removeAllViews();
            } else {
                closeGroupView();
                flipper.setInAnimation(null);
                nowCount++;
                loadCompanyItems();
                flipper.setInAnimation(rightIn);
                flipper.removeAllViews();
            }
        }
        // Always reports the fling as handled, whether or not it was horizontal.
        return true;
    }

    /**
     * Attached to the refresh button in onCreate; it collapses the groups and reloads the current
     * day.
     */
    private class mycalendarAddImp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	closeGroupView();
            loadCompanyItems();
        }
    }


}
