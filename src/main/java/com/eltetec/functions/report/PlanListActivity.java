/*
 * Shows a day-by-day history of plans as an endlessly scrolling list, fetched from the server a
 * few days at a time. onScroll watches how many rows remain below the visible window. When too few
 * remain, the IM service reports a connection and not all history has been fetched, it claims the
 * taskRunning flag so that only one requestData call runs at a time. The callbacks of requestData
 * append days to the data list that the adapter reads directly, hide the footer spinner, release
 * taskRunning and drop the footer once a short page shows that the history is used up. A comment
 * returned from another screen is attached to the day whose date matches it.
 */
package com.eltetec.functions.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.PlanRemind;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanListActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	/**
	 * This is the same list instance the adapter holds, so appending to it and calling
	 * notifyDataSetChanged is how new days appear; requestData treats the last element as the
	 * oldest day loaded.
	 */
	private ArrayList<DepartDailyPlan> data;
	private HisPlanAdapter mAdapter;
	private ListView mListView;
	/**
	 * Becomes true once a response holds fewer than preFetchSize days; after that onScroll stops
	 * starting requests.
	 */
	private boolean allFetched ;
	private ProgressBar loadMorePg;
	private TextView textView;
	/**
	 * Value 1 adds includeWork to each request, and 0 or 1 makes the adapter render the work-plan
	 * section.
	 */
	private int state = 1;// 历史计划的显示状态
	private View loadMoreView;
	/**
	 * Index of the last visible row, counting the footer, so with 10 days loaded it equals
	 * data.size() (10) exactly when the footer row is on screen.
	 */
	private int lastVisibleIndex ;
	/**
	 * Number of days asked for per request as "limit", and also the page size below which
	 * allFetched is set.
	 */
	private int preFetchSize = 5;
	/**
	 * Example: 12 rows in total with rows 7 to 9 visible leaves 12 - 10 = 2 rows below, which is
	 * fewer than 3, so a fetch starts.
	 */
	private int nextFetchWhen = 3;// 判断是否到了滑动的临界点
	/**
	 * Set by both request callbacks so that the next onScroll hides the footer spinner and text
	 * once, then clears it.
	 */
	private boolean isViewDisappear;
	/**
	 * Claimed with compareAndSet in onScroll and released in both request callbacks, so
	 * overlapping requests cannot start.
	 */
	private AtomicBoolean taskRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			initView();
		
	}

	/**
	 * Resets the paging state and wires the list; the footer is added before setAdapter (older
	 * platform versions require that order) and is not selectable. No fetch starts here: with an
	 * empty list only the footer row exists (total 1, first 0, visible 1), so the remaining-rows
	 * test in onScroll passes and that method starts the first request.
	 */
	private void initView() {
		allFetched = false;
		lastVisibleIndex = 0;
		isViewDisappear = false;
		taskRunning=new AtomicBoolean(false);
		setContentView(R.layout.activity_public_list);
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.listView);
		data = new ArrayList<DepartDailyPlan>();
		mAdapter = new HisPlanAdapter(this, data);
	
		mListView.setOnScrollListener(this);
		loadMoreView =  this.getLayoutInflater().inflate(R.layout.drug_page_view, null);
		loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		textView = (TextView) loadMoreView.findViewById(R.id.tv);
		mListView.addFooterView(loadMoreView, null, false);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == data.size()) {
			loadMorePg.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int i = firstVisibleItem + visibleItemCount -1;

		try {

			lastVisibleIndex = i;
			// One-shot hide after a request has finished, so the spinner doesn't linger on screen.
			if (isViewDisappear) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				isViewDisappear = false;
			}

			// Without an IM connection the footer stays hidden and no request is made.
			if (!application.getImService().isConnected()) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
			}else{
			
				// Counts the rows after the visible window and fetches once fewer than
				// nextFetchWhen remain.
				if (totalItemCount - (firstVisibleItem + visibleItemCount) < nextFetchWhen) {
					
					// The check and the claim happen in one atomic step, so the many onScroll
					// calls during a fling start at most one request.
					if(!allFetched && taskRunning.compareAndSet(false, true)){
					requestData();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == 101 && data.hasExtra("comment")) {
					Comment c = (Comment) data.getSerializableExtra("comment");
					if (c != null && !TextUtils.isEmpty(c.getRefId())) {
						for (DepartDailyPlan d : this.data) {
							if (d.getCreateTime() != null) {
								String id = DateUtil.dateToString(d.getCreateTime(), "yyyy-MM-dd");
								if (c.getRefId().equals(id)) {
									d.getDailyComments().add(c);
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Renders one card per day from the activity's shared data list.
	 */
	class HisPlanAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<DepartDailyPlan> mData;
		private Activity activity;

		public HisPlanAdapter(Activity activity,
				ArrayList<DepartDailyPlan> mData) {
			this.mData = mData;
			this.activity = activity;
			inflater = LayoutInflater.from(activity);

		}

		public int getCount() {
			return mData.size();
		}

		public DepartDailyPlan getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh view is inflated on each call because addPlanView appends rows into workLin;
			// a recycled view would first need those rows cleared.
			View view = inflater.inflate(R.layout.activity_his_plan_item, parent, false);
			TextView remark = (TextView) view.findViewById(R.id.remark);
			LinearLayout workLin = ((LinearLayout) view.findViewById(R.id.work_lin));
			LinearLayout personalLin = ((LinearLayout) view.findViewById(R.id.personal_lin));
			View bottomLine = view.findViewById(R.id.personal_botline);
			TextView workTitle = (TextView)view.findViewById(R.id.work_plan);
			TextView personTitle = (TextView) view.findViewById(R.id.personal_plan);
			LinearLayout linWork = (LinearLayout)view.findViewById(R.id.lin_work);
			LinearLayout linPersonal = (LinearLayout)view.findViewById(R.id.lin_personal);
			RelativeLayout work_plan_rl = (RelativeLayout)view.findViewById(R.id.work_plan_rl);
			View linLine = view.findViewById(R.id.lin_line);
			LinearLayout justRoot = (LinearLayout)view.findViewById(R.id.his_plan_root);
			// Hidden by default and shown only as the "(无)" placeholder when a day has no work
			// plans.
			work_plan_rl.setVisibility(View.GONE);
			try {
				final DepartDailyPlan item = mData.get(position);
				remark.setText(DateUtil.dateToString(item.getCreateTime(), "yyyy年M月d日"));

				ArrayList<Plan> workData = new ArrayList<Plan>();
				ArrayList<Plan> personalData = new ArrayList<Plan>();
				// Splits the day's plans into work and personal lists and skips null entries and
				// entries without an id.
				for (Plan df : item.getDailyPlans()) {
					if (df != null && df.getId() != null) {
						if (df.isWork()) {
							workData.add(df);
						}else{
							personalData.add(df);
						}
					}
				}
					justRoot.setVisibility(View.VISIBLE);
					
					// For state 0 or 1 only the work section is shown; the personal section and
					// its divider stay hidden.
					if(state == 0 || state == 1){
					linWork.setVisibility(View.VISIBLE);
					linPersonal.setVisibility(View.GONE);
					linLine.setVisibility(View.GONE);
					if(workData.size() == 0){
						workTitle.setText("(无)");
						work_plan_rl.setVisibility(View.VISIBLE);
						workLin.setVisibility(View.GONE);
						linLine.setVisibility(View.GONE);
					}

					else{
					workLin.setVisibility(View.VISIBLE);
					// Rows are numbered by their position in workData and blank titles are
					// skipped, so with 3 plans and a blank second title the rows read "1." and
					// "3."; the last index passes showLine false so it has no divider.
					for (int i = 0; i < workData.size(); i++) {
						if(!TextUtils.isEmpty(workData.get(i).getTitle())){
						addPlanView(workData.get(i), String.valueOf(i + 1), workLin,i!= workData.size()-1 ? true : false);
						}
					}

					}
					}
					 
				
				// CommentService fills the comment area. The comment link is hidden when the day
				// has no comments; otherwise tapping it opens the comment activity for that day,
				// and any failure there is swallowed.
				CommentService.newInstance(activity).setCommentView(activity, view, item.getDailyComments());
				TextView comment = (TextView) view.findViewById(R.id.comment);
				if (item.getDailyComments() == null || item.getDailyComments().size() == 0) {
					comment.setVisibility(View.GONE);
				} else {
					comment.setVisibility(View.VISIBLE);
					comment.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								item.createCommetntActivity(activity);
							} catch (Exception ex) {

							}
						}
					});
				}
			} catch (Exception e) {
				// On any failure the partly filled view is still returned, so the row shows
				// whatever had been set.
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Inflates one plan row and appends it to the given container. Only a NORMAL plan with a
		 * remind date shows a bell with the time as HH:mm. The state line shows the create date as
		 * "M/dd HH:mm" followed by the state name, or a blank when there is no create date. The
		 * local state TextView shadows the activity's state field.
		 */
		public void addPlanView(Plan df, String key, LinearLayout linearLayout, boolean showLine) throws Exception {
			LinearLayout lin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.day_plan_itemview, null);
			lin.setBackgroundResource(R.drawable.syrenia_press_bg);
			TextView index = (TextView) lin.findViewById(R.id.index);
			TextView coutent = (TextView)lin.findViewById(R.id.coutent);
			TextView state = (TextView)lin.findViewById(R.id.state);
			TextView remindTime = (TextView)lin.findViewById(R.id.remindtime);
			TextView createTime  = (TextView)lin.findViewById(R.id.createTime);
			index.setText(key+".");
			coutent.setText(df.getTitle());
			
			StringBuffer bufferSatate = new StringBuffer();
			if(df.getPlanState()!= PlanState.NORMAL){
				remindTime.setVisibility(View.GONE);
				bufferSatate.append(df.getPlanStateName());
			}else{
				if (df.getRemindDate() != null) {
					remindTime.setVisibility(View.VISIBLE);
					remindTime.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bell_min), null, null, null);
					remindTime.setText("  "+DateUtil.dateToString(df.getRemindDate(), "HH:mm"));
				}
			}
			if (df.getCreateDate() != null) {
				state.setText( DateUtil.dateToString(df.getCreateDate(), "M/dd HH:mm") +"，"+ df.getPlanStateName());
				createTime.setVisibility(View.GONE);
			}else {
				state.setText(" ");
				createTime.setVisibility(View.GONE);
			}
			
			if(!showLine){
				lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
			}
			linearLayout.addView(lin);
		}
	}
	
	/**
	 * Builds the paging request. On the first load the date is omitted; after that it is the day
	 * before the last loaded day, so a last day D gives D minus 1 as yyyy-MM-dd. The callbacks
	 * touch the list and footer directly, and the success callback releases taskRunning in a
	 * finally block even when success is false or parsing throws.
	 */
	private void requestData() throws Exception{
		JSONObject params = new JSONObject();
		if (data.size() > 0) {
			Calendar c = new GregorianCalendar();
			c.setTime(data.get(data.size() - 1).getCreateTime());
			c.add(Calendar.DAY_OF_MONTH, -1);
			JsonUtil.setString(params, "date", DateUtil.dateToString(c.getTime(), "yyyy-MM-dd"));
		}
		JsonUtil.setString(params, "limit", String.valueOf(preFetchSize));
		Invoke invoke = new Invoke(this, null);
		switch (state) {
		case 1:
			JsonUtil.setString(params, "includeWork", "true");
			break;
		default:
			break;
		}
		invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.findDailyPlanItemsDayCount, params,
			new SuccessCallback<JSONObject>() {
				public void onResult(JSONObject ret) {
					try {
						boolean success = ret.getBoolean("success");
						if (success && ret.has("messages")) {
							JSONArray array = JsonUtil.getJSONArray(ret, "messages");
							// Parsed day records are appended in the order returned, after the
							// days already loaded.
							ArrayList<DepartDailyPlan> list = JsonUtil.getHisPlan(PlanListActivity.this, array);
							data.addAll(list);
						    // 小于预取的数目 说明没有更多的数据了
								allFetched = (array.length() >= preFetchSize) ? false : true;
								isViewDisappear = true;
								mAdapter.notifyDataSetChanged();
								loadMorePg.setVisibility(View.GONE);
								textView.setVisibility(View.GONE);
								if(allFetched){
									Toast.makeText(PlanListActivity.this.getApplicationContext(), 
											PlanListActivity.this.getResources().getString(R.string.date_allfetched), Toast.LENGTH_LONG).show();
											mListView.removeFooterView(loadMoreView);
								}

								for(DepartDailyPlan itme:list){
									// Passes each newly loaded day's plans to
									// PlanRemind.updateRemind.
									PlanRemind.updateRemind(itme.getDailyPlans(), PlanListActivity.this);
								}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
					    taskRunning.set(false);
					}
				}
			}, new FailureCallback() {
				@Override
				public void onFailure(Throwable t) {
					// A failure releases the flag so that a later scroll can retry, hides the
					// footer and shows a short toast.
					taskRunning.set(false);
							isViewDisappear = true;
							loadMorePg.setVisibility(View.GONE);
							textView.setVisibility(View.GONE);
							Toast.makeText(PlanListActivity.this.getApplicationContext(), 
									PlanListActivity.this.getResources().getString(R.string.date_requestfail), Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", t);
				}
			});
	}
}
