/*
 * Shows the tasks fetched under the invoke name "getMyTasks" in a ListView. setView builds a
 * DbSynchronizeHandler that supplies no local data, so rows arrive only through synchronizeObject.
 * That callback parses the JSON into OaTaskPrincipal objects, appends them to the list given to
 * MyTaskPrinciptAdapter, and saves each one through TaskService. The same adapter serves as the
 * list's adapter, scroll listener and item-click listener. initData and a successful result for
 * request code 10000 both rebuild the list through setView.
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
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.OaTaskPrincipal;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskPrincipalFragment extends LazyFragment implements IOaInterface {
    /**
     * Request code matched in onActivityResult; any other code is ignored.
     */
    public static final int HANDLER_WORKFLOW_RESULT = 10000;

    private ListView mListView;
    private MyTaskPrinciptAdapter mAdapter;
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
                    // Returning an empty array means no rows come from a local cache.
                    JSONArray localjson = new JSONArray();
                    return localjson;
                }

                @Override public void synchronizeObject(JSONArray jsonArray) {
                    try {
                        ArrayList<OaTaskPrincipal> ary = JsonAnalysis
                                .getPrinciplaTask(jsonArray);
                        // Rows are appended before saving begins. If saving fails, for example
                        // because getActivity() returns null after detachment, the rows stay in
                        // the list and the catch only prints the trace.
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
            // The handler reads this field at run time, so after a rebuild it appends to the
            // newest list. The field is assigned before the adapter is constructed.
            data = new ArrayList<OaTaskPrincipal>();
            mAdapter = new MyTaskPrinciptAdapter(getActivity(), data, mListView, handler,
                    "getMyTasks", new JSONObject());
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(mAdapter);
            mListView.setOnItemClickListener(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override public void onActivityResult(int requestCode , int resultCode , Intent data) {
        // The Intent parameter named data hides the list field here. A successful result replaces
        // the list and the adapter with new ones.
        if (requestCode == HANDLER_WORKFLOW_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                setView();
            }
        }
    }
}
