/*
 * Lazily loaded customer list whose rows come from data, a list that is filled outside this class.
 * createItemView inflates a row with a ViewHold tag only when no view is supplied. updateItemView
 * fills the brief name and the creator with the creation date. A click opens
 * CustomerFragmentActivity with the extras "customerID", "contactList" and "customerCompanyName",
 * which that activity and its tab fragments read.
 */
package com.bradatro.oa.businessmanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Customer;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

class MyListAdapter extends LazyLoadImAdapter implements
		AdapterView.OnItemClickListener, IOaInterface {
	public static final String CLIENT_INTENT = "client_intent";
	public static final String CLIENT_INTENT_ID = "client_intent_id";
	private ArrayList<Customer> data;
	private Activity activity;
	private OaApplication mApp=null;

	public MyListAdapter(Activity activity,
			ArrayList<Customer> data,
			ListView mClientListView,
			DbSynchronizeHandler dbSynchronizer, String serviceName,
			JSONObject params,OaApplication mApp) {
		super(activity, mClientListView, dbSynchronizer,
				serviceName, params);
		this.activity = activity;
		this.mApp=mApp;
		this.data = data;
	}

	static class ViewHold {
		TextView textFullname;
		TextView textContactName;
	}

	@Override
	protected View createItemView(View convertView_, int position,
			ViewGroup parent) {
		
		// A supplied view is returned unchanged, because it already carries the holder set when it
		// was first inflated.
		if (convertView_ == null) {
			ViewHold hold = new ViewHold();
			convertView_ = activity.getLayoutInflater().inflate(
					R.layout.client_bus_manag_item, parent, false);
			hold.textFullname = (TextView) convertView_
					.findViewById(R.id.client_fullname);
			hold.textContactName = (TextView) convertView_
					.findViewById(R.id.client_conatctname);
			convertView_.setTag(hold);
		}
		
		return convertView_;
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData,
			View itemView) {
		 // Positions not yet present in data are left unfilled.
		 if(data==null||data.size()<=position||data.size()==0)return;
		 ViewHold hold = (ViewHold) itemView.getTag();
		 Customer json = data.get(position);
			String brifName = json.getBriefName();
			// An empty name or creator leaves that TextView's current text in place. For a reused
			// row, this is the text of the customer shown there before.
			if (!TextUtils.isEmpty(brifName)) {
				hold.textFullname.setText(brifName);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			// Empty if the customer has no create date.
			String dateString = json.getCreateDate() == null ? "" : sdf.format(json.getCreateDate());
			if (!TextUtils.isEmpty(json.getCreateUserName())) {
				hold.textContactName.setText(json.getCreateUserName() + " " + dateString);
			}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks beyond the end of data are ignored.
		if (data == null || data.size() <= position)
			return;

		Intent intent = new Intent(activity, CustomerFragmentActivity.class);
		Bundle bundle = new Bundle();
		// The id is converted with toString(), so a customer without an id throws here.
		bundle.putString("customerID", data.get(position).getId()
				.toString());
		// The contact list must be Serializable to travel in the Bundle.
		bundle.putSerializable("contactList", data.get(position)
				.getContactList());
		// CustomerFragmentActivity uses this extra as its top-bar title.
		bundle.putString("customerCompanyName", data.get(position)
				.getBriefName());
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
