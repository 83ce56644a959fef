/*
 * A list adapter for a subordinate's customers. The LazyLoadImAdapter superclass receives the list
 * view, sync handler, command and params used for loading, while this class fills each row from
 * the shared customer list it was given. Rows are read from that list by position, not from the
 * itemData JSON passed in. Tapping a row opens SubordinateShowActivity with that customer.
 */
package com.bradatro.oa.subordactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 下属的客户适配器
 */

class SubordAdapter extends LazyLoadImAdapter implements
        AdapterView.OnItemClickListener, IOaInterface 
{
	/**
	 * Extra key under which the tapped Customer is passed to SubordinateShowActivity.
	 */
	public static final String CLIENT_INTENT_ID = "client_intent_id";

	private Activity activity;
	private ArrayList<Customer> data;
	private OaApplication mApp;

	public SubordAdapter(Activity activity,
	        ArrayList<Customer> data, ListView mClientListView,
	        DbSynchronizeHandler dbSynchronizeHandler,String command, JSONObject params,OaApplication mApp) {
		super(activity, mClientListView, dbSynchronizeHandler,command, params);
		this.activity = activity;
		this.data = data;
		this.mApp=mApp;
	}

	@Override
	protected View createItemView(View convertView, int position,
	        ViewGroup parent)
	{
		// A new row view is inflated on every call and convertView is never reused.
		return activity.getLayoutInflater().inflate(R.layout.client_item,
		        parent, false);
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData,
	        View itemView)
	{
		Log.d("Feng", "data.size():" + data.size() + "position:" + position);
		// Positions past the end of data return early and leave the row as inflated; with 3
		// customers, position 3 gets no text.
		if (data == null
		        || (data != null && (data.size() <= position || data.size() == 0)))
		{
			return;
		}
		Customer clientel = data.get(position);
		TextView textFullname = (TextView) itemView
		        .findViewById(R.id.client_fullname);
		TextView textLastupdatedata = (TextView) itemView
		        .findViewById(R.id.client_conatctname);

		String name = clientel.getBriefName();
		// Missing fields are simply left unset, which leaves no stale text because every row view
		// is freshly inflated.
		if (!TextUtils.isEmpty(name))
		{
			textFullname.setText(name);
		}
		if (clientel.getCreateDate() != null)
		{
			textLastupdatedata.setText("初始创建时间："
			        + com.bradatro.oa.util
			                .DateUtil.dateToString(clientel.getCreateDate()));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id)
	{
		// The position is used directly as an index into data; out-of-range taps do nothing.
		if (data == null || (data != null && data.size() <= position))
		{
			return;
		}
		Intent intent = new Intent(activity, SubordinateShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(CLIENT_INTENT_ID, data.get(position));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

}
