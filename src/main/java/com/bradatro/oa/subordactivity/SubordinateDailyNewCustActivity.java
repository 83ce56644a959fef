/*
 * Shows, one day at a time, the new customers created by each subordinate in an expandable list
 * whose group headers give a name and a count. loadData asks the "crmFindMemberDailyCustomer"
 * service for the day given by the offset nowCount. Its success callback splits the reply into
 * group tags and customers. sort then buckets the customers by creator into listItem, and initView
 * builds a fresh list page with a new CustomerAdapter that the ViewFlipper shows. Horizontal
 * flings and the date picker change nowCount and reload. The isOpen array, sized in sort, mirrors
 * each group's expanded state so the adapter can pick the header arrow.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.decarta.calendar.DateWidgetDayCellT;
import com.decarta.calendar.DateWidgetT;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Customer;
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

public class SubordinateDailyNewCustActivity extends BaseActivity implements GestureDetector.OnGestureListener ,IOaInterface,ExpandableListView.OnChildClickListener {

	
	/**
	 * Public and static so other code can feed touch events to it; this activity creates it in
	 * onCreate and feeds it every event in dispatchTouchEvent.
	 */
	public static GestureDetector detector;
	//流动视图
	private ViewFlipper flipper;
	//点击进入选择日期的按钮
	private ImageView btnChoiceDate;
	private Animation leftIn,rightIn;
	/**
	 * Day offset passed to DateUtil.getAddDaysDate for the shown day: 0 at start, lowered by a
	 * rightward fling, raised by a leftward one, and recomputed from the date picker.
	 */
	private int nowCount = 0;
	private TextView showDate;
	/**
	 * One customer list per group, index-aligned with listTag, so group i's children are
	 * listItem.get(i).
	 */
	private ArrayList<ArrayList<Customer>> listItem;
	/**
	 * Each entry holds at least three strings: [0] is compared with a customer's creator id, [1]
	 * is shown as the group name, and [2] holds the count written by sort.
	 */
	private ArrayList<String[]> listTag;
	private CustomerAdapter customerAdapter;
	private View view;	
	/**
	 * Indexed by group position; it must have an entry for every group before getGroupView runs,
	 * which sort ensures by sizing it to listTag.
	 */
	private boolean[] isOpen;
	private OaApplication mApp;
	//获取listview
	private ExpandableListView mListView;
	//记录分组展开/收起状态
	ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

		@Override
		public void onGroupCollapse(int groupPosition) {
			// Keeps the arrow state in step with the list; the next header redraw reads this
			// entry.
			isOpen[groupPosition] = false;
		}
	};
	ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		
		@Override
		public void onGroupExpand(int groupPosition) {
			
			isOpen[groupPosition] = true;
		}
	};
	
	//activity获取控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal);
		
		mApp = (OaApplication) getApplication();
		
		//初始化动画
		rightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		leftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		//日期选择按钮
		btnChoiceDate = (ImageView) findViewById(R.id.imageViewFollow);
		btnChoiceDate.setOnClickListener(click);
		//左右滑动监听器
		detector = new GestureDetector(this);
		showDate = (TextView) findViewById(R.id.acitivity_showw_follow_date);
		
		flipper.setFlipInterval(1000);
		
		listItem = new ArrayList<ArrayList<Customer>>();
		listTag = new ArrayList<String[]>();
		
		// initView reads showDate, so it must run after the findViewById calls above; it shows an
		// empty list until loadData's callback builds the populated page.
		initView();
		loadData(nowCount);
	}
	
	//关闭显示客户界面
	private void closeGroupView(){
		// Null until the first sort, so a fling or date pick before any successful reply skips the
		// reset.
		if(isOpen != null){
			for(int i=0;i<isOpen.length;i++){
				isOpen[i] = false;
				customerAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Replaces both lists with new empty ones, so an adapter built earlier keeps the old objects;
	 * the next initView hands the new ones to a new adapter.
	 */
	private void initListData(){
		listItem.clear();
		listTag.clear();
		listItem = new ArrayList<ArrayList<Customer>>();
		listTag = new ArrayList<String[]>();		
	}
	
	 /**
	  * Inflates a new page on each call, sets the header text for the current nowCount and binds a
	  * new adapter to the current listItem and listTag; the caller adds the page to the flipper.
	  */
	 private void initView(){
		 view = LayoutInflater.from(this).inflate(R.layout.activity_show_follow_bg, null);
		 mListView = (ExpandableListView) view.findViewById(R.id.activity_show_follow_listview);
			mListView.setOnGroupCollapseListener(onGroupCollapseListener);
			mListView.setOnGroupExpandListener(onGroupExpandListener);
			mListView.setGroupIndicator(null);
			mListView.setOnChildClickListener(this);
			
			// Element 0 is the MM月dd日 date and element 1 is appended after the "客户日报" label.
			String[] nowTime = DateUtil.getAddDaysDate("MM月dd日", new Date(), nowCount);
			
			showDate.setText(nowTime[0]+"客户日报"+nowTime[1]);
	 		customerAdapter = new CustomerAdapter(this,listItem,listTag);
			mListView.setAdapter(customerAdapter);
			
	 }

	/**
	 * k is the day offset; the date goes out as yyyy-MM-dd under the "date" key. Both callbacks
	 * build and show a new page, the failure one with the lists just emptied by initListData, so
	 * it shows no groups.
	 */
	private void loadData(int k){
		initListData();
		JSONObject params = JsonAnalysis.toJsonObject("date",DateUtil.getAddDaysDate("yyyy-MM-dd", new Date(), k)[0]);
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(this,
				"crmFindMemberDailyCustomer",
				params,getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
					public void onSuccess(JSONObject ret) {
						Log.d("follows", ret.toString());
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						// On a null map only a toast is shown and no page is added.
						map = JsonAnalysis.getSubDailyNewCustomerList(SubordinateDailyNewCustActivity.this,ret);
						if(null == map){
							Toast.makeText(SubordinateDailyNewCustActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
						}
						else{
							ArrayList<Customer> itList = (ArrayList<Customer>) map.get("customer");
							// The tag list comes straight from the reply map, replacing the one
							// initListData created; sort then writes counts into these arrays.
							listTag = (ArrayList<String[]>) map.get("parent");
							for (Customer customer : itList) {
								Log.d("Fengss",customer.toString());
							}
							for (int i=0;i<listTag.size();i++) {
								Log.d("Fengss", listTag.get(i)[0]+"  "+listTag.get(i)[1]+"  "+listTag.get(i)[2]);
							}
							//根据父节点进行排序
							sort(itList);
							// sort must run before initView so the new adapter receives the filled
							// lists and isOpen matches the group count.
							initView();
							// Inserted at index 0 and selected, so the newest page is the one
							// displayed even if older pages remain.
							flipper.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
							flipper.setDisplayedChild(0);
						}
						
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						Log.d("Error",e.toString());
						Toast.makeText(SubordinateDailyNewCustActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
						initView();
						flipper.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
						flipper.setDisplayedChild(0);
					}
				});
	}
	
	//按创建人将客户归入各父节点，并统计数量
		protected void sort(ArrayList<Customer> itList) {
			// Reset on every successful load so all groups start collapsed and the array length
			// equals listTag.size().
			isOpen=new boolean [listTag.size()];
			// With no customers or no tags, every group still gets an empty child list so
			// getChildrenCount has a list for each tag; the counts in [2] stay as received.
			if(itList.size() == 0 || listTag.size() == 0){
				
				Toast.makeText(SubordinateDailyNewCustActivity.this, "无新增客户记录", Toast.LENGTH_SHORT).show();
				for (int i = 0; i < listTag.size(); i++) {
					listItem.add(new ArrayList<Customer>());
				}
			}
			else{
				for (int i = 0; i < listTag.size(); i++) {
					int totle = 0;
					ArrayList<Customer> itemI = new ArrayList<Customer>();
					for (int j = 0; j < itList.size(); j++) {
						String[] arr = listTag.get(i);
						String tagId = arr[0];
						String itemId = String.valueOf(itList.get(j).getCreateUser());
						// Example: tags with ids "7" and "9" and customers created by users 7, 7
						// and 9 give listItem [[c1, c2], [c3]] and counts "2" and "1". Creator ids
						// are compared as strings, hence String.valueOf.
						if(tagId.equals(itemId)){
							totle++;
							itemI.add(itList.get(j));
						}
					}
					// Overwrites the third tag element, which getGroupView shows in the header,
					// with the matched count.
					listTag.get(i)[2] = String.valueOf(totle);
					listItem.add(itemI);
				}
		}
	}
	
	/**
	 * Keeps its own references to the lists passed in, so reassigning the activity's fields does
	 * not change an existing adapter; initView makes a new adapter for that.
	 */
	private class CustomerAdapter extends BaseExpandableListAdapter{
		private ArrayList<ArrayList<Customer>> listItem;
		private ArrayList<String[]> listTag;
		private LayoutInflater layoutInflater;
		
		public CustomerAdapter(Context context,ArrayList<ArrayList<Customer>> listItem,ArrayList<String[]> listTag){
			this.listItem = listItem;
			this.listTag = listTag;
			
			getLayoutInflater();
			this.layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return listItem.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			// Inflates a new row on every call rather than reusing convertView; a field stays
			// unset when the name is empty or the date is null.
			View view = layoutInflater.inflate(R.layout.client_item, null);
			
			Customer clientel = listItem.get(groupPosition).get(childPosition);
			// 公司名称
			TextView textFullname = (TextView) view
					.findViewById(R.id.client_fullname);
			
			// 创建时间
			TextView textLastupdatedata = (TextView) view
					.findViewById(R.id.client_conatctname);
			
			String name = clientel.getBriefName();
					
				// 设置构造器中的实体名字
				if (!TextUtils.isEmpty(name)) {
					// Any "|" in the brief name is displayed as ":".
					textFullname.setText(name.replace("|", ":"));

				}
	
				if (clientel.getCreateDate() != null) {
					textLastupdatedata.setText("初始创建时间："+ DateUtil.dateToString(clientel
							.getCreateDate()));
				}
			
			return view;	
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			return listItem.get(groupPosition).size();
		}
		
		@Override
		public Object getGroup(int groupPosition) {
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
			
			View view = layoutInflater.inflate(R.layout.listview_tagitem, null);
			TextView tag = (TextView) view.findViewById(R.id.textViewTagName);
			String[] t = (String[]) listTag.get(groupPosition);
			// Example: a tag {"7", "A", "2"} shows "A(2条新增客户记录)".
			tag.setText(t[1] + "(" + t[2] +"条新增客户记录"+")");
			
			ImageView mysubcalendarView = (ImageView)view.findViewById(R.id.mysubcalendar_followview);
			// Down arrow for an expanded group, right arrow for a collapsed one, read from isOpen
			// as kept by the expand and collapse listeners.
			if(isOpen[groupPosition]){
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.sort_down);
				mysubcalendarView.setBackgroundDrawable(leftDrawable);
			}else{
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
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so flings over the list are
		// still seen; the detector's return value is ignored here.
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

		// A fling counts as horizontal only when its X travel exceeds its Y travel; both branches
		// return true.
		final float XLen = Math.abs(e1.getX() - e2.getX());
		final float YLen = Math.abs(e1.getY() - e2.getY());
		if (XLen > YLen) {

		// Finger moved right: one day back, since nowCount is decremented before loadData uses it.
		if (e1.getX() < e2.getX()) {

				// Clears isOpen before the lists are rebuilt for the new day.
				closeGroupView();
				flipper.setInAnimation(null);
				loadData(--nowCount);
				flipper.setInAnimation(leftIn);
				flipper.removeAllViews();
				
				} else {
					closeGroupView();
					flipper.setInAnimation(null);
					// Finger moved left: one day forward.
					loadData(++nowCount);
					flipper.setInAnimation(rightIn);
					flipper.removeAllViews();
				}
			return true;
		}
		return true;
		
	}
	
	//选择按钮监听
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DateWidgetT d = new DateWidgetT(SubordinateDailyNewCustActivity.this);
			// A stored "time" of 0, also the default when absent, opens the picker on today;
			// otherwise on that stored instant.
			SharedPreferences mTimes = getSharedPreferences("cand_time", Context.MODE_PRIVATE);
			Long times = mTimes.getLong("time", 0);

			if (times == 0) {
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
					//更新列表
					initListData();
					nowCount = 0;
					// The offset becomes DateUtil.dateDiff of today and the picked day, both as
					// yyyy-MM-dd strings, so the time of day is ignored; no page is removed here,
					// and loadData's callback puts the new page at index 0.
					nowCount = DateUtil.dateDiff(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
							new SimpleDateFormat("yyyy-MM-dd").format(date), "yyyy-MM-dd");
					closeGroupView();
					loadData(nowCount);
				}
			});
			d.show();
		}

	};

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		try {
			// Any exception here, such as a position with no list entry, ends in the "操作失败" toast.
			Customer subordClientel = listItem.get(groupPosition).get(childPosition);
			
			
			if(subordClientel instanceof Customer){
				Intent intent = new Intent(SubordinateDailyNewCustActivity.this,
						SubordinateShowActivity.class);
				Bundle bundle = new Bundle();
				// The whole Customer goes to SubordinateShowActivity as a Serializable extra under
				// "client_intent_id".
				bundle.putSerializable("client_intent_id", subordClientel);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} catch (Exception e) {
				Toast.makeText(SubordinateDailyNewCustActivity.this, "操作失败",
				Toast.LENGTH_SHORT).show();
		}

		// Returning false reports the click as not handled to the list.
		return false;
	}
}
