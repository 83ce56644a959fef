/*
 * Lists the processes the current user started, using the CmdUrl.getMyProcesses command. Each load
 * builds a new empty list and a new BpmListAdapter. The adapter pulls server pages through the
 * handler, which appends them to the list the adapter reads. The adapter also handles scroll and
 * item clicks.
 */
package com.eltetec.functions.bpm;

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

//我发布的流程
public class BpmMyProcessFragment extends Fragment implements  FragmentUpdate{
	
	private List<BpmInfo> mBpmInfos;
	   private BpmListAdapter mBpmListAdapter;
	   private ListView mListView;
		public BpmMyProcessFragment() {
		}

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.activity_bpm_list, container, false);
	         mListView = (ListView) view.findViewById(R.id.listView);
	         getMyProcesses();
	        return view;
	    }
	    /**
	     * Each call makes a new list and adapter and swaps them into the ListView, so earlier rows
	     * and paging progress are dropped. It needs mListView, which is set in onCreateView before
	     * the first call.
	     */
	    public void getMyProcesses(){

			DbSynchronizeHandler handler = new DbSynchronizeHandler() {

				@Override
				public void synchronizeObject(JSONArray jsonArray) {
					List<BpmInfo> bpmInfoList = BpmInfo.getBpmInfoList(jsonArray);
						// Appending keeps the adapter's row positions in step with page order.
						mBpmInfos.addAll(bpmInfoList);
				}

				@Override
				public JSONArray getLocalData(Activity activity,
						JSONObject parentLabelJson, int start, int limit) {
					// Always returns an empty array, so every row comes from the server and
					// nothing from local storage.
					return new JSONArray();
				}
			};

			mBpmInfos = new ArrayList<BpmInfo>();
			mBpmListAdapter = new BpmListAdapter(getActivity(), mBpmInfos,
					mListView, handler, CmdUrl.getMyProcesses,
					new JSONObject());
			mListView.setAdapter(mBpmListAdapter);
			mListView.setOnScrollListener(mBpmListAdapter);
			mListView.setOnItemClickListener(mBpmListAdapter);
	    }
        @Override
        public void viewUpdate() {
        	// Called by the host activity after a create returns OK, so a new process shows up
        	// without reopening the screen.
        	getMyProcesses();
        }
	    
	   
}
