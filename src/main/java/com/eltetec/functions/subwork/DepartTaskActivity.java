/*
 * Screen listing tasks of subordinates. It is built the same way as the sign list: the layout and
 * title bar are set first, then a DepartTaskAdapter is created over a TaskInfo list for the
 * getSubordinateTasks command with empty params. Tasks that reach the handler are converted in one
 * call by JsonUtil.getTasks and appended to the list the adapter reads.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.TaskInfo;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartTaskActivity extends BaseActivity {

	private DepartTaskAdapter mAdapter;
	private ListView mListView;

	private ArrayList<TaskInfo> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		initTopView();
		loadDate();

	}

	private void loadDate() {
		try {
			DbSynchronizeHandler temp = new DbSynchronizeHandler() {
				@Override
				public void synchronizeObject(JSONArray jsonArr) {

					// The whole array is converted at once, and no exception is caught inside this
					// callback.
					ArrayList<TaskInfo> temp = JsonUtil.getTasks(jsonArr);
					data.addAll(temp);

				}

				@Override
				public JSONArray getLocalData(Activity activity,
						JSONObject params, int start, int limit) {

					// No local rows are offered, so start and limit have no effect.
					return new JSONArray();
				}
			};

			// Assigned after the handler is created, which is fine because the callback reads the
			// field at call time and so shares this list with the adapter.
			data = new ArrayList<TaskInfo>();
			mListView = (ListView) this.findViewById(R.id.listView);
			mAdapter = new DepartTaskAdapter(this, data, mListView, temp,
					CmdUrl.getSubordinateTasks, new JSONObject());

			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);

			/* 设置item的点击事件 */
			mListView.setOnItemClickListener(mAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 初始化头部控件以及设置题目 */
	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The back arrow closes the screen.
						finish();
					}
				});

		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);

		((TextView) findViewById(R.id.syrenia_topview_title)).setText(this
				.getResources().getString(R.string.depart_task));
	}
}
