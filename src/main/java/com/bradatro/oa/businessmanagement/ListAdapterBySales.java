package com.bradatro.oa.businessmanagement;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.provider.Customer;

import java.util.ArrayList;

/**
 * Plain adapter over a fixed customer list.
 */
class ListAdapterBySales extends BaseAdapter {

	private ArrayList<Customer> mData;
	private LayoutInflater inflater;

	public ListAdapterBySales(ArrayList<Customer> mData, Activity activity) {
		super();
		this.mData = mData;
		LayoutInflater inflater = activity.getLayoutInflater();
		this.inflater = LayoutInflater.from(activity);

	}

	class ViewHold {
		TextView textFullname;
		TextView textContactName;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Customer getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only inflates and attaches the holder; row text is never filled in.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHold hold = new ViewHold();
			convertView = inflater.inflate(R.layout.client_bus_manag_item,
					parent, false);
			hold.textFullname = (TextView) convertView
					.findViewById(R.id.client_fullname);
			hold.textContactName = (TextView) convertView
					.findViewById(R.id.client_conatctname);

			convertView.setTag(hold);
		}
		return convertView;

	}
}
