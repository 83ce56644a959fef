/*
 * Lists processes fetched under the getMyHandleProcesses endpoint name through BpmListAdapter. The
 * adapter gets an empty parameter object and also serves as the scroll and item-click listener.
 * Rows arrive through the synchronize handler, which parses each JSON batch into BpmInfo items and
 * appends them to the list the adapter holds.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imwedgit.BpmListAdapter;
import com.bradatro.oa.model.BpmInfo;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.invoke.InvokeUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的待办
 */
public class BpmMyHandleProcessFragment extends Fragment implements BpmListFragmentActivity.FragmentNotfi {
    private ListView mListView;
    /**
     * Shared with the adapter: the handler appends into this same list, which the adapter received
     * at construction.
     */
    private List<BpmInfo> mBpmInfos;
    private BpmListAdapter mBpmListAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bpm_list, container, false);
        mListView = (ListView)view.findViewById(R.id.listView);
        getMyProcesses();
        return view;
    }

    private void getMyProcesses(){
        DbSynchronizeHandler dbCallRemoteExecuteHandler = new DbSynchronizeHandler() {
            @Override
            public void synchronizeObject(JSONArray jsonArray) {
                List<BpmInfo> bpmInfoList = BpmInfo.getBpmInfoList(jsonArray);
                // Appends rather than replaces, so successive batches add up within one adapter's
                // lifetime.
                mBpmInfos.addAll(bpmInfoList);
            }
            @Override
            public JSONArray getLocalData(Activity activity, JSONObject parms, int first, int max) {
                // An empty array means no locally stored rows are offered; all data comes from the
                // remote call.
                return new JSONArray();
            }
        };
        // A new list, handler and adapter are built on every call. A reload therefore starts from
        // an empty list instead of adding to the old rows.
        mBpmInfos = new ArrayList<>();
        mBpmListAdapter = new BpmListAdapter(getActivity(), mBpmInfos, mListView, dbCallRemoteExecuteHandler,
                InvokeUrl.getMyHandleProcesses.name(), new JSONObject());
        mListView.setAdapter(mBpmListAdapter);
        mListView.setOnScrollListener(mBpmListAdapter);
        mListView.setOnItemClickListener(mBpmListAdapter);
    }

    @Override
    public void notif() {
        getMyProcesses();
    }
}
