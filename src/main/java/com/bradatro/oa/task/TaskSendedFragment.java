/*
 * Shows the tasks fetched under the invoke name "getMySendTasks" in a ListView. setView creates a
 * DbSynchronizeHandler with no local data, so rows arrive only through synchronizeObject. That
 * callback parses the JSON into OaTaskPrincipal objects, appends them to the list handed to
 * MyTaskSendedAdapter, and saves each one through TaskService. The adapter is also the scroll and
 * item-click listener. initData is the only caller of setView.
 */
package com.bradatro.oa.task;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.LazyFragment;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.OaTaskPrincipal;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskSendedFragment extends LazyFragment implements IOaInterface {

    private ListView mListView;
    private MyTaskSendedAdapter mAdapter;
    private ArrayList<OaTaskPrincipal> data;

    @Override public View onCreateView(LayoutInflater inflater , ViewGroup container ,
                                       Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.activity_task_sended,container,false);
        mListView = (ListView) view.findViewById(R.id.activity_sended_listView);
        bindData();
        return view;
    }

    @Override protected void initData() {
        setView();
    }

    /**
     * Exceptions thrown while building the handler or adapter are not caught here.
     */
    private void setView() {
        DbSynchronizeHandler handler = new DbSynchronizeHandler() {

            @Override public JSONArray getLocalData(Activity context , JSONObject json , int start , int limit) {
                // The empty result means nothing is read from a local cache.
                JSONArray localjson = new JSONArray();
                return localjson;
            }

            @Override public void synchronizeObject(JSONArray jsonArray) {
                try {
                    ArrayList<OaTaskPrincipal> ary = JsonAnalysis.getPrinciplaTask(jsonArray);
                    // A null parse result is skipped. All rows are appended before any is saved,
                    // so a failure while saving, such as getActivity() returning null after
                    // detachment, still leaves them in the list.
                    if (ary != null) {
                        for (OaTaskPrincipal one : ary) {
                            data.add(one);
                        }
                        for (OaTaskPrincipal one : ary) {
                            TaskService.newTaskService(getActivity().getApplicationContext())
                                    .saveTaskInfo(one.toTaskInfo());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Set before the adapter is built. The handler reads the field when it runs, so it appends
        // to the current list.
        data = new ArrayList<OaTaskPrincipal>();
        mAdapter = new MyTaskSendedAdapter(getActivity(), data, mListView, handler,
                "getMySendTasks", new JSONObject());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
    }
}
