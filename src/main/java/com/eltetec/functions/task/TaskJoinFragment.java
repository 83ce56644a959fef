/*
 * Shows the tasks the user takes part in as a lazily loaded list backed by MyTaskJoinAdapter.
 * setView builds a fresh TaskInfo list and adapter, and gives the adapter the getMyTaskWorks
 * command with empty JSON params. Batches arriving through the sync handler are converted to
 * TaskInfo, appended to the list the adapter reads, and persisted through TaskService. A matching
 * OK result from a started activity rebuilds the list from scratch.
 */
package com.eltetec.functions.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltetec.chat.taskchat.TaskService;
import com.eltetec.entity.TaskInfo;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.LazyFragment;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskJoinFragment extends LazyFragment {
	public static final int HANDLER_WORKFLOW_RESULT = 10000;
	private ListView mListView;
	private MyTaskJoinAdapter mAdapter;
	private ArrayList<TaskInfo> data;

	/**
	 * Finds the ListView before calling the inherited bindData, so mListView is set before setView
	 * runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_task_principal, container, false);
		mListView = (ListView) view.findViewById(R.id.activity_principal_listView);
		bindData();
		return view;
	}

	@Override
	protected void initData() {
		setView();
	}

	/**
	 * Each call replaces the list and adapter, dropping any rows already loaded.
	 */
	public void setView() {
		try{
			DbSynchronizeHandler dbSynchronizeHandler = new DbSynchronizeHandler() {
				@Override
				public void synchronizeObject(JSONArray jsonArr) {
					ArrayList<TaskInfo> list = JsonUtil.getTasks(jsonArr);
					data.addAll(list);
					TaskService.getInstance(getActivity()).persistTaskList(list);
				}

				@Override
				public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
					return new JSONArray();
				}
			};

			data = new ArrayList<TaskInfo>();
			mAdapter = new MyTaskJoinAdapter(getActivity(), data,
				mListView, dbSynchronizeHandler, CmdUrl.getMyTaskWorks, new JSONObject());
			// The adapter also serves as scroll listener and item click listener for the list.
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
			mListView.setOnItemClickListener(mAdapter);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only requests with code HANDLER_WORKFLOW_RESULT that end in RESULT_OK rebuild the list; the
	 * intent parameter shadows the data field and is not read.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == HANDLER_WORKFLOW_RESULT && resultCode == Activity.RESULT_OK) {
			setView();
		}
	}

}
