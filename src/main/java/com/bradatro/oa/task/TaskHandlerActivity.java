/*
 * Shows one task's handling records as an expandable list, where each record becomes a group with
 * a four-slot header tag (subject, sender, formatted date, type) and one child drawn as a
 * two-column table of labelled fields. The adapter reads three index-aligned structures by group
 * position: listItem for the children, listTag for the headers, and isOpen for expansion state.
 * sort fills them, and isAddPromi can put an extra promise group in front of a record's own group.
 * initView sets button visibility from whether the state is "Processing" and binds a new adapter
 * over the current lists. The handler button opens another activity for a result, and a RESULT_OK
 * reply calls loadData again; the remind button builds a calendar reminder and shows a bottom
 * popup for choosing the minutes.
 */
package com.bradatro.oa.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.OaTaskHandler;
import com.bradatro.oa.model.OaTaskHandlerItem;
import com.bradatro.oa.model.TaskCalendarRemind;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.widget.BottomPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/******************************************************************************
 * 
 * @ClassName: TaskHandlerActivity
 * 
 * @Description: 流程对应处理单项(包括抄送）
 ******************************************************************************/
public class TaskHandlerActivity extends BaseActivity implements IOaInterface {
	/**
	 * Request code passed to startActivityForResult in buttonHandlerImp and matched in
	 * onActivityResult.
	 */
	public static final int HANDLER_EACH_TO_HANDLER = 100;
	public static final int HANDL_ITEM_TO_HANDLER_EACH = 200;
	
