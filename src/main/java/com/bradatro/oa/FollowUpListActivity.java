/*
 * Shows a paged list of follow-up records fetched from a server endpoint and opens one in
 * FollowUpShowActivity when it is tapped. The endpoint name comes from the "url" extra, and
 * request parameters come from the JSON string in the "parms" extra. LazyLoadImAdapter is given a
 * DbSynchronizeHandler whose synchronizeObject parses each returned JSON array into FollowUp
 * objects and appends them to mData. mData is the same list the inner adapter renders rows from
 * and resolves clicks against. initView must run before load, because load hands mListView to the
 * adapter.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史跟进记录
 */
public class FollowUpListActivity extends BaseActivity {

	private ArrayList<FollowUp> mData;
	private FollowUpListAdapter followUpListAdapter;
	private ListView mListView;
	private String url;
	private OaApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_list);
		try {
			mApp = (OaApplication) getApplication();
			// Without a "url" extra the default endpoint name is used.
			if(!getIntent().hasExtra("url")) {
				url = "crmFindMyFollowup";
			} else {
				url = getIntent().getStringExtra("url");
			}
			// An exception in either step, such as malformed "parms" JSON, is only printed and
			// leaves the list without an adapter.
			initView();
			load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载数据
	 */
	private void load() throws Exception {

		// 参数
		JSONObject params;
		if(getIntent().hasExtra("parms")) {
			params = new JSONObject(getIntent().getStringExtra("parms"));
		} else {
			params=  new JSONObject();
		}
		DbSynchronizeHandler synchronizeHandler = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray array) {

				ArrayList<FollowUp> list;
				try {
					list = JsonAnalysis
							.getFollowUpList(array);
					if (list != null) {
						// Parsed records are appended and never replace earlier ones, so mData
						// grows in the order the batches arrive.
						mData.addAll(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONArray getLocalData(Activity activity, JSONObject params, int from, int limit) {
				// No local data is offered: the handler returns an empty array for any range.
				return new JSONArray();
			}

		};
		// The handler reads the mData field only when it runs, so assigning the list here, before
		// the adapter exists, still makes it append to this same list.
		mData = new ArrayList<FollowUp>();
		followUpListAdapter = new FollowUpListAdapter(this, mData,
				mListView, synchronizeHandler, url, params);
		mListView.setAdapter(followUpListAdapter);
		mListView.setOnScrollListener(followUpListAdapter);
		mListView.setOnItemClickListener(followUpListAdapter);
	}

	/**
	 * 初始化按钮
	 */
	private void initView() throws Exception {
		((ImageView) this.findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FollowUpListActivity.this.finish();
					}
				});
		((TextView) this.findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);
		// With a "title" extra such as "A", the header reads "A 的跟进记录"; otherwise it shows a fixed
		// history title.
		if(getIntent().hasExtra("title")) {
			((TextView) this.findViewById(R.id.syrenia_topview_title)).setText(getIntent().getStringExtra("title") + " 的跟进记录");
		} else {
			((TextView) this.findViewById(R.id.syrenia_topview_title)).setText("历史跟进记录");
		}
		mListView = (ListView) findViewById(R.id.followup_im_listView);
	}



	class FollowUpListAdapter extends LazyLoadImAdapter implements
		AdapterView.OnItemClickListener, IOaInterface {

		private Activity activity;
		private ArrayList<FollowUp> mData;

		public FollowUpListAdapter(Activity activity, ArrayList<FollowUp> mData,
				ListView mClientListView,
				DbSynchronizeHandler synchronizeHandler,
				String t, JSONObject params) {
			super(activity, mClientListView, synchronizeHandler, t, params);
			this.activity = activity;
			this.mData = mData;
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				
					FollowUp item = mData.get(position);
					// A record without an id opens nothing.
					if (item != null && item.getId() != null) {
				
						Intent intent = new Intent(FollowUpListActivity.this, FollowUpShowActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("followUp", mData.get(position));
						intent.putExtras(bundle);
						FollowUpListActivity.this.startActivity(intent);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected View createItemView(View convertView, int position,
				ViewGroup parent) {
			// convertView is ignored, so each call inflates a fresh row and updateItemView looks
			// up its views again.
			View view = activity.getLayoutInflater().inflate(R.layout.activity_followup_adapter_item, parent, false);
			 return view;
		}

		@Override
		protected void updateItemView(int position, JSONObject itemData,
				View convertView) {
			// A position with no parsed record leaves the row unfilled.
			if(mData == null || mData.size() <= position || mData.size() == 0) {
				return;
			} 
			TextView txtName = (TextView) convertView.findViewById(R.id.followlist_adapter_item_name);
			TextView txtContent = (TextView) convertView.findViewById(R.id.followlist_adapter_item_followcontent);

			FollowUp item = mData.get(position);
			if (item != null) {
					StringBuffer buffer = new StringBuffer();
					// The name prefix depends on the raw "url" extra. Contact follow-ups show the
					// customer name and customer follow-ups show the contact name; any other or
					// missing extra shows no name. The create date follows as "(yyyy-MM-dd)", so
					// contact "A" gives "A(" plus the date plus ")".
					if (activity.getIntent().hasExtra("url")) {
						if (activity.getIntent().getStringExtra("url").equals("crmFindMyContactFollowup")) {
							if(!TextUtils.isEmpty(item.getCustomerName())) {
								buffer.append(item.getCustomerName());
							}
						} else if(activity.getIntent().getStringExtra("url").equals("crmFindMyCustomerFollowup")) {
							if(!TextUtils.isEmpty(item.getContactName())) {
								buffer.append(item.getContactName());
							}
						}
					}
					if(item.getCreateDate() != null) {
						buffer.append("(").append(DateUtil.dateToString(item.getCreateDate(), "yyyy-MM-dd")).append(")");
					}
					txtName.setText(buffer.toString());
					// Empty content leaves the content view's existing text in place.
					if(!TextUtils.isEmpty(item.getContent())) {
						txtContent.setText(item.getContent());
					}
			}
		
		}
	}
}
