/*
 * Shows the flows the current user handles. The list is fetched through CtListAdapter with the
 * getMyHandleCt command. getMyProcesses builds a fresh record list and adapter each time and
 * installs the adapter as the list's adapter, scroll listener and click listener. Each JSON batch
 * is parsed by CtInfo.getCtInfoList and appended to the shared list; there is no local cache.
 */
package com.eltetec.functions.ct;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltetec.functions.FragmentUpdate;
import com.eltetec.res.R;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CtMyHandleProcessFragment extends Fragment implements FragmentUpdate {

    private ListView mListView;
    private CtListAdapter ctListAdapter;
    private List<CtInfo> ctInfos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bpm_list, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        // Must run after mListView is found, because getMyProcesses binds the adapter to it.
        getMyProcesses();
        return view;
    }

    private void getMyProcesses(){
        DbSynchronizeHandler dbSynchronizeHandler = new DbSynchronizeHandler() {
            @Override
            public void synchronizeObject(JSONArray jsonArray) {
                List<CtInfo> ctList = CtInfo.getCtInfoList(jsonArray);
                // Appends rather than replaces, so successive batches pile up in the list the
                // adapter reads.
                ctInfos.addAll(ctList);
            }
            @Override
            public JSONArray getLocalData(Activity activity, JSONObject jsonObject,
                                          int start, int limit) {
                // No local copy is kept; an empty array means the data comes only from the server
                // command.
                return new JSONArray();
            }
        };
        // A new list is made before the adapter so a reload through viewUpdate starts empty
        // instead of adding to the old rows.
        ctInfos = new ArrayList<CtInfo>();
        ctListAdapter = new CtListAdapter(getActivity(), ctInfos, mListView, dbSynchronizeHandler,
                CmdUrl.getMyHandleCt, new JSONObject());
        mListView.setAdapter(ctListAdapter);
        // The adapter also takes scroll events, as LazyLoadImAdapter is an OnScrollListener.
        mListView.setOnScrollListener(ctListAdapter);
        mListView.setOnItemClickListener(ctListAdapter);
    }

    @Override
    public void viewUpdate() {
        // Rebuilds the list and adapter from scratch; it uses mListView, so it needs onCreateView
        // to have run first.
        getMyProcesses();
    }
}
