/*
 * Shows one person's daily plans as a list that loads more in pages from the server as the user
 * scrolls near the end. The fragment is the list's scroll listener. onScroll records the last
 * visible position and calls requestData once fewer than nextFetchWhen rows remain below the
 * screen. taskRunning lets only one request run at a time, and both callbacks clear it. A
 * successful reply appends into the list that HisPlanAdapter also holds. It marks allFetched when
 * a short page arrives, and then the footer is removed. onActivityResult attaches a returned
 * comment to the day whose date matches it.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.functions.report.Comment;
import com.eltetec.functions.report.CommentService;
import com.eltetec.functions.report.DepartDailyPlan;
import com.eltetec.functions.report.Plan;
import com.eltetec.functions.report.PlanState;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllDailyPlanFragment extends Fragment implements AbsListView.OnScrollListener{
	private ListView mListView;
	private View loadMoreView;
	private ProgressBar loadMorePg;
	private TextView textView;
	private EltetecApplication application;
	private ArrayList<DepartDailyPlan> data;
	private HisPlanAdapter mAdapter;
	private int state = 1;
	private int preFetchSize = 5;//每次预加载的条目数目
	private int nextFetchWhen = 3;//在显示到倒数第3个item时开始预取下一批信息
	private boolean allFetched;//是否全部数据都已获取
	/**
	 * Set when a request finishes, so the next onScroll hides the footer's progress bar and text
	 * once and then clears the flag.
	 */
	private boolean isViewDisappear;
	/**
	 * List position of the last visible row, footer included; it equals data.size() exactly when
	 * the footer is the last row on screen.
	 */
	private int lastVisibleIndex; 
	/**
	 * Guards requestData so at most one request is in flight; onScroll sets it and both callbacks
	 * clear it.
	 */
	private AtomicBoolean taskRunning;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application =(EltetecApplication)getActivity().getApplication();
		// Paging state is reset each time the view is built, because initData also starts a new
		// empty list and the next request must begin again at offset 0.
		allFetched=false;
		lastVisibleIndex=0;
		isViewDisappear=false;
		taskRunning = new AtomicBoolean(false);
		
		View rootView = inflater.inflate(	
				R.layout.activity_public_list, container, false);
		rootView.findViewById(R.id.re_client).setVisibility(View.GONE);
		
		mListView = (ListView) rootView.findViewById(R.id.listView);
		try {
			initData();
		} catch (Exception e) {

		}

		return rootView;
	}

	private void initData() {
		data = new ArrayList<DepartDailyPlan>();
		// No fetch is started here. With an empty list the footer is the only row, so onScroll
		// gets remaining 1 - (0 + 1) = 0, which is below nextFetchWhen, and that requests the
		// first page.
		mListView.setOnScrollListener(this);
		mAdapter = new HisPlanAdapter(this.getActivity(), data);
		loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.drug_page_view, null);
		loadMorePg=(ProgressBar)loadMoreView.findViewById(R.id.pg);
		textView=(TextView)loadMoreView.findViewById(R.id.tv);
		// The footer is added before setAdapter, which older ListView versions require. Passing
		// false makes it unselectable.
		mListView.addFooterView(loadMoreView,null,false);
		mListView.setAdapter(mAdapter);
	}

	class HisPlanAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<DepartDailyPlan> mData;
		private Activity activity;

		/**
		 * The adapter keeps the fragment's own list instance, so rows appended in requestData show
		 * up after notifyDataSetChanged.
		 */
		public HisPlanAdapter(Activity activity, ArrayList<DepartDailyPlan> data) {
			this.mData = data;
			this.activity = activity;
			this.inflater = LayoutInflater.from(this.activity);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public DepartDailyPlan getItem(int index) {
			return mData.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			// Each call builds a fresh row. Plan lines are appended into workLin below, so a
			// reused convertView would collect duplicate lines.
			View view = this.inflater.inflate(R.layout.activity_his_plan_item, parent, false);

			TextView remark = (TextView) view.findViewById(R.id.remark);
			LinearLayout workLin = (LinearLayout) view.findViewById(R.id.work_lin);
			LinearLayout linWork = (LinearLayout) view.findViewById(R.id.lin_work);
			LinearLayout linPersonal = (LinearLayout) view.findViewById(R.id.lin_personal);
			View linLine = view.findViewById(R.id.lin_line);
			LinearLayout root = (LinearLayout) view.findViewById(R.id.his_plan_root);
			view.findViewById(R.id.work_plan_rl).setVisibility(View.GONE);
			try {
				final DepartDailyPlan item = mData.get(index);

				remark.setText(DateUtil.dateToString(item.getCreateTime(), "yyyy年M月d日"));

				ArrayList<Plan> workPlan = new ArrayList<Plan>();
				ArrayList<Plan> personalPlan = new ArrayList<Plan>();

				// Null plans and plans without an id are dropped. The rest are split by isWork.
				for (Plan plan : ((DepartDailyPlan) item).getDailyPlans()) {
					if (plan != null) {
						if (plan.getId() != null) {
							if (plan.isWork()) {
								workPlan.add(plan);
							} else {
								personalPlan.add(plan);
							}
						}
					}
				}

				// The personal section and the divider stay hidden; only the work section is
				// shown.
				root.setVisibility(View.VISIBLE);
				linWork.setVisibility(View.VISIBLE);
				linPersonal.setVisibility(View.GONE);
				linLine.setVisibility(View.GONE);

				// 添加工作计划
				if (workPlan.size() == 0) {
					workLin.setVisibility(View.GONE);
					linLine.setVisibility(View.GONE);
				} else {
					workLin.setVisibility(View.VISIBLE);
					// Numbers come from the position in workPlan, so a skipped blank title leaves
					// a gap: titles "A", "", "B" appear as 1. and 3. Only the last entry gets no
					// foot line.
					for (int i = 0; i < workPlan.size(); i++) {
						if (!TextUtils.isEmpty(workPlan.get(i).getTitle())) {
							addPlanView(workPlan.get(i), String.valueOf(i + 1), workLin, i != workPlan.size() - 1);
						}
					}
				}

				// Renders the day's existing comments into this row.
				CommentService.newInstance(activity).setCommentView(activity, view, ((DepartDailyPlan) item).getDailyComments());
				
				TextView plan_comment=(TextView)view.findViewById(R.id.comment);
				plan_comment.setVisibility(View.VISIBLE);
				plan_comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Opens the comment screen for this day; a comment it returns is
							// matched up in onActivityResult.
							item.createCommetntActivity(activity);
						} catch (Exception e) {

						}
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return view;
		}

		/**
		 * Builds one plan line and appends it to parent. A state other than NORMAL hides the
		 * reminder and uses the state name. A NORMAL plan with a remind date shows a bell and the
		 * time as HH:mm.
		 */
		public void addPlanView(Plan item, String index, LinearLayout parent, boolean canShowLine) throws Exception {
			LinearLayout lin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.day_plan_itemview, null);
			lin.setBackgroundResource(R.drawable.syrenia_press_bg);

			TextView index_tv = (TextView) lin.findViewById(R.id.index);
			TextView coutent_tv = (TextView) lin.findViewById(R.id.coutent);
			TextView state_tv = (TextView) lin.findViewById(R.id.state);
			TextView remindtime_tv = (TextView) lin.findViewById(R.id.remindtime);
			TextView createTime_tv = (TextView) lin.findViewById(R.id.createTime);

			index_tv.setText(index + ".");
			coutent_tv.setText(item.getTitle());

			StringBuffer bufferSatate = new StringBuffer();
			if (item.getPlanState() != PlanState.NORMAL) {
				remindtime_tv.setVisibility(View.GONE);
				bufferSatate.append(item.getPlanStateName());
			} else {
				if (item.getRemindDate() != null) {
					remindtime_tv.setVisibility(View.VISIBLE);
					remindtime_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bell_min), null, null, null);
					remindtime_tv.setText("  " + DateUtil.dateToString(item.getRemindDate(), "HH:mm"));
				}
			}

			// With a creation date the state text reads like "3/05 14:20，" plus the state name;
			// without one it is a single space. createTime_tv is hidden in both cases.
			if (item.getCreateDate() != null) {
				state_tv.setText(DateUtil.dateToString(item.getCreateDate(), "M/dd HH:mm") + "，" + item.getPlanStateName());
				createTime_tv.setVisibility(View.GONE);
			} else {
				state_tv.setText(" ");
				createTime_tv.setVisibility(View.GONE);
			}

			if (!canShowLine) {
				View fLine = lin.findViewById(R.id.foot_line);
				fLine.setVisibility(View.GONE);
			}

			parent.addView(lin);
		}
	}
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // The footer's progress bar and text appear only when scrolling stops with the footer
            // as the last visible row. With 10 plans the footer sits at position 10, so
            // lastVisibleIndex must equal 10.
            if (lastVisibleIndex == data.size()) {
            	loadMorePg.setVisibility(View.VISIBLE);
            	textView.setVisibility(View.VISIBLE);
            }
        }
    }
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
		 try {
			 // Example: firstVisibleItem 7 and 4 visible rows give position 10.
			 lastVisibleIndex= firstVisibleItem + visibleItemCount - 1; 
			 if(isViewDisappear){
					loadMorePg.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					isViewDisappear=false;
				}
			 // While the service is not connected, the footer is hidden and no request is made.
			 if(!application.getImService().isConnected()){
				 loadMorePg.setVisibility(View.GONE);
				 textView.setVisibility(View.GONE);
				 return;
			 }
				// totalItemCount includes the footer. With 10 plans it is 11, and with rows 6 to 9
				// visible the result is 11 - 10 = 1, which is below 3, so a fetch starts.
				int remainingItemCount = totalItemCount - (firstVisibleItem + visibleItemCount);
				if (remainingItemCount < nextFetchWhen) {
					if (allFetched) {
						return;
					}
					// nextFetchWhen等于0表示不预取记录
					if (taskRunning.compareAndSet(false, true)) {
						requestData();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				// A comment is matched by its refId against each day's creation date as
				// yyyy-MM-dd. Only the first matching day gets it, and one refresh follows.
				if (requestCode == 101 && data.hasExtra("comment")) {
	
					Comment comment = (Comment) data.getSerializableExtra("comment");
					if (comment != null && !TextUtils.isEmpty(comment.getRefId())) {
	
						for (DepartDailyPlan item : this.data) {
							if (item.getCreateTime() != null) {
								String week = DateUtil.dateToString(item.getCreateTime(), "yyyy-MM-dd");
								if (comment.getRefId().equals(week)) {
	
									item.getDailyComments().add(comment);
									this.mAdapter.notifyDataSetChanged();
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
	private void requestData() {
		JSONObject params = new JSONObject();
		// The offset is the count already loaded, so pages start at 0, 5, 10 and so on.
		JsonUtil.setString(params, "start", String.valueOf(data.size()));
		JsonUtil.setString(params, "limit", String.valueOf(preFetchSize));
		JsonUtil.setString(params, "includeWork", "true");
		JsonUtil.setString(params, "userId", getActivity().getIntent().getStringExtra("userLocalId"));
		Invoke invoke=new Invoke(this.getActivity(),null);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.getSubordinateDailyPlanItemsByPerson, params, new SuccessCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject ret) {

				try {
					boolean isSuccessful = ret.getBoolean("success");
					if (!isSuccessful || !ret.has("messages")) {
						return;
					}

					JSONArray jarr = JsonUtil.getJSONArray(ret, "messages");
					ArrayList<DepartDailyPlan> item = JsonUtil.getSubDailyPlanList(jarr);
					// Appended in place to the list the adapter displays.
					data.addAll(item);
					
					//返回的条目小于预定的条目数，即判定为全部获取
					allFetched=jarr.length()<preFetchSize;
					isViewDisappear=true;
					mAdapter.notifyDataSetChanged();
					
					loadMorePg.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					if(allFetched){
						Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.date_allfetched), Toast.LENGTH_LONG).show();
						// With the footer gone, onScroll returns early on allFetched, so no
						// further requests are made.
						mListView.removeFooterView(loadMoreView);
					}
				} catch (Exception e) {	
					e.printStackTrace();
				}
				finally{
					// Cleared even on an unsuccessful reply or a parse error, so a later scroll
					// can try again.
					taskRunning.set(false);
				}

			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {

				// The offset is unchanged after a failure, so the next qualifying scroll asks for
				// the same page again.
				taskRunning.set(false);
				isViewDisappear=true;
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.date_requestfail), Toast.LENGTH_SHORT).show();
				Log.d("Error", "Error", e);
			}
		});
		
	}

}
