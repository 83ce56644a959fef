/*
 * Shows one day's follow-up records, grouped under tags, in an expandable list fetched from a
 * remote service for a day offset from today. onCreate sets up the views and calls
 * loadData(nowCount). loadData sends the date to "crmFindMemberDailyFollowup"; on success, sort
 * splits the records into listItem, index-aligned with listTag, then initView builds a new page
 * and adapter, which go into the ViewFlipper at index 0. Horizontal flings step nowCount down or
 * up, and the calendar popup sets it from a picked date. Expansion state is shared through isOpen,
 * and child clicks toggle a record's detail section.
 */
package com.bradatro.oa.subordactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.decarta.calendar.DateWidgetDayCellT;
import com.decarta.calendar.DateWidgetT;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.HisFollowupShowActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.SunFollow;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class SubordinateDailyFollowActivity extends BaseActivity implements IOaInterface,GestureDetector.OnGestureListener,ExpandableListView.OnChildClickListener {

	// 滑动辅助类
	public static GestureDetector detector;
	private ViewFlipper flipper;
	private ImageView btnChoiceDate;
	private View view;
	// 临时变量：显示时间、以列表显示跟进内容
	private TextView showDate;
	// 今天:0,昨天为-1,明天为+1,依此类推
	private int nowCount = 0;
	//跟进适配器
	private FollowAdapter followAdapter;
	//数据集合
	private ArrayList<ArrayList<SunFollow>> listItem;
	//分组集合
	private ArrayList<String[]> listTag;
	// 是否显示分组效果
	private boolean[] isOpen;
	// 应用实例
	private OaApplication mApp;
	private Animation rightIn;
	private Animation leftIn;
	// 跟进总list
	private ExpandableListView mListView;
	// 收缩时,循环改变指针自动更换指针方向
	ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

		@Override
		public void onGroupCollapse(int groupPosition) {
			isOpen[groupPosition] = false;
		}
	};
	// 展开时,循环改变指针自动更换指针方向
	ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			isOpen[groupPosition] = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal);
		mApp = (OaApplication) getApplication();
		rightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		leftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		// 选择日期
		btnChoiceDate = (ImageView) findViewById(R.id.imageViewFollow);
		btnChoiceDate.setOnClickListener(click);
		// Deprecated constructor; the activity itself is the OnGestureListener, and
		// dispatchTouchEvent feeds it every touch.
		detector = new GestureDetector(this);
		// 显示日期
		showDate = (TextView) findViewById(R.id.acitivity_showw_follow_date);
		flipper.setFlipInterval(800);
		//数据集合
		listItem = new ArrayList<ArrayList<SunFollow>>();
		//分组集合
		listTag = new ArrayList<String[]>();
		// 填充view
		initView();
		// 加载数据
		loadData(nowCount);
	}

	/**
	 * Used before loading another day so no group is drawn as expanded; the adapter refresh sits
	 * inside the loop, so it runs once per flag.
	 */
	private void closeGroupView() {
		if (isOpen != null) {
			for (int i = 0; i < isOpen.length; i++) {
				isOpen[i] = false;
				followAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Parameter k is the day offset from today. initListData replaces both lists first, so the
	 * response fills fresh lists rather than adding to the previous day's.
	 */
	private void loadData(int k) {
		initListData();
		
		// Element 0 of the array returned for pattern yyyy-MM-dd is the value sent as the "date"
		// parameter.
		String date=DateUtil.getAddDaysDate("yyyy-MM-dd", new Date(), k)[0];
		JSONObject params = JsonAnalysis.toJsonObject("date", date);
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(this, "crmFindMemberDailyFollowup", params,
				getResources().getString(R.string.loading),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						Log.d("follows", ret.toString());
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Expected to hold the key "follow" for the records and "parent" for the
						// tag arrays; null ends the call with a toast and adds no page to the
						// flipper.
						map = JsonAnalysis.getSubDailyFollowUpList(ret);
						if (map == null) {
							// 没有数据
							Toast.makeText(SubordinateDailyFollowActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// 成功返回
						ArrayList<SunFollow> itList = (ArrayList<SunFollow>) map
								.get("follow");
						// Replaces listTag with the response's tags before sort runs, since sort
						// sizes isOpen and builds listItem from this list.
						listTag = (ArrayList<String[]>) map.get("parent");
						sort(itList);
						// Must come after sort, because initView hands the current listItem and
						// listTag to a new adapter.
						initView();
						// The new page goes to index 0 and is shown at once; onFling removes the
						// flipper's views right after calling loadData.
						flipper.addView(view, 0, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
						flipper.setDisplayedChild(0);
					}

				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						Log.d("Error", e.toString());
						Toast.makeText(SubordinateDailyFollowActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
						// After a failure the page is still rebuilt, from the lists initListData
						// just emptied, so the header changes to the new day with no groups under
						// it.
						initView();
						flipper.addView(view, 0, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
						flipper.setDisplayedChild(0);
					}
				});
	}

	/**
	 * Buckets records per tag in two nested loops. Example: tags [a,A,_] and [b,B,_] with records
	 * created by a, b, a give listItem [[r1,r3],[r2]] and counts "2" and "1". A record whose
	 * creator matches no tag id is dropped, and one matching two tags appears in both.
	 */
	protected void sort(ArrayList<SunFollow> itList) {
		isOpen = new boolean[listTag.size()];
		// When either list is empty, each tag still gets count "0" and an empty child list, so the
		// adapter's index lookups stay in range.
		if (itList.size() == 0 || listTag.size() == 0) {
			Toast.makeText(this, "无跟进记录", Toast.LENGTH_SHORT).show();
			for (int i = 0; i < listTag.size(); i++) {
				listTag.get(i)[2] = "0";
				listItem.add(new ArrayList<SunFollow>());
			}
		} else {
			for (int i = 0; i < listTag.size(); i++) {
				int totle = 0;
				ArrayList<SunFollow> itemI = new ArrayList<SunFollow>();
				for (int j = 0; j < itList.size(); j++) {
					String[] arr = (String[]) listTag.get(i);
					String tagId = arr[0];
					// String.valueOf turns a null creator name into "null", so it is compared as
					// text rather than throwing.
					String itemId = String.valueOf(itList.get(j).getCreateuserName());
					if (tagId.equals(itemId)) {
						totle += 1;
						itemI.add(itList.get(j));
					}
				}
				listTag.get(i)[2] = String.valueOf(totle);
				listItem.add(itemI);
			}
		}
	}

	// 填充view
	private void initView() {
		// Inflated anew on every call; loadData's callbacks add this view to the flipper, so each
		// load produces a separate page with its own adapter.
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_show_follow_bg, null);
		mListView = (ExpandableListView) view
				.findViewById(R.id.activity_show_follow_listview);
		mListView.setOnGroupCollapseListener(onGroupCollapseListener);
		mListView.setOnGroupExpandListener(onGroupExpandListener);
		mListView.setGroupIndicator(null);
		mListView.setOnChildClickListener(this);
		String[] nowTime = DateUtil.getAddDaysDate("MM月dd日", new Date(),
				nowCount);
		// Element 0 of the MM月dd日 result starts the header and element 1 ends it, around the fixed
		// "跟进日报" text.
		showDate.setText(nowTime[0] + "跟进日报" + nowTime[1]);
		followAdapter = new FollowAdapter(this,listItem, listTag);
		mListView.setAdapter(followAdapter);
		
	}

	// 清空数据集合
	private void initListData() {
		// The clear empties the lists the current adapter still holds, and the reassignment gives
		// the next load new objects, leaving that adapter with the emptied ones.
		listItem.clear();
		listTag.clear();
		listItem = new ArrayList<ArrayList<SunFollow>>();
		listTag = new ArrayList<String[]>();
	}

	/**
	 * 选择日期按钮监听事件
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 实例化一个日历弹窗控件
			final com.decarta.calendar.DateWidgetT d = new com.decarta.calendar.DateWidgetT(
					SubordinateDailyFollowActivity.this);
			// 返回读取时间缓存
			SharedPreferences sp = getSharedPreferences("cand_time", Context.MODE_PRIVATE);
			// A stored value of 0 means nothing is cached, and the calendar opens on today; this
			// class never writes the "cand_time" preference.
			Long times = sp.getLong("time", 0);
			if (times.longValue() == 0) {
				Date date = new Date();
				d.setCalSelected(date);
			} else {
				Date date = new Date(times);
				d.setCalSelected(date);
			}
			d.setOnItemClick(new DateWidgetDayCellT.OnItemClick() {
				@Override
				public void OnClick(DateWidgetDayCellT item) {
					Date date = item.getDate().getTime();
					d.dismiss();
					// 请求数据
					initListData();
					nowCount = 0;
					// The offset becomes whatever DateUtil.dateDiff returns for today's and the
					// picked date's yyyy-MM-dd strings. Later flings step from that value.
					nowCount = DateUtil.dateDiff(
							new SimpleDateFormat("yyyy-MM-dd")
									.format(new Date()),
							new SimpleDateFormat("yyyy-MM-dd").format(date),
							"yyyy-MM-dd");
					closeGroupView();
					loadData(nowCount);
				}
			});
			d.show();
		}
	};
	
	/**
	 * 跟进适配器
	 */
	private class FollowAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
		/**
		 * These are the references passed in at construction; later reassignments of the
		 * activity's fields do not reach this adapter.
		 */
		private ArrayList<ArrayList<SunFollow>> listItem;
	    private ArrayList<String[]> listTag;
        private LayoutInflater layoutInflater;   
        // 构造函数：item,group 数据集合， 上下文
        public FollowAdapter(Context context, ArrayList<ArrayList<SunFollow>> listItem,ArrayList<String[]> listTag) {
            this.listItem = listItem;
            this.listTag=listTag;
            getLayoutInflater();
            layoutInflater=LayoutInflater.from(context);
        }
		//重写历史跟进事件
		@Override
		public void onClick(View v) {
			// The button's tag is the SunFollow set in getChildView. Any exception here, such as a
			// tag of another type, ends in the same failure toast.
			try {
				//强制类型转换
				Button btn = (Button) v;
				//获取tag
				SunFollow follow = (SunFollow) btn.getTag();
				// A customer id is required to open the history screen; a missing name is sent as
				// an empty title.
				if (!TextUtils.isEmpty(follow.getCustomerId())) {
					String customerId = follow.getCustomerId();
					String customerName="";
					if (!TextUtils.isEmpty(follow.getCustomerName())) {
						customerName = follow.getCustomerName();
					}
					Intent intent=new Intent(SubordinateDailyFollowActivity.this, HisFollowupShowActivity.class);
					//传递跟进名字
					intent.putExtra("hisfollowtitle",customerName);
					//传递跟进id
					intent.putExtra("hisfollowid", customerId);
					//跳转
					startActivity(intent);
				} else {
					Toast.makeText(SubordinateDailyFollowActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(SubordinateDailyFollowActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
			}
			
		}

		//下层方法
		@Override
		public SunFollow getChild(int groupPosition, int childPosition) {
			return listItem.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions double as ids, which matches hasStableIds returning false.
			return childPosition;
		}

		@SuppressWarnings("unused")
		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			// 拿到item界面
			View view=layoutInflater.inflate(R.layout.activity_show_follow_item, null);
			TextView textViewCustomer = (TextView) view.findViewById(R.id.activity_show_follow_item_customer);
			TextView textViewName = (TextView) view.findViewById(R.id.activity_show_follow_item_contactname);
			TextView textViewCreatedate = (TextView) view.findViewById(R.id.activity_show_follow_item_createdate);
			LinearLayout relativeLayout = (LinearLayout) view.findViewById(R.id.activity_show_follow_relativeLayout2);
			TextView textViewContactMethod = (TextView) view.findViewById(R.id.activity_show_follow_item_contactMethod);
			TextView textViewContactType = (TextView) view.findViewById(R.id.activity_show_follow_item_contacttype);
			TextView textViewContactdate = (TextView) view.findViewById(R.id.activity_show_follow_item_contactdate);
			TextView textViewContent = (TextView) view.findViewById(R.id.activity_show_follow_item_content);
			TextView textViewFeedback = (TextView) view.findViewById(R.id.activity_show_follow_item_feedback);
			TextView textViewCreteUser = (TextView) view.findViewById(R.id.activity_show_follow_item_createuser);
			TextView textViewNextFollowContent = (TextView) view.findViewById(R.id.activity_show_follow_item_nextfollowcontent);
			TextView textViewNextFollowDate = (TextView) view.findViewById(R.id.activity_show_follow_item_nextfollowdate);
			Button btnHisFollow = (Button) view.findViewById(R.id.followup_signbtn);
			TextView textViewTag = (TextView) view.findViewById(R.id.activity_show_follow_item_tag);
			// 值
			int i=childPosition+1;
			String childTag = String.valueOf(i);
			try {
				textViewTag.setText(childTag);
			} catch (Exception e) {
			}
			SunFollow item = listItem.get(groupPosition).get(childPosition);
			// Each field is set only when non-empty, so the layout's own text stays when a value
			// is missing.
			if (!TextUtils.isEmpty(item.getCustomerName())) {
				textViewCustomer.setText(item.getCustomerName());
			}
			if (!TextUtils.isEmpty(item.getContactName())) {
				textViewName.setText(item.getContactName());
			}
			if (!TextUtils.isEmpty(item.getCreatedate())) {
				textViewCreatedate.setText(item.getCreatedate());
			}
			String s1=item.getContactmethodName();
			if (!TextUtils.isEmpty(s1)) {
				textViewContactMethod.setText(s1);
			}
			String s2=item.getContacttypeName();
			if (!TextUtils.isEmpty(s2)) {
				textViewContactType.setText(s2);
			}
			String s3=item.getContactdate();
			if (!TextUtils.isEmpty(s3)) {
				textViewContactdate.setText(s3);
			}
			String  s4=item.getContent();
			if (!TextUtils.isEmpty(s4)) {
				textViewContent.setText(s4);
			}
			String s5=item.getFeedback();
			if (!TextUtils.isEmpty(s5)) {
				textViewFeedback.setText(s5);
			}
			String s6=item.getCreateuser();
			if (!TextUtils.isEmpty(s6)) {
				textViewCreteUser.setText(s6);
			}
			String s7=item.getNextFollowupContent();
			if (!TextUtils.isEmpty(s7)) {
				textViewNextFollowContent.setText(s7);
			}
			String s8=item.getNextFollowupDate();
			if (!TextUtils.isEmpty(s8)) {
				textViewNextFollowDate.setText(s8);
			}
			// The record's show flag, flipped by onChildClick, decides whether the detail section
			// is visible.
			boolean isLook = Boolean.valueOf(item.isShow());
			if (isLook) {
				relativeLayout.setVisibility(LinearLayout.VISIBLE);
			} else {
				relativeLayout.setVisibility(LinearLayout.GONE);
			}
			
			btnHisFollow.setVisibility(Button.VISIBLE);
			btnHisFollow.setText(" 历史跟进 ");
			// Stores the record on the button so the adapter's onClick can read it back.
			btnHisFollow.setTag(item);
			btnHisFollow.setOnClickListener(this);
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return listItem.get(groupPosition).size();
		}

		@SuppressWarnings("unused")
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

		@SuppressWarnings("deprecation")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view=layoutInflater.inflate(R.layout.listview_tagitem, null);
			TextView tag = (TextView) view.findViewById(R.id.textViewTagName);
			String[] t = (String[]) listTag.get(groupPosition);
			// Example: label "B" with count "1" shows as "B(1条跟进记录)".
			tag.setText(t[1] + "(" + t[2] + "条跟进记录)");
			ImageView mysubcalendarView = (ImageView) view.findViewById(R.id.mysubcalendar_followview);
			if (isOpen[groupPosition]) {
				Drawable leftDrawable = getResources().getDrawable(R.drawable.sort_down);
				mysubcalendarView.setBackgroundDrawable(leftDrawable);
			} else {
				Drawable leftDrawable = getResources().getDrawable(R.drawable.sort_right);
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
	
	/**
	 * 监听事件
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		try {
			// Flips the record's show flag and puts the same object back at the same index, then
			// refreshes so getChildView re-applies the visibility. Exceptions are swallowed.
			SunFollow item = listItem.get(groupPosition).get(childPosition);
			boolean isLook = Boolean.valueOf(item.isShow());
			if (isLook) {
				item.setShow(false);
				listItem.get(groupPosition).remove(childPosition);
				listItem.get(groupPosition).add(childPosition, item);
			} else {
				item.setShow(true);
				listItem.get(groupPosition).remove(childPosition);
				listItem.get(groupPosition).add(childPosition, item);
			}
			followAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		// Returning false leaves the click unconsumed, so the list's default child-click handling
		// still runs.
		return false;
	}

	/**
	 * 触摸手势
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so flings over the list are
		// seen, and the list still gets the touch to scroll.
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Only a mostly horizontal fling changes the day. Example: from (100,200) to (400,230),
		// XLen 300 beats YLen 30, and since the finger moved right, nowCount goes from 0 to -1.
		float XLen = Math.abs(e1.getX() - e2.getX());
		float YLen = Math.abs(e1.getY() - e2.getY());

		if (XLen > YLen) {
			if (e1.getX() < e2.getX()) {
				// 页面还原展位参数
				closeGroupView();
				// The in-animation is cleared while loadData runs and set to the slide direction
				// afterwards, before the old pages are removed.
				flipper.setInAnimation(null);
				// 请求数据
				loadData(--nowCount);
				flipper.setInAnimation(leftIn);
				flipper.removeAllViews();
			} else {
				// 页面还原展位参数
				closeGroupView();
				flipper.setInAnimation(null);
				// 请求数据
				loadData(++nowCount);
				flipper.setInAnimation(rightIn);
				flipper.removeAllViews();
			}
		}
		// Every fling is reported as handled, including vertical ones that change nothing.
		return true;
	}
}
