/*
 * Loads the trace sessions of the process instance whose id is in the hosting activity's intent,
 * shows one row per session, and opens a map trace screen for a tapped row. The request starts in
 * onCreateView only when the intent has "instanceId". The success callback builds the shared list
 * field, and both the adapter and onItemClick read that same list by position. A failed request
 * shows a toast and leaves the list view empty.
 */
package com.eltetec.chat.bpmchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.bradatro.oa.model.MySubLocation;
import com.eltetec.services.location.SingleGeoTraceActivity;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravReimburseTraceSessionsFragment extends Fragment implements AdapterView.OnItemClickListener{
    /**
     * Assigned only by the success callback and handed to the adapter without copying, so a click
     * position from the list view indexes the same entries the adapter shows.
     */
    private List<MySubLocation> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_bpm_list, container, false);
		
		Intent intent=getActivity().getIntent();
		// Without "instanceId" no request is sent and the list view stays without an adapter.
		if(intent.hasExtra("instanceId"))
		{
			ListView listView=(ListView)view.findViewById(R.id.listView);
			invoke(listView);
		}
		return view;
	}

	private void invoke(final ListView listView) {
		JSONObject params=new JSONObject();
		JsonUtil.setString(params, "instanceId", getActivity().getIntent().getStringExtra("instanceId"));
		Invoke invoke=new Invoke(getActivity());
		
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.getTravReimburseTraceSessions, params, new SuccessCallback<JSONObject>(){
			@Override
			public void onResult(JSONObject ret) {
				JSONArray jsonArray;
				try {
					// A response with success false shows nothing at all, not even the
					// empty-result toast.
					if(ret.getBoolean("success")){
						jsonArray = ret.getJSONArray("messages");
						list = new ArrayList<MySubLocation>();
						for (int index = 0; index < jsonArray.length(); index++) {
							JSONObject obg=jsonArray.getJSONObject(index);
							MySubLocation location=new MySubLocation();
							// Missing keys fall back to an empty string for text fields and null
							// for times.
							location.setSessionId(obg.has("id")?obg.getString("id"):"");
							location.setImNumber(obg.has("imNumber")?obg.getString("imNumber"):"");
							location.setStartTime(obg.has("traceStartTime")?DateUtil.stringToDate(obg.getString("traceStartTime")):null);
							location.setEndTime(obg.has("traceEndTime")?DateUtil.stringToDate(obg.getString("traceEndTime")):null);
							location.setSubordinateName(obg.has("userName")?obg.getString("userName"):"");
							// Duration is derived once here from the parsed start and end, which
							// may be null when the times were absent.
							location.setDuration(ImUtils.duration(location.getStartTime(), location.getEndTime()));
							// Entries without an id are dropped, because the id is what a click
							// passes on as "SessionId".
							if(!TextUtils.isEmpty(location.getSessionId())){
								list.add(location);
							}
						}
						// An empty result shows a toast and sets no adapter, so no click listener
						// is registered either.
						if(list.size()==0){
							ToastUtil.showToast(getActivity(), 0, "没有行程记录");
						}else{
							TravReimburseTraceSessionsAdapter adapter=new TravReimburseTraceSessionsAdapter(getActivity(),list);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(TravReimburseTraceSessionsFragment.this);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback(){
			@Override
			public void onFailure(Throwable ex) {
				ToastUtil.showFailToast(getActivity());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			MySubLocation location=list.get(position);
			Intent intent=new Intent(getActivity(),SingleGeoTraceActivity.class);
			// Name and imNumber extras are added only when imNumber is non-empty, while SessionId
			// is always put.
			if(location!=null && !TextUtils.isEmpty(location.getImNumber())){
				intent.putExtra("name",  location.getSubordinateName());
				intent.putExtra("imNumber", location.getImNumber());
			}
			intent.putExtra("SessionId", location.getSessionId());
			startActivity(intent);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Renders the session list as rows of subordinate name plus a time range, reading the list it
	 * was given rather than a copy.
	 */
	public class TravReimburseTraceSessionsAdapter extends BaseAdapter {
		private List<MySubLocation> locationList;
		private Activity activity;
		
		public TravReimburseTraceSessionsAdapter(Activity activity, List<MySubLocation> list) {
			this.activity = activity;
			this.locationList = list;
		}
		
		public int getCount() {
			return locationList.size();
		}
	
		public MySubLocation getItem(int position) {
			return locationList.get(position);
		}
	
		public long getItemId(int position) {
			// Ids are positions, matching how onItemClick indexes the list.
			return position;
		}
		
	
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused.
			convertView = activity.getLayoutInflater().inflate(R.layout.mysub_history_loc_item, parent, false);
			try {
				MySubLocation gps = locationList.get(position);
				TextView txtName = (TextView) convertView.findViewById(R.id.mysub_history_loc_item_name);
				TextView txtTime =(TextView) convertView.findViewById(R.id.mysub_history_loc_item_time);
				// Rows lacking either time keep the layout's default text for both name and time.
				if(gps != null && gps.getStartTime()!=null && gps.getEndTime()!=null){
					txtName.setText(gps.getSubordinateName());
					StringBuffer time=new StringBuffer();
					// Compares only the day-of-month; on a match the date is written once with its
					// weekday, e.g. 9:05 to 17:30 becomes the date followed by (9点5分—17点30分).
					if(DateUtil.dateToString(gps.getStartTime(), "dd").equals(DateUtil.dateToString(gps.getEndTime(), "dd"))){
						time.append(DateUtil.getTimeAndWeek(gps.getStartTime().getTime(), "M月d日"));
						time.append("(")
							.append(DateUtil.dateToString(gps.getStartTime(), "H点m分")+"—"+DateUtil.dateToString(gps.getEndTime(), "H点m分"))
							.append(")");
					}else{
						// Otherwise both ends carry month, day and time.
						time.append(DateUtil.dateToString(gps.getStartTime(), "M月d H点m分"));
						time.append("—").append(DateUtil.dateToString(gps.getEndTime(), "M月d H点m分"));
					}
					// The precomputed duration is appended in parentheses only when non-empty.
					if(!TextUtils.isEmpty(gps.getDuration())){
						time.append(" (").append(gps.getDuration()).append(")");
					}
					txtTime.setText(time.toString());
				}
			} catch (Exception e) {
				
			}
			return convertView;
		}
		
	}
}
