/*
 * Shows the signed-in user's past weekly reports as a lazily loaded list and adds comments
 * returned from a comment screen to the matching week. onCreate runs initView first, because it
 * finds the ListView, and then loadWeekList. loadWeekList hands that view, a parsing handler and
 * the shared data list to MyListAdapter. The handler appends each fetched JSON object to data as a
 * WeeklyPaper, and the adapter reads data by row position.
 */
package com.eltetec.functions.report.week;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.functions.report.Comment;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisWeeklyWorkActivity extends BaseActivity {
	private ListView mListView;
	private MyListAdapter myListAdapter;
	private ArrayList<WeeklyPaper> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		initView();
		loadWeekList();
	}

	private void loadWeekList() {
		DbSynchronizeHandler handler = new DbSynchronizeHandler() {

			@Override
			public void synchronizeObject(JSONArray jsonArray) {
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						WeeklyPaper item = JsonUtil.getItemWeeklyPaper(jsonObject);
						// Every paper is kept, even one with no week, so the list stays in step with
						// the adapter's rows.
						data.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
				return new JSONArray();
			}
		};
		data = new ArrayList<WeeklyPaper>();
		myListAdapter = new MyListAdapter(HisWeeklyWorkActivity.this, data, mListView, handler, CmdUrl.getMyWeekReportList, new JSONObject());
		mListView.setAdapter(myListAdapter);
		mListView.setOnScrollListener(myListAdapter);
	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.history_weekly_paper));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.listView);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				// Request 101 brings back a comment, which is added to the first paper whose week
				// string equals the comment's refId; the list is then redrawn. A missing or empty
				// refId, or no matching week, leaves the list as it is.
				case 101:// 评论
					if (intent.hasExtra("comment")) {
						Comment comment = (Comment) intent.getSerializableExtra("comment");
						if (comment != null && !TextUtils.isEmpty(comment.getRefId())) {
							for (WeeklyPaper item : data) {
								if (comment.getRefId().equals(item.getWeek())) {
									item.getDailyComments().add(comment);
									myListAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only for results with RESULT_OK.
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
