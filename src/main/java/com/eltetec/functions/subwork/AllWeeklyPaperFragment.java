/*
 * Shows one person's weekly papers in a list. Paging is handed to MyListAdapter, which is also set
 * as the scroll listener and is given the command, the request parameters and a handler. The
 * handler turns each returned JSON array into WeeklyPaper items and appends them to the shared
 * data list. onActivityResult attaches a returned comment to the paper whose week matches.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltetec.functions.report.Comment;
import com.eltetec.functions.report.week.WeeklyPaper;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllWeeklyPaperFragment extends Fragment {
	private ListView mListView;
	private EltetecApplication application;
	private ArrayList<WeeklyPaper> data;
	private MyListAdapter myListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		application = (EltetecApplication) getActivity().getApplication();
		
		View rootView = inflater.inflate( R.layout.activity_public_list, container, false);
		rootView.findViewById(R.id.re_client).setVisibility(View.GONE);
		mListView = (ListView) rootView.findViewById(R.id.listView);
		
		try {
			loadWeekList();
		} catch (Exception e) {

		}

		return rootView;
	}

	private void loadWeekList() {
		DbSynchronizeHandler handler2 = new DbSynchronizeHandler() {

			@Override
			public void synchronizeObject(JSONArray jsonArray) {
				try {
					for (int m = 0; m < jsonArray.length(); m++) {
						JSONObject jObj = jsonArray.getJSONObject(m);
						WeeklyPaper item = JsonUtil.getItemWeeklyPaper(jObj);
						if(!TextUtils.isEmpty(item.getWeek())){
							data.add(item);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONArray getLocalData(Activity activity, JSONObject datas, int start, int limit) {

				// There is no local cache for this list, so an empty array is returned.
				return new JSONArray();
			}

		};

		// The list is created before the parameters are built, so start is always "0" here; pages
		// hold 5 entries.
		data = new ArrayList<WeeklyPaper>();

		JSONObject sdata = new JSONObject();
		JsonUtil.setString(sdata, "start", String.valueOf(data.size()));
		JsonUtil.setString(sdata, "limit",String.valueOf(5));
		JsonUtil.setString(sdata,"userId",getActivity().getIntent().getStringExtra("userLocalId"));

		// The adapter and the handler both work on data, so papers the handler appends are what
		// the adapter displays.
		this.myListAdapter = new MyListAdapter(getActivity(), data, mListView, handler2, CmdUrl.getSubordinateWeekItemsByPerson, sdata);
		mListView.setAdapter(this.myListAdapter);
		mListView.setOnScrollListener(this.myListAdapter);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == 101 && data.hasExtra("comment")) {
	
					Comment comment = (Comment) data.getSerializableExtra("comment");
					if (comment != null && !TextUtils.isEmpty(comment.getRefId())) {
	
						for (WeeklyPaper item : this.data) {
							String week = item.getWeek();
							// The comment's refId is compared directly with the week string, and
							// only the first match gets the comment.
							if (comment.getRefId().equals(week)) {
								item.getDailyComments().add(comment);
								this.myListAdapter.notifyDataSetChanged();
								break;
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
