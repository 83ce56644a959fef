/*
 * Adapts an in-memory list of customers for a ListView, one row per customer. Each row shows the
 * brief name on one line and the creator with the creation date on another. Rows are reused
 * through a ViewHold stored in each inflated view's tag.
 */
package com.bradatro.oa.businessmanagement;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.provider.Customer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

class ListAdapterBySales extends BaseAdapter {

	/**
	 * The list is kept by reference, and getCount and getView read it on every call.
	 */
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
		// The item id is just the position.
		return position;
	}

	/**
	 * Inflates and attaches the holder, then shows the customer's name and its creator with the
	 * create date, as MyListAdapter does.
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
		// On the reuse path, the holder comes from the tag set when the view was first inflated.
		ViewHold hold = (ViewHold) convertView.getTag();
		Customer customer = mData.get(position);
		// The date is formatted as year/month/day, or is empty when the customer has no creation
		// date.
		String time = customer.getCreateDate() == null ? "" : new SimpleDateFormat("yyyy/MM/dd").format(customer.getCreateDate());
		hold.textFullname.setText(customer.getBriefName());
		// With no creator name, the whole second line is blank, even when a date exists.
		hold.textContactName.setText(TextUtils.isEmpty(customer.getCreateUserName()) ? "" : customer.getCreateUserName() + " " + time);
		return convertView;

	}
}
