/*
 * Shows one person's work items for a single day as an expandable list on a ViewFlipper page. The
 * day is kept as an offset in days from today. Horizontal flings step it back or forward, and a
 * calendar dialog can set it to any chosen date. Each load asks the "getPersonalWorkItemsCmd"
 * service for the user id and date. On success or failure a fresh page and adapter are built and
 * put on the flipper. Each group row is one work item, which expands into a table of that item's
 * fields. The array isOpen records which groups are expanded, so the arrow icon can be drawn to
 * match.
 */
package com.bradatro.oa.calendaractivity;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.decarta.calendar.DateWidgetDayCellT;
import com.decarta.calendar.DateWidgetT;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.MySuboridCalendar;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as its own gesture listener and child-click listener, so the fling handling and the list
 * callbacks below all share this activity's fields.
 */
public class MySuboridCalendarActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, IOaInterface,
		ExpandableListView.OnChildClickListener {
	/**
	 * Static, and replaced on every onCreate; dispatchTouchEvent feeds it every touch once the
	 * flipper exists.
	 */
	public static GestureDetector detector;
	private ViewFlipper flipper;
	private ImageView btnChoiceDate;
	private Animation rightIn;
	private Animation leftIn;
	private TextView showDate;
	private TextView showName;
	private View view;

	private String id;
	private String name;
	// 定义每次拖动加载到第几天，或者前面几天
	private int nowCount = 0;
	private OaApplication mApp;

	/**
	 * Children per group: entry i holds the items whose id matches listTag entry i, so both lists
	 * always have the same size and order.
	 */
	private ArrayList<ArrayList<MySuboridCalendar>> listItem;
	/**
	 * One {id, subject, stateName} array per work item, each slot "" when the value is missing;
	 * this drives the group rows.
	 */
	private ArrayList<String[]> listTag;
	private FollowAdapter followAdapter;
	/**
	 * Expanded state per group position; it stays null until the first successful load has run
	 * sort.
	 */
	private boolean[] isOpen;
	private ExpandableListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user id, a toast is shown and onCreate returns before any layout or data is
		// set up.
		try {
			// 得到他下属的id
			id = getIntent().getStringExtra("userID");
			if (TextUtils.isEmpty(id)) {
				Toast.makeText(MySuboridCalendarActivity.this, "操作失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 得到个人的name
			name = getIntent().getStringExtra("userName");
		} catch (Exception e) {

		}
		// 设置布局
		setContentView(R.layout.activity_journal);
		// 初始化控件
		mApp = (OaApplication) getApplication();

		rightIn = AnimationUtils.loadAnimation(MySuboridCalendarActivity.this,
				R.anim.push_right_in);
		leftIn = AnimationUtils.loadAnimation(MySuboridCalendarActivity.this,
				R.anim.push_left_in);

		flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		btnChoiceDate = (ImageView) findViewById(R.id.imageViewFollow);
		btnChoiceDate.setOnClickListener(click);
		// 初始化手势操作
		detector = new GestureDetector(this);
		showDate = (TextView) findViewById(R.id.acitivity_showw_follow_date);
		showName = (TextView) findViewById(R.id.acitivity_showw_follow_name);

		if (TextUtils.isEmpty(name)) {
			showName.setVisibility(View.GONE);
		} else {
			showName.setVisibility(View.VISIBLE);
		}

		// 设置切换动画的时间
		flipper.setFlipInterval(1000);
		// 初始化数据list
		listItem = new ArrayList<ArrayList<MySuboridCalendar>>();
		listTag = new ArrayList<String[]>();
		// Builds the first page against the empty lists; loadCurData replaces both the lists and
		// the adapter once data arrives.
		initView();
		loadData(nowCount);
	}

	// 初始数据
	private void initListData() {
		// Clearing first empties the lists the current adapter still holds; the new instances then
		// need a new adapter, which initView provides.
		listItem.clear();
		listTag.clear();
		listItem = new ArrayList<ArrayList<MySuboridCalendar>>();
		listTag = new ArrayList<String[]>();
	}

	// 拖动一天，关闭所有的group
	private void closeGroupView() {
		// Before the first successful load there is no state to reset, so nothing is done.
		if (isOpen != null) {
			for (int i = 0; i < isOpen.length; i++) {
				isOpen[i] = false;
			}
			followAdapter.notifyDataSetChanged();
		}
	}

	// new一个回调函数
	ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

		@Override
		public void onGroupCollapse(int groupPosition) {
			// Keeps the arrow icon in getGroupView in step with the list's own collapse state.
			isOpen[groupPosition] = false;
			for (int i = 0; i < isOpen.length; i++) {
			}
		}
	};

	// new一个回调函数
	ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			// Marks the group as open so the next getGroupView draws the down arrow.
			isOpen[groupPosition] = true;
			for (int i = 0; i < isOpen.length; i++) {
			}
		}
	};

	// 加载数据
	private void loadData(int day) {
		loadCurData(day);
	}

	private void loadCurData(int k) {

		initListData();
		// 得到日期
		String da = DateUtil.getAddDaysDate("yyyy-MM-dd", new Date(), k)[0];
		// Request body carries the subordinate's id and the day as yyyy-MM-dd. For example, k = -1
		// asks for the day before today.
		JSONObject params = JsonAnalysis.toJsonObject("userId", id, "date", da);
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		// The success and failure paths both finish by showing a new page at index 0, so a failed
		// load still leaves an empty list for the chosen day.
		serviceInvokers.invoke(this, "getPersonalWorkItemsCmd", params,
				getResources().getString(R.string.loading),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						Log.d("follows", ret.toString());
						ArrayList<MySuboridCalendar> itList = JsonAnalysis
								.getSingMySuboridCalendar(ret);
						if(itList.size()==0){
							Toast.makeText(MySuboridCalendarActivity.this, "无行事历",
									Toast.LENGTH_SHORT).show();
						}
						// Must run before initView, because initView binds the adapter to whatever
						// listTag and listItem hold at that moment.
						sort(itList);
						initView();
						// Each load adds its own page; the fling handler removes the old pages.
						flipper.addView(view, 0, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
						flipper.setDisplayedChild(0);
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						Log.d("Error", e.toString());
						Toast.makeText(MySuboridCalendarActivity.this, "刷新失败",
								Toast.LENGTH_SHORT).show();
						// Rebuilds the page against the lists that initListData just emptied, so
						// the failed day shows no groups.
						initView();
						flipper.addView(view, 0, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
						flipper.setDisplayedChild(0);
					}
				});
	}

	// 对已得到的数据进行处理
	protected void sort(ArrayList<MySuboridCalendar> itList) {
		try {
			// 取出标签的id,subject，state
			for (MySuboridCalendar itemSu : itList) {
				// Slots: 0 is the id as text, 1 is the subject, 2 is the state name.
				String arrIt[] = { "", "", "" };
				Long id = itemSu.getId();
				String subject = itemSu.getSubject();
				String stateName = itemSu.getStateName();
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
			isOpen = null;

			// Sized to the new group count, so every group position is a valid index and starts
			// out closed.
			isOpen = new boolean[listTag.size()];
			// Groups by matching each tag's id against every item. Ids 7 and 9 give groups [item7]
			// and [item9]. Two items with the same id give two groups, each holding both items.
			for (int i = 0; i < listTag.size(); i++) {
				ArrayList<MySuboridCalendar> itemI = new ArrayList<MySuboridCalendar>();
				for (int j = 0; j < itList.size(); j++) {
					String[] arr = listTag.get(i);
					String tagId = arr[0];
					// A null id becomes "null" here, but the tag holds "", so that item's group
					// has no children.
					String itemId = String.valueOf(itList.get(j).getId());
					if (tagId.equals(itemId)) {
						itemI.add(itList.get(j));
					}
				}
				listItem.add(itemI);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Inflates a new page and a new adapter each time. The header date uses nowCount, which equals
	 * the offset just loaded in every caller.
	 */
	private void initView() {

		// 设置填充bindview的view
		view = LayoutInflater.from(MySuboridCalendarActivity.this).inflate(
				R.layout.activity_show_follow_bg, null);
		// 得到listview注册点击事件
		mListView = (ExpandableListView) view
				.findViewById(R.id.activity_show_follow_listview);
		mListView.setOnGroupCollapseListener(onGroupCollapseListener);
		mListView.setOnGroupExpandListener(onGroupExpandListener);
		mListView.setGroupIndicator(null);
		mListView.setOnChildClickListener(this);

		String[] nowTime = DateUtil.getAddDaysDate("MM月dd日", new Date(), nowCount);
		showDate.setText(nowTime[0] + "行事历" + nowTime[1]);
		if (!TextUtils.isEmpty(name)) {
			showName.setText(name);
		}

		// 进行适配
		followAdapter = new FollowAdapter(this, listItem, listTag);
		// The adapter keeps the list references current at this moment, so any later reassignment
		// of listItem or listTag needs another initView.
		mListView.setAdapter(followAdapter);
	}

	// 给布局设置setview，设置参数
	public void addView(String key, String value, TableLayout tableLayout) {
		// Column widths are shares of the screen width. On a 720-pixel screen the key column gets
		// rint(201.6) = 202 and the value column gets 504.
		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		TableRow tableRow = new TableRow(this);
		TextView textView = new TextView(this);
		textView.setPadding(5, 10, 0, 10);
		textView.setWidth((int) (Math.rint(screenWidth * 0.28)));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(key);
		tableRow.addView(textView);
		// 竖线
		View lineH = new View(this);
		TableRow.LayoutParams layoutLineH = new TableRow.LayoutParams();
		layoutLineH.width = 2;
		layoutLineH.height = TableRow.LayoutParams.FILL_PARENT;
		lineH.setLayoutParams(layoutLineH);
		lineH.setBackgroundResource(R.drawable.v_line);
		tableRow.addView(lineH);

		TextView textView1 = new TextView(this);

		textView1.setPadding(5, 10, 0, 10);
		textView1.setWidth((int) (Math.rint(screenWidth * 0.7)));
		textView1.setHeight(TableRow.LayoutParams.WRAP_CONTENT);
		textView1.setSingleLine(false);
		textView1.setGravity(Gravity.CENTER_VERTICAL);
		textView1.setText(value);
		tableRow.addView(textView1);

		tableLayout.addView(tableRow);
		// add横线
		View lineS = new View(this);
		TableRow.LayoutParams layoutLineS = new TableRow.LayoutParams();
		// The row is added before this separator, so each key/value pair is followed by its own
		// horizontal line inside the table.
		layoutLineS.width = 800;
		layoutLineS.height = 3;
		layoutLineS.leftMargin = 10;
		layoutLineS.rightMargin = 100;
		lineS.setLayoutParams(layoutLineS);
		lineS.setBackgroundResource(R.drawable.nr_line);
		tableLayout.addView(lineS);
	}

	// 把触摸事件交给手势识别
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (flipper != null) {
			// The detector's result is ignored and the event still goes through normal dispatch,
			// so the list keeps receiving taps and scrolls while flings are detected.
			detector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	// 滑动操作
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only the distance between the down event and the up event decides the direction; the
		// velocities are not used.
		float XLen = Math.abs(e1.getX() - e2.getX());
		float YLen = Math.abs(e1.getY() - e2.getY());
		// 只有当横向的位移大于竖向的，才能触发拖动
		if (XLen > YLen) {
			// A left-to-right swipe decrements the offset. For example, today (0) goes to -1,
			// which loads yesterday.
			if (e1.getX() < e2.getX()) {
				// 关闭所有的group
				closeGroupView();
				// 上一天
				flipper.setInAnimation(null);
				// The day's data and its page come from the service callbacks in loadCurData. The
				// lines after this call set the in-animation and drop the pages currently on the
				// flipper.
				loadData(--nowCount);

				flipper.setInAnimation(leftIn);
				// Drops the page still showing, so the flipper holds only the page the callback
				// adds for the new day.
				flipper.removeAllViews();
				return true;

			} else {

				// 关闭所有的group
				closeGroupView();

				// 下一天
				flipper.setInAnimation(null);
				// A right-to-left swipe moves one day forward, for example from 0 to 1.
				loadData(++nowCount);
				flipper.setInAnimation(rightIn);
				// 先退掉当前的界面
				flipper.removeAllViews();
				return true;
			}
		}
		return true;
	}

	// 加载日历的方法
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 第一个日历界面
			DateWidgetT d = new DateWidgetT(MySuboridCalendarActivity.this);
			// 打开sharedp读取时间
			SharedPreferences share = getSharedPreferences("cand_time",
					Context.MODE_PRIVATE);
			// 取值
			Long time = share.getLong("time", 0);
			// 如果长整型为0，代表首次开启当前的日期，否则是上次记录的时间
			if (time == 0) {
				// 首次进入获取当前时间的长整型
				Date date = new Date();
				// 设置当前的时间为日历的显示
				d.setCalSelected(date);

			} else {
				// 拿到long时间转为date格式，用于根据长整型显示日期
				Date date = new Date(time);
				// A non-zero "time" value in the "cand_time" preferences preselects that saved
				// moment; when it is absent (0), today is preselected.
				d.setCalSelected(date);
			}

			// 设置选中某一天的监听事件
			d.setOnItemClick(new DateWidgetDayCellT.OnItemClick() {
				// The picked day replaces the offset: the difference between today and the picked
				// date, both as yyyy-MM-dd, becomes nowCount and is loaded the same way a fling
				// would load it.
				@Override
				public void OnClick(DateWidgetDayCellT item) {
					// 拿到选中的具体日期
					Date date = item.getDate().getTime();
					// 关闭对话框
					d.dismiss();
					// 初始化数据
					initListData();
					// 为了方便控制初始化为0
					nowCount = 0;
					// 选中日期与今天相差的天数
					nowCount = DateUtil.dateDiff(
							new SimpleDateFormat("yyyy-MM-dd")
									.format(new Date()),
							new SimpleDateFormat("yyyy-MM-dd").format(date),
							"yyyy-MM-dd");
					// 关闭所有的group
					closeGroupView();
					// 重新加载选中那天的数据
					loadData(nowCount);
				}

			});
			// Loading only starts when a day cell is clicked; dismissing the dialog by other means
			// leaves the current day in place.
			d.show();
		}

	};

	// listview的Adapter
	private class FollowAdapter extends BaseExpandableListAdapter {
		private LayoutInflater layoutInflater;
		private ArrayList<ArrayList<MySuboridCalendar>> listItem;
		private ArrayList<String[]> listTag;

		/**
		 * Holds the activity's lists by reference, so it shows whatever they hold when the list
		 * redraws.
		 */
		public FollowAdapter(Context cotext,
				ArrayList<ArrayList<MySuboridCalendar>> listItem,
				ArrayList<String[]> listTag) {
			this.listItem = listItem;
			this.listTag = listTag;
			getLayoutInflater();
			this.layoutInflater = LayoutInflater.from(cotext);
		}

		@Override
		public MySuboridCalendar getChild(int groupPosition, int childPosition) {
			// Positions come from the list view and stay valid because listItem has one entry per
			// tag.
			return listItem.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new table is inflated on every call, and a row is added only for fields that have
			// a value.
			View view = layoutInflater.inflate(
					R.layout.mysubcalendar_listview_tagcontent, null);
			// 设置相应的
			TableLayout tableLayout = (TableLayout) view
					.findViewById(R.id.mysubcalendar_tablayout);

			MySuboridCalendar mySuboridCalendar = listItem.get(groupPosition)
					.get(childPosition);

			// 内容
			String content = mySuboridCalendar.getContent();
			if (!TextUtils.isEmpty(content)) {
				addView("内容", content, tableLayout);
			}

			// planned_time_used计划工作量
			int plannedTimeUsed = mySuboridCalendar.getPlannedTimeUsed();
			// A negative value means "not set", so no row is shown; zero still shows a row.
			if (plannedTimeUsed >= 0) {
				addView("计划工作量", DateUtil.getTime((long) plannedTimeUsed),
						tableLayout);
			}

			// progress进度
			int progress = mySuboridCalendar.getProgress();
			// Progress is shown as a label: 0 is "未执行", 1–99 is "部分完成", 100 is "已完成". A value
			// above 100 still adds a row, with an empty label.
			if (progress >= 0) {
				String progressNmae = "";
				if (progress == 0) {
					progressNmae = "未执行";
				} else if (progress > 0 && progress < 100) {
					progressNmae = "部分完成";
				} else if (progress == 100) {
					progressNmae = "已完成";
				}
				addView("进度", progressNmae, tableLayout);
			}

			// actual_time_used实际工作量
			int actualTimeUsed = mySuboridCalendar.getActualTimeUsed();
			if (actualTimeUsed >= 0) {
				addView("实际工作量", DateUtil.getTime((long) actualTimeUsed), tableLayout);
			}

			// typeName类型
			String typeName = mySuboridCalendar.getTypeName();
			if (!TextUtils.isEmpty(typeName)) {
				addView("类型", typeName, tableLayout);
			}

			// score自评分
			int score = mySuboridCalendar.getScore();
			// Scores outside 1–5 are treated as unrated and leave out the row.
			if (score >= 1 && score <= 5) {
				addView("自评分", DateUtil.getScore(score), tableLayout);
			}

			// remark完成说明
			String remark = mySuboridCalendar.getRemark();
			if (!TextUtils.isEmpty(remark)) {
				addView("完成说明", remark, tableLayout);
			}

			// super_score主管评分
			int superScore = mySuboridCalendar.getSuperScore();
			if (superScore >= 1 && superScore <= 5) {
				addView("主管评分", DateUtil.getScore(superScore), tableLayout);
			}

			// superRemark主管评语
			String superRemark = mySuboridCalendar.getSuperRemark();
			if (!TextUtils
					.isEmpty(superRemark)) {
				addView("主管评语", superRemark, tableLayout);
			}

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group's child count is the number of items whose id matched that tag.
			return listItem.get(groupPosition).size();
		}

		@Override
		public String[] getGroup(int groupPosition) {
			return listTag.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// The group count follows listTag, which is also the length of isOpen after sort.
			return listTag.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = layoutInflater.inflate(
					R.layout.mysubcalendar_listview_tagitem, null);

			// 相应的内容
			TextView subject = (TextView) view
					.findViewById(R.id.textViewTagSubject);
			TextView stateName = (TextView) view
					.findViewById(R.id.textViewTagstateName);

			// Missing subjects and states show as "" after the label, because sort stores "" for
			// them.
			String[] t = listTag.get(groupPosition);
			subject.setText("标题：" + t[1]);
			stateName.setText("状态：" + t[2]);

			// Items in state "已自评" or "已完成" have their title and state drawn in the black color
			// resource; other states keep the layout's color.
			if (!TextUtils.isEmpty(t[2])) {
				if (t[2].equals("已自评") || t[2].equals("已完成")) {
					int black = getResources().getColor(R.color.subcalendarblack);
					subject.setTextColor(black);
					stateName.setTextColor(black);
				}
			}

			// 设置view
			ImageView mysubcalendarView = (ImageView) view
					.findViewById(R.id.mysubcalendar_view);
			// 如果打开，设置一个图标，关闭显示一个图标
			if (isOpen[groupPosition]) {
				// The down arrow means expanded and the right arrow means collapsed, read from
				// isOpen, which the expand and collapse listeners keep up to date.
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.sort_down);
				mysubcalendarView.setBackgroundDrawable(leftDrawable);

			} else {
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.sort_right);
				mysubcalendarView.setBackgroundDrawable(leftDrawable);

			}

			return view;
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

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves the click unhandled, so tapping a detail table has no extra
		// effect.
		return false;
	}

}
