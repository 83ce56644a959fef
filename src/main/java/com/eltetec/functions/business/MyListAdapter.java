/*
 * Binds customers to rows of a lazily loading list and opens a customer's detail screen on tap.
 * createItemView reuses a recycled view when one is given; otherwise it inflates a row and stores
 * a ViewHold in its tag. updateItemView reads that tag, so rows must come from createItemView. Row
 * content comes from data, a list held by the caller and indexed by position, not from the JSON
 * item. A tap passes the customer's id, brief name and contacts to CustomerFragmentActivity.
 */
package com.eltetec.functions.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.res.R;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 联系计划客户列表适配器
 * 
 */
class MyListAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener {
	private Activity activity;
	private ArrayList<CrmCustomer> data;
	public static final String CLIENT_INTENT = "client_intent";
	public static final String CLIENT_INTENT_ID = "client_intent_id";
	public MyListAdapter(Activity activity, ArrayList<CrmCustomer> data,
			ListView mClientListView, DbSynchronizeHandler dbSynchronizeHandler,
			CmdUrl cmdUrl, JSONObject joRequest) {
		super(activity, mClientListView, dbSynchronizeHandler, cmdUrl, joRequest);
		this.activity = activity;
		this.data = data;
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData, View itemView) {
		if (data != null && data.size() > position
				&& data.size() != 0) {
			ViewHold viewHold = (ViewHold) itemView.getTag();
			//联系人模式返回的是客户,直接获取客户数据即可.
			CrmCustomer customer = data.get(position);
			String brifName = customer.getBriefName();
			// An empty brief name leaves the text view untouched, so a recycled row keeps the text
			// it already had.
			if (!TextUtils.isEmpty(brifName))
			{
				viewHold.textFullname.setText(brifName);
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			// Empty if the customer has no create date.
			String time = customer.getCreateDate() == null ? "" : formatter.format(customer.getCreateDate());
			// The creator line is set only when a creator name exists: the name, a space, then the
			// date or nothing.
			if (!TextUtils.isEmpty(customer.getCreateUserName())) {
				viewHold.textContactName.setText(customer.getCreateUserName() + " " + time);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Clicks past the end of data are ignored.
		if (data != null
				&& data.size() > position ) {

			Intent intent = new Intent(activity,
					CustomerFragmentActivity.class);
			Bundle bundle = new Bundle();
			// Stored under customerID, the key HisFollowFragment reads from its activity's intent.
			bundle.putString("customerID", data.get(position).getId()
					.toString());
			// The contacts are copied into a new ArrayList, which putSerializable accepts as
			// Serializable.
			ArrayList<CrmContact> crmContacts = new ArrayList<CrmContact>();
			crmContacts.addAll(data.get(position).getContactList());
			bundle.putSerializable("contactList", crmContacts);
			bundle.putString("customerCompanyName", data.get(position).getBriefName());
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	@Override
	protected View createItemView(View convertView, int position, ViewGroup parent) {
		if (convertView == null) {
			ViewHold viewHold = new ViewHold();
			convertView = activity.getLayoutInflater().inflate(R.layout.client_bus_manag_item,
					 parent, false);
			viewHold.textFullname = (TextView) convertView
					.findViewById(R.id.client_fullname);

			viewHold.textContactName = (TextView) convertView
					.findViewById(R.id.client_conatctname);
			convertView.setTag(viewHold);
		}
		return convertView;
	}

	/**
	 * Caches the row's two text views in the row's tag.
	 */
	static class ViewHold {
		TextView textFullname;
		TextView textContactName;
	}
	
	}
