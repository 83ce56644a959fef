/*
 * Plain list adapter showing one row per customer from a list held by the caller, with row ids
 * equal to positions. Each row shows the customer's brief name, then a second line with the
 * creator's name followed by the create date.
 */
package com.eltetec.functions.business;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetec.entity.CrmCustomer;
import com.eltetec.res.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 商机管理客户列表下级适配器
 * 
 */
class ListAdapterBySales extends BaseAdapter {

	private ArrayList<CrmCustomer> mData;
	private LayoutInflater inflater;
	public ListAdapterBySales(ArrayList<CrmCustomer> mData, Activity activity) {
		this.mData = mData;
		activity.getLayoutInflater();
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public CrmCustomer getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		// Views are inflated only when none is recycled; each row then shows its customer's name and
		// its creator with the create date, as MyListAdapter does.
		if (view == null) {
			ViewHold viewHold = new ViewHold();
			view = inflater.inflate(R.layout.client_bus_manag_item,
					parent, false);
			viewHold.textFullname = (TextView) view
					.findViewById(R.id.client_fullname);
			viewHold.textContactName = (TextView) view
					.findViewById(R.id.client_conatctname);
			view.setTag(viewHold);
		}
		ViewHold viewHold = (ViewHold) view.getTag();
		CrmCustomer customer = mData.get(index);
		// Formatted as yyyy/MM/dd, or empty when the customer has no create date.
		String time = customer.getCreateDate() == null ? "" : new SimpleDateFormat("yyyy/MM/dd").format(customer.getCreateDate());
		viewHold.textFullname.setText(customer.getBriefName());
		// The second line is blank whenever the creator's name is empty, even if a date exists.
		// Otherwise it reads the name, a space, then the date.
		viewHold.textContactName.setText(TextUtils.isEmpty(customer.getCreateUserName()) ? "" : customer.getCreateUserName() + " " + time);
		return view;

	}


	
	/**
	 * Holds the row's two text views, stored as the view's tag so recycled rows skip findViewById.
	 */
	class ViewHold {
		TextView textFullname;
		TextView textContactName;
	}

}
