/*
 * Shows the follow-up records of the customer named by the intent's "customerID" extra.
 * getFollowupPlan creates a DbSynchronizeHandler that parses each delivered JSON array and appends
 * the results to mData. It then gives that same list, the service name and the customer id to
 * HisFollowAdapter, which also serves as the ListView's click and scroll listener.
 */
package com.bradatro.oa.businessmanagement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.service.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisFollowFragment extends Fragment implements IOaInterface {

	private  ArrayList<FollowUp> mData;
	private  ListView mListView;
	private  HisFollowAdapter hAdapter;
	private  View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view= inflater.inflate(R.layout.activity_public_list_rule, container, false);
		View reLayout=view.findViewById(R.id.re_client);
		reLayout.setVisibility(View.GONE);
		mListView=(ListView) view.findViewById(R.id.listView_rule);
		mData=new  ArrayList<FollowUp>();
		// Exceptions while setting up the list are discarded, leaving an empty list on screen.
		try{
			 getFollowupPlan();
		}catch(Exception e){
			
		}
		return view;
	}
	
	private  void  getFollowupPlan(){
		DbSynchronizeHandler dbSynchronizer=new DbSynchronizeHandler() {
			
			@Override
			public void synchronizeObject(JSONArray dataObject) {
				try {
					ArrayList<FollowUp> followUps=JsonAnalysis.getFollowUpList(dataObject);
					if(followUps!=null){
					    mData.addAll(followUps);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		    @Override
			public JSONArray getLocalData(Activity activity, JSONObject params,
					int start, int pageSize) {
				// No local data is offered, so every record comes from the service.
				return new  JSONArray();
			}
		};
		// mData is cleared before the adapter is created, so a new adapter never sees records from
		// an earlier load.
		if(mData!=null){
			mData.clear();
		}
		String serviceName="crmFindMyCustomerFollowup";
		JSONObject serviceParams = new JSONObject();
		JsonHelper.setString(serviceParams, "customerId", getActivity().getIntent().getStringExtra("customerID"));
		// Passing true shows follow-up content without the bracketed contact-name prefix.
		hAdapter=new HisFollowAdapter(getActivity(), mData, mListView, dbSynchronizer, serviceName, serviceParams,true);
		mListView.setAdapter(hAdapter);
		mListView.setOnItemClickListener(hAdapter);
		mListView.setOnScrollListener(hAdapter);
	}
}
