package com.eltetec.functions.business;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetec.entity.CrmCustomer;
import com.eltetec.res.R;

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
		// The return value is discarded; the inflater comes from LayoutInflater.from on the next
		// line.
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
		// Views are inflated only when none is recycled. No text is bound here, so rows show only
		// the layout's defaults.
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
		return view;

	}


	
	class ViewHold {
		TextView textFullname;
		TextView textContactName;
	}

}
