/*
 * Shows the list of tasks the current user has sent, paged in from the server through
 * CmdUrl.getMySendTasks. onCreateView inflates the layout and keeps the ListView, and initData
 * runs setView, which needs that ListView to be set already. setView builds one shared task list,
 * a sync handler that adds each downloaded JSON page to that list and persists it through
 * TaskService, and an adapter over the same list. The handler's local source is always empty, so
 * rows come only from the server.
 */
package com.eltetec.functions.task;

import android.app.Activity;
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

/**
 * 我发起的任务TAB布局文件
 */
public class TaskSendedFragment extends LazyFragment {
	
	/**
	 * Assigned in onCreateView and read by setView when it builds the adapter and attaches the
	 * listeners.
	 */
	private ListView mListView;
	private MyTaskSendedAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter and appended to by the sync handler, so the
	 * handler's additions are what the adapter shows.
	 */
	private ArrayList<TaskInfo> data;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 与Fragment关联的View
		View view = inflater.inflate(R.layout.activity_task_sended, container, false);
		mListView = (ListView) view.findViewById(R.id.activity_sended_listView);
		bindData();		
		return view;
	}


	@Override
	protected void initData() {
		setView();
	}

	/**
	 * [绑定数据]
	 */
	@SuppressWarnings("unchecked")
	private void setView() {
		DbSynchronizeHandler sh = new DbSynchronizeHandler() {

			@Override
			public void synchronizeObject(JSONArray ja) {
				try {
					// If parsing throws, nothing is added; if persisting throws, the parsed rows
					// are already in the list but not stored.
					ArrayList<TaskInfo> datas = JsonUtil.getTasks(ja);
					data.addAll(datas);
					//同步通知会话列表
					TaskService.getInstance(getActivity()).persistTaskList(datas);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONArray getLocalData(Activity context, JSONObject param, int begin, int length) {
				//本地没有数据
				return new JSONArray();
			}	
		};
		// Created before the adapter so the adapter and the sync handler share one list from the
		// start.
		data = new ArrayList<TaskInfo>();
		mAdapter = new MyTaskSendedAdapter(getActivity(), data, mListView, sh, CmdUrl.getMySendTasks, new JSONObject());
		mListView.setAdapter(mAdapter);
		// The adapter also serves as scroll listener and item click listener.
		mListView.setOnScrollListener(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
	}
	
	
}