	private ExpandableListView mListView;
	private TaskHandlerAdapter handlerAdapter;
	private Long taskId;
	private OaTaskHandler oaTaskHandler;
	private OaApplication mApp;
	/**
	 * One flag per group, index-aligned with listTag; the expand and collapse listeners write it
	 * and getGroupView reads it to choose the arrow icon.
	 */
	private boolean[] isOpen;
	/**
	 * Each inner list holds the children of one group; sort puts exactly one item in each.
	 */
	private ArrayList<ArrayList<OaTaskHandlerItem>> listItem;
	/**
	 * Per-group header strings: [0] subject or the promise marker, [1] sender, [2] formatted date,
	 * [3] type.
	 */
	private ArrayList<String[]> listTag;
	/**
	 * Created fresh on each remind-button click and read later by the popup callback in
	 * initBottomView.
	 */
	private TaskCalendarRemind mCalendarRemind;
	private Button buttonHandler, buttonRemind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_handler);
		buttonHandler = (Button) findViewById(R.id.activity_task_handler_btnhandler);
		buttonHandler.setOnClickListener(new buttonHandlerImp());
		// Both buttons start hidden, and only initView makes them visible for a "Processing" task.
		buttonHandler.setVisibility(View.GONE);

		buttonRemind = (Button) findViewById(R.id.activity_task_handler_btnremind);
		buttonRemind.setOnClickListener(new buttonRemindImp());
		buttonRemind.setVisibility(View.GONE);

		// Long.MAX_VALUE marks a missing extra; the toast is shown but onCreate carries on with
		// that value.
		taskId = getIntent().getLongExtra("taskId", Long.MAX_VALUE);
		if (taskId == Long.MAX_VALUE) {
			Toast.makeText(TaskHandlerActivity.this, "操作失败", Toast.LENGTH_SHORT)
					.show();
		}
		listItem = new ArrayList<ArrayList<OaTaskHandlerItem>>();
		listTag = new ArrayList<String[]>();
		oaTaskHandler = new OaTaskHandler();
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("syrenia_log", "TaskHandlerActivity onDestroy");
	}
	
	/**
	 * The popup callback parses the chosen entry's "key" as whole minutes; a non-numeric key
	 * throws NumberFormatException, which is caught and printed. It relies on buttonRemindImp
	 * having set mCalendarRemind before calling this.
	 */
	public void initBottomView() {
		BottomPopWindow.BottomPopWindowItemClick clickItem = new BottomPopWindow.BottomPopWindowItemClick() {

			@Override
			public void getItem(HashMap<String, String> hashMap) {
				try {
					if (hashMap != null
							&& !TextUtils.isEmpty(hashMap.get("key"))) {
						mCalendarRemind.setRemindMinutes(Integer
								.parseInt(hashMap.get("key")));
						Log.d("Feee", mCalendarRemind.toString());
						mCalendarRemind.setCalendarRemind(TaskHandlerActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ArrayList<HashMap<String, String>> itemButtonList = TaskCalendarRemind
				.getItemButtonList();
		BottomPopWindow bottomPopWindow = new BottomPopWindow(this, clickItem,
				itemButtonList);
		
		// The inflated view serves only as the anchor for showAtLocation, which places the popup
		// bottom-centre with zero offsets.
		View pop = getLayoutInflater().inflate(R.layout.customer_add_popwindow,
				null);
		bottomPopWindow.showAtLocation(pop, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the handler activity triggers a reload; cancelled results and
		// other request codes are ignored.
		if (requestCode == HANDLER_EACH_TO_HANDLER
				&& resultCode == Activity.RESULT_OK) {
			loadData();
		} 
	}

	/**
	 * Returns nine flags that are all false unless the state is "Processing". For example, a
	 * Processing task that is for me, not promised, owned and not newly notified yields true at 0
	 * to 6 and false at 7 and 8.
	 */
	private boolean[] getEachHandlerButtonVisibil() {
		boolean[] buttonVisibil = new boolean[9];
		if (oaTaskHandler.getState().equals("Processing")) {
			buttonVisibil[0] = true;
			if (oaTaskHandler.isForMeHandle()) {
				if (!oaTaskHandler.getPromised()) {
					buttonVisibil[1] = true;
				}

				if (oaTaskHandler.isOwner()) {
					buttonVisibil[2] = true;
					buttonVisibil[5] = true;
				}

				buttonVisibil[3] = true;
				buttonVisibil[4] = true;
				if (!oaTaskHandler.isOwner()) {
					buttonVisibil[7] = true;

				}
			}

			if (oaTaskHandler.isOwner()) {
				buttonVisibil[6] = true;
			}
			if (oaTaskHandler.isNewNotify()) {
				buttonVisibil[8] = true;
			}

		} 
		return buttonVisibil;
	}

	/**
	 * Replacing the lists means an adapter built earlier keeps the old references; initView builds
	 * a new adapter, so it has to run after the lists are refilled.
	 */
	private void initListData() {
		listItem.clear();
		listTag.clear();
		listItem = new ArrayList<ArrayList<OaTaskHandlerItem>>();
		listTag = new ArrayList<String[]>();
		oaTaskHandler = new OaTaskHandler();
	}

    private void loadData() {
		JsonAnalysis.toJsonObject("taskId", taskId);
		mApp = (OaApplication) this.getApplication();
	}
	
	/**
	 * 第一项的属性，采用对应处理的属性
	 */
	private void setFirstItemToHandler(ArrayList<OaTaskHandlerItem> itList) {
		// Copies task-level fields over the first record so that group 0 shows the task itself; a
		// null or empty list is left untouched.
		if (itList != null && itList.size() > 0) {
			OaTaskHandlerItem item = itList.get(0);;
			item.setSenderName(oaTaskHandler.getSenderName());
			item.setCreateDate(oaTaskHandler.getReleaseDate());
			item.setReqDate(oaTaskHandler.getPlannedFinishTime());
			
			String taskTypeName = oaTaskHandler.getTaskTypeName();
			item.setTitle(taskTypeName);
			item.setStateName(oaTaskHandler.getStateName());
            item.setSubject(oaTaskHandler.getSubject());
            // The principal name stored here is what getChildView labels 责任人 for group 0.
            item.setTo(oaTaskHandler.getPrincipalName());
            item.setContent(oaTaskHandler.getContent());
		}
	}



	/**
	 * Keeps input order and turns each item into one group, and possibly a promise group before
	 * it. Any exception is swallowed, which can leave the lists partly filled and isOpen not
	 * reallocated.
	 */
	protected void sort(ArrayList<OaTaskHandlerItem> itList) {
		try {
			for (OaTaskHandlerItem item : itList) {
				// Slots default to "" so header code can test for emptiness, and null fields stay
				// "".
				String[] arrIt = { "", "", "", "", };
				String title = item.getSubject();
				String sender = item.getSenderName();
				String type = item.getTitle();
				// A null creation date leaves the date slot empty.
				String reqDate = item.getCreateDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(item.getCreateDate());
				if (!TextUtils.isEmpty(title))
					arrIt[0] = title;
				if (!TextUtils.isEmpty(sender))
					arrIt[1] = sender;
				if (!TextUtils.isEmpty(reqDate))
					arrIt[2] = reqDate;
				if (!TextUtils.isEmpty(type))
					arrIt[3] = type;
				
				// isAddPromi overwrites slots 0 and 2 on this copy, so the record's own tag in
				// arrIt keeps its subject and creation date.
				String[] tempArrIt = { arrIt[0], arrIt[1], arrIt[2], arrIt[3]};
					
				// Because this runs before the record's group is added, a promise group always
				// comes directly before its record. A 承诺 item with a promise date yields the
				// groups [promise, record].
				isAddPromi(tempArrIt, item);
				listTag.add(arrIt);
				ArrayList<OaTaskHandlerItem> itemI = new ArrayList<OaTaskHandlerItem>();
				itemI.add(item);
				listItem.add(itemI);
			}
			isOpen = null;
			// Sized only after all groups are added so indexes match; a fresh array is all false,
			// meaning every group starts collapsed.
			isOpen = new boolean[listTag.size()];
		} catch (Exception e) {
		}

	}

	/**
	 * Adds a group only when a promise date exists and the title is exactly "承诺". A null title
	 * throws here and the exception ends up in sort's catch. The group's child is a blank
	 * OaTaskHandlerItem, so expanding it shows an empty table.
	 */
	private void isAddPromi(String[] arrIt, OaTaskHandlerItem item) {
		if (item.getMyPromiseDate() != null
				&& item.getTitle().equals("承诺")) {
			// getGroupView checks this marker to draw a red, right-aligned promise line instead of
			// the normal header.
			arrIt[0] = "STASKHANDLERINGNOTITLE";
			if (item.getMyPromiseDate() != null) {
				arrIt[2] = new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(item.getMyPromiseDate());
			}
			listTag.add(arrIt);
			ArrayList<OaTaskHandlerItem> promisI = new ArrayList<OaTaskHandlerItem>();
			promisI.add(new OaTaskHandlerItem());
			listItem.add(promisI);
		}
	}   

    private void initView() {
    	try {		
		// Defaults to false when the caller did not pass the extra.
		boolean showRemindButton = getIntent().getBooleanExtra("showRemindButton", false);
		if (oaTaskHandler.getState().equals("Processing")) {
			buttonHandler.setVisibility(View.VISIBLE);
			buttonRemind.setVisibility(View.VISIBLE);
			
			if (showRemindButton) {
				// Bottom margin in pixels: 60 when both buttons show, 30 for the handler button
				// alone, 0 when neither shows.
				setLayoutParms(60);
			} else {
				setLayoutParms(30);
				buttonRemind.setVisibility(View.GONE);
			}
		} else {
			buttonHandler.setVisibility(View.GONE);
			buttonRemind.setVisibility(View.GONE);
			setLayoutParms(0);
		}
    	} catch (Exception e) {
    	}
		mListView = (ExpandableListView) findViewById(R.id.activity_task_handler_listview);
		mListView.setOnGroupCollapseListener(onGroupCollapseListener);
		mListView.setOnGroupExpandListener(onGroupExpandListener);
		mListView.setGroupIndicator(null);
		// The adapter holds the current listItem and listTag references, so later reassignment of
		// those fields is not seen by it.
		handlerAdapter = new TaskHandlerAdapter(this, listItem, listTag);
		mListView.setAdapter(handlerAdapter);
    	try {
			// At this point no group is expanded, so getCount equals the group count and the last
			// index is the newest group; expanding it fires onGroupExpand, which sets its isOpen
			// flag. The try covers the case of an empty list.
			mListView.setSelection(mListView.getCount() - 1);
			mListView.expandGroup(mListView.getCount() - 1);
    	} catch (Exception e) {
    		
    	}
	}

	/**
	 * Replaces the list's layout params with match-parent in both directions plus the given bottom
	 * margin, so any other params on the list are dropped.
	 */
	private void setLayoutParms(int i) {
		try {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.MATCH_PARENT,
		RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, i);
		mListView.setLayoutParams(params);
		} catch (Exception e) {
			
		}
	}

	ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

		@Override
		public void onGroupCollapse(int groupPosition) {

			// The position indexes isOpen directly, so it must have been sized by sort to the
			// current group count.
			isOpen[groupPosition] = false;
		}
	};
	// 展开
	ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {

			isOpen[groupPosition] = true;
		}
	};

	/**
	 * Appends a full row to the table: a divider line, a row made of the key cell, a vertical line
	 * and the wrapping value cell, then another divider. Cells take 28% and 70% of the screen
	 * width, so on a 1080 px screen rint gives 302 and 756.
	 */
	public void addView(String key, String value, TableLayout tableLayout, int groupPosition) {

		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();

		View v0 = new View(this);
		TableRow.LayoutParams lp0 = new TableRow.LayoutParams();
		// Fixed pixel width, independent of the screen width used for the cells.
		lp0.width = 800;
		lp0.height = 2;
		lp0.leftMargin =10;
		lp0.rightMargin =100;
		v0.setLayoutParams(lp0);
		v0.setBackgroundResource(R.drawable.nr_line);
		tableLayout.addView(v0);

		TableRow tr = new TableRow(this);
		TextView textView = new TextView(this);
		textView.setPadding(5, 10, 0, 10);
		textView.setWidth((int) Math.rint(screenWidth * 0.28));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(key);
		tr.addView(textView);

		View v1 = new View(this);
		TableRow.LayoutParams lp = new TableRow.LayoutParams();
		lp.width = 3;
		lp.height = TableRow.LayoutParams.MATCH_PARENT;
		v1.setLayoutParams(lp);
		v1.setBackgroundResource(R.drawable.v_line);
		tr.addView(v1);

		TextView textView2 = new TextView(this);
		textView2.setPadding(5, 10, 0, 10);
		textView2.setWidth((int) Math.rint(screenWidth * 0.70));
		textView2.setHeight(TableRow.LayoutParams.WRAP_CONTENT);
		textView2.setSingleLine(false);
		textView2.setGravity(Gravity.CENTER_VERTICAL);
		textView2.setText(value);
		tr.addView(textView2);
		
		// Even groups use selector_listview5_2 and odd ones selector_listview5_1, the same rule
		// getGroupView applies, so a header and its body match.
		if (groupPosition % 2 == 0) {
			tr.setBackgroundResource(R.drawable.selector_listview5_2);
		} else {
			tr.setBackgroundResource(R.drawable.selector_listview5_1);
		}
		tableLayout.addView(tr);

		View v2 = new View(this);
		TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
		lp3.width = 800;
		lp3.height = 2;
		lp3.leftMargin =10;
		lp3.rightMargin =100;
		v2.setLayoutParams(lp3);
		v2.setBackgroundResource(R.drawable.nr_line);
		tableLayout.addView(v2);
	}

	/**
	 * Reads the activity's lists by reference and never copies them.
	 */
	private class TaskHandlerAdapter extends BaseExpandableListAdapter {
		private LayoutInflater layoutInflater;
		private ArrayList<ArrayList<OaTaskHandlerItem>> listItem;
		private ArrayList<String[]> listTag;

		public TaskHandlerAdapter(TaskHandlerActivity taskHandlerActivity,
				ArrayList<ArrayList<OaTaskHandlerItem>> listItem,
				ArrayList<String[]> listTag) {
			this.listItem = listItem;
			this.listTag = listTag;
			getLayoutInflater();
			this.layoutInflater = LayoutInflater.from(taskHandlerActivity);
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
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Inflates a new view on every call and ignores convertView.
			View view = null;

			view = layoutInflater.inflate(
					R.layout.mysubcalendar_listview_tagcontent, null);
		
			try {
			TableLayout tableLayout = (TableLayout) view
					.findViewById(R.id.mysubcalendar_tablayout);

			OaTaskHandlerItem oaTaskHandlerItem = listItem.get(groupPosition)
					.get(childPosition);	
			if (!TextUtils.isEmpty(oaTaskHandlerItem.getTo())) {
				// Group 0 holds the task itself and gets the 责任人 label; every other group labels
				// the same field 收件人.
				if (groupPosition == 0) {
				addView("责任人", oaTaskHandlerItem.getTo(),
						tableLayout, groupPosition);
				} else {
					addView("收件人", oaTaskHandlerItem.getTo(),
					tableLayout, groupPosition);
				}
			}
			if (oaTaskHandlerItem.getReqDate() != null)
				addView("要求完成时间", new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(oaTaskHandlerItem.getReqDate()), tableLayout, groupPosition);
			if (oaTaskHandlerItem.getMyPromiseDate() != null)
				addView("承诺时间", new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(oaTaskHandlerItem.getMyPromiseDate()),
						tableLayout, groupPosition);
			if (!TextUtils.isEmpty(oaTaskHandlerItem.getTitle()))
				addView("处理类型", oaTaskHandlerItem.getTitle(), tableLayout, groupPosition);
			if (!TextUtils.isEmpty(oaTaskHandlerItem.getContent()))
				addView("内容", oaTaskHandlerItem.getContent(), tableLayout, groupPosition);
			// The extra data is parsed as an int and mapped through DateUtil.getScore; non-numeric
			// text is skipped by the inner catch so that the later 抄送 row is still added.
			if (!TextUtils.isEmpty(oaTaskHandlerItem.getExtraData())) {
				try {
				addView("评分", DateUtil.getScore(Integer.parseInt(oaTaskHandlerItem.getExtraData())), tableLayout, groupPosition);
				} catch (Exception e) {
				}
			}
			if (!TextUtils.isEmpty(oaTaskHandlerItem.getCc()))
			addView("抄送", oaTaskHandlerItem.getCc(), tableLayout, groupPosition);
			} catch (Exception e) {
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
			View view = layoutInflater.inflate(
					R.layout.task_handler_item_groupview, null);
			try {
			TextView princpil = (TextView) view
					.findViewById(R.id.task_handler_item_groupview_princpil);
			TextView title = (TextView) view
					.findViewById(R.id.task_handler_item_groupview_title);

			TextView type = (TextView) view
					.findViewById(R.id.task_handler_item_groupview_type);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.task_handler_item_groupview_imgview);

			// Slot order matches what sort built: subject or marker, sender, date, type.
			String[] t = (String[]) listTag.get(groupPosition);

			if (t[0].equals("STASKHANDLERINGNOTITLE"))// 判断是否是承诺项
			{
				StringBuffer buffer = new StringBuffer();
				// Reads as sender 承诺 promise-date 前完成; slot 2 holds the promise date that
				// isAddPromi wrote.
				buffer.append(t[1]).append("承诺").append(t[2]).append("前完成");
				if (null != buffer) {
					title.setText(buffer.toString());
					title.setTextColor(Color.RED);
					title.setGravity(Gravity.RIGHT);// 设置文本内容排列的方式
					imageView.setVisibility(View.GONE);
				}
			} else {
				title.setTextColor(Color.BLACK);//字体颜色
				title.setGravity(Gravity.LEFT);
				imageView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(t[0])) {
					// Position 1 gets the task-title label and all others the handling-title
					// label; an inserted promise group shifts the positions that follow it.
					if (groupPosition == 1) {
						title.setText("任务标题：" + t[0]);
					} else {
						title.setText("处理标题：" + t[0]);
					}
				}
				if (!TextUtils.isEmpty(t[3])) {
					type.setText(t[3]);
					type.setTextColor(Color.BLACK);
				}
				StringBuffer buffer = new StringBuffer();
				String sender = "";
				String sendDate = "";
				if (!TextUtils.isEmpty(t[1]))
					sender = t[1];
				if (!TextUtils.isEmpty(t[2]))
					sendDate = t[2];
					// A 1-based position that counts promise groups as well, so group index 2
					// shows "#3 ".
					String orderTitle = "#"+String.valueOf(groupPosition + 1)+" ";
					buffer.append(orderTitle).append(sender).append("发送于").append(sendDate);
				princpil.setTextColor(Color.BLACK);
				princpil.setText(buffer.toString());
			}
			// Down arrow when expanded, right arrow when collapsed; any index error here is
			// swallowed by the surrounding catch.
			if (isOpen[groupPosition])// 确定 icon
			{
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.sort_down);
				imageView.setBackgroundDrawable(leftDrawable);

			} else {
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.sort_right);
				imageView.setBackgroundDrawable(leftDrawable);
			}
			LinearLayout linearLayout = (LinearLayout) view
					.findViewById(R.id.task_handler_item_groupview_lin);
			
			if (groupPosition % 2 == 0) {
				linearLayout.setBackgroundResource(R.drawable.selector_listview5_2);
			} else {
				linearLayout.setBackgroundResource(R.drawable.selector_listview5_1);
			}
			} catch (Exception e) {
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
	 * Builds the reminder from the subject, content and planned finish time, skipping empty or
	 * null values, then lets the popup choose the minutes and save it.
	 */
	class buttonRemindImp implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			try {
				if (oaTaskHandler != null) {
					mCalendarRemind = new TaskCalendarRemind();
					if (!TextUtils.isEmpty(oaTaskHandler.getSubject())) {
						mCalendarRemind.setTitle(oaTaskHandler.getSubject());
					}
					if (!TextUtils.isEmpty(oaTaskHandler.getContent())) {
						mCalendarRemind.setContent(oaTaskHandler.getContent());
					}
				    if (oaTaskHandler.getPlannedFinishTime() != null) {
				    	mCalendarRemind.setStareTime(oaTaskHandler.getPlannedFinishTime());
				    }
					initBottomView();
				}
						
				} catch (Exception e) {
					
				}
		}
	}
	
	class buttonHandlerImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			boolean[] buttonVisibil = getEachHandlerButtonVisibil();
			// Order matters to the receiver: index 0 is the query-close id and index 1 is the
			// return-back id.
			long[] backReturnIds = {oaTaskHandler.getQueryCloseTo(), oaTaskHandler.getReturnBackTo()};
			Bundle bundle = new Bundle();
			bundle.putBooleanArray("buttonVisibil", buttonVisibil);
			bundle.putLongArray("backReturnIds", backReturnIds);
			Intent intent = new Intent(TaskHandlerActivity.this,
					TaskbEachHandlerActivity.class);
			intent.putExtras(bundle);
			// Sent as a String here, while this activity reads its own taskId extra as a long.
			intent.putExtra("taskId", String.valueOf(taskId));
			intent.putExtra("planTask", oaTaskHandler.isPlanTask());
			startActivityForResult(intent, HANDLER_EACH_TO_HANDLER);
		}
	}
}
