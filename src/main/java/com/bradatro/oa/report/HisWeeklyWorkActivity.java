/*
 * Shows the user's weekly reports in a list whose fetching and paging are left to MyListAdapter,
 * called with the "getMyWeekReportList" method. The DbSynchronizeHandler turns each fetched JSON
 * array into WeeklyPaper objects appended to the data list, which the adapter also reads by
 * position. onCreate must run initView before loadWeekList because the adapter is built with the
 * ListView. Comments returned with request code 101 are attached to the report whose week equals
 * the comment's refId.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.WeeklyPaper;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisWeeklyWorkActivity extends BaseActivity {

	private ListView mListView;

	private ArrayList<WeeklyPaper> data;

	private MyListAdapter myListAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		initView();

		loadWeekList();

	}

	private void loadWeekList() {

		DbSynchronizeHandler synHandler = new DbSynchronizeHandler() {

			@Override
			public void synchronizeObject(JSONArray jsonArray) {
				// An exception stops the loop, but entries parsed before it stay in the list.
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						WeeklyPaper weeklyPaper = JsonAnalysis
								.getItemWeeklyPaper(jsonObject);
						// Every entry is kept, even one without a week value, so the list stays in
						// step with the adapter's rows.
						data.add(weeklyPaper);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONArray getLocalData(Activity activity, JSONObject extra,
					int start, int limit) {
				// An empty array is returned, so no locally stored rows are supplied.
				return new JSONArray();
			}
		};

		// The same list object is handed to the adapter and read by the handler through the field,
		// so both see every appended report.
		data = new ArrayList<WeeklyPaper>();
		myListAdapter = new MyListAdapter(this, data, mListView, synHandler,
				"getMyWeekReportList", new JSONObject());
		mListView.setAdapter(myListAdapter);
		// The adapter is registered as the scroll listener as well.
		mListView.setOnScrollListener(myListAdapter);
	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources()
				.getString(R.string.history_weekly_paper));
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.listView);

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == 101) {
					if (data.hasExtra("comment")) {
						Comment comment = (Comment) data.getSerializableExtra("comment");

						if ((comment != null)
								&& (!TextUtils.isEmpty(comment.getRefId()))) {
							Iterator<WeeklyPaper> iter = this.data.iterator();
							while (iter.hasNext()) {
								WeeklyPaper iterValue = iter.next();
								// Matching is by week string, and only the first report with that
								// week receives the comment.
								if (comment.getRefId().equals(
										iterValue.getWeek())) {
									(iterValue.getDailyComments()).add(comment);
									myListAdapter.notifyDataSetChanged();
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

}
