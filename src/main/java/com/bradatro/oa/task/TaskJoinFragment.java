/*
 * Shows a list of tasks in a ListView, fetched under the invoke name of InvokeUrl.getMyTaskWorks.
 * setView builds a DbSynchronizeHandler that supplies no local data, so rows arrive only through
 * synchronizeObject. That callback parses the JSON into OaTaskPrincipal objects, appends them to
 * the list handed to MyTaskJoinAdapter, and saves each one through TaskService. The adapter is
 * also the list's scroll listener and item-click listener. Both initData and a successful result
 * for request code 10000 rebuild everything through setView.
 */
package com.bradatro.oa.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.LazyFragment;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.model.OaTaskPrincipal;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.invoke.InvokeUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskJoinFragment extends LazyFragment {
    /**
     * Request code checked in onActivityResult; results with any other code are ignored.
     */
    public static final int HANDLER_WORKFLOW_RESULT = 10000;

    private ListView mListView;
    private MyTaskJoinAdapter mAdapter;
    private ArrayList<OaTaskPrincipal> data;

    @Override public View onCreateView(LayoutInflater inflater , ViewGroup container ,
                                       Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.activity_task_principal,container,false);
        mListView = (ListView) view.findViewById(R.id.activity_principal_listView);
        bindData();

        return view;
    }

    @Override protected void initData() {
        setView();
    }

    public void setView() {
        try {
            DbSynchronizeHandler handler = new DbSynchronizeHandler() {

                @Override public JSONArray getLocalData(Activity context , JSONObject json , int start , int limit) {
                    // An empty array means nothing comes from a local cache, so every row has to
                    // come through synchronizeObject.
                    JSONArray localjson = new JSONArray();
                    return localjson;
                }

                @Override public void synchronizeObject(JSONArray jsonArray) {
                    try {
                        ArrayList<OaTaskPrincipal> ary = JsonAnalysis
                                .getPrinciplaTask(jsonArray);
                        // Rows are added before saving starts. If saving throws, for example
                        // because getActivity() is null once the fragment is detached, the rows
                        // stay in the list and the catch only prints the trace.
                        data.addAll(ary);
                        for (OaTaskPrincipal one : ary) {
                            TaskService.newTaskService(getActivity().getApplicationContext())
                                    .saveTaskInfo(one.toTaskInfo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The handler reads this field when it runs, not when it is built, so after a rebuild
            // it appends to the new list. The field is set before the adapter is created.
            data = new ArrayList<OaTaskPrincipal>();
            mAdapter = new MyTaskJoinAdapter(getActivity(), data, mListView, handler,
                    InvokeUrl.getMyTaskWorks.name(), new JSONObject());
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(mAdapter);
            mListView.setOnItemClickListener(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override public void onActivityResult(int requestCode , int resultCode , Intent data) {
        // The Intent parameter named data hides the list field inside this method. setView starts
        // over with a fresh list and a fresh adapter.
        if (requestCode == HANDLER_WORKFLOW_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                setView();
            }
        }
    }
}
