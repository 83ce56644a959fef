/*
 * List adapter that shows customers in a comparison dialog and lets the current user pick one
 * through a per-row button. getView reuses rows through a ViewHold tag, fills the name and person
 * fields, and decides the button's visibility for each row. A click passes the customer's id as a
 * string to the OnCompareCustomerClickSave callback. The company user name is read once in the
 * constructor and compared with the part after the first "|" in each row's sales and creator
 * names.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Customer;

import java.util.ArrayList;

class CompareCustomerAdapter extends BaseAdapter implements IOaInterface{
	private Activity activity; 
	private ArrayList<Customer> mDate;
	protected DialogCompareCustomer.OnCompareCustomerClickSave clickSave;
	private boolean isBusinessCard;
	private String userName;
	public CompareCustomerAdapter(Activity activity,ArrayList<Customer> mDate,DialogCompareCustomer.OnCompareCustomerClickSave clickSave,boolean isBusinessCard) {
		this.activity = activity;
		this.mDate = mDate;
		this.clickSave = clickSave;
		this.isBusinessCard = isBusinessCard;
		final OaApplication app = (OaApplication) activity.getApplication();
        // Cached here and used by every later getView call.
        userName =  app.getCompanyAccountMgr().getCompanyUserName();
	}

	@Override
	public int getCount() {
		return mDate.size();
	}

	@Override
	public Customer getItem(int position) {
		return mDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order, not the customers.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHold viewHold = null;
		// Only a fresh row inflates and looks up its views. A recycled row brings its holder back
		// from the tag.
		if(convertView == null) {
			viewHold = new ViewHold();
			convertView = activity.getLayoutInflater().inflate(R.layout.dialogcomparecustomer_item, null);
			viewHold.textViewBriefName = (TextView) convertView.findViewById(R.id.comparecustomer_briefname);
			viewHold.textViewFullName = (TextView) convertView.findViewById(R.id.comparecustomer_fullname);
			viewHold.textViewinitPerson = (TextView) convertView.findViewById(R.id.comparecustomer_initperson);
			viewHold.textViewdDutyPerson = (TextView) convertView.findViewById(R.id.comparecustomer_dutyperson);
			viewHold.button = (Button) convertView.findViewById(R.id.comparecustomer_addContact);
			convertView.setTag(viewHold);
		}else {
			viewHold = (ViewHold) convertView.getTag();
		}
		final Customer item = mDate.get(position);
		if(!TextUtils.isEmpty(item.getBriefName())) {
			viewHold.textViewBriefName.setText(item.getBriefName());
		}
		// Full name is the only field hidden when empty. Brief name and the two person lines are
		// written only when non-empty.
		if(!TextUtils.isEmpty(item.getName())) {
			viewHold.textViewFullName.setVisibility(View.VISIBLE);
			viewHold.textViewFullName.setText(item.getName());
		}else {
			viewHold.textViewFullName.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(item.getCreateUserName())){		
			viewHold.textViewinitPerson.setText("创建人:"+item.getCreateUserName());
		}
		if(!TextUtils.isEmpty(item.getSalesName())){		
			viewHold.textViewdDutyPerson.setText("责任人:"+item.getSalesName());
		}
		// The button can appear only in business-card mode, and there only when the user matches
		// the sales or creator name.
		if(isBusinessCard) {
			// This user name value always hides the button.
			if(userName.equals("unexsituserName")) {
				 viewHold.button.setVisibility(View.GONE);
			}else {
				// Hidden first so a recycled row starts hidden and shows only if a check below
				// matches.
				viewHold.button.setVisibility(View.GONE);
				// names are stored as "prefix|userName"; show the button for the owner
				if(!TextUtils.isEmpty(item.getSalesName())){	
				 String SalesName = item.getSalesName();
				 // indexOf > 0 needs a "|" after at least one character. For "sales|u1" the part
				 // after the first bar, "u1", is compared, while "u1" or "|u1" never match.
				 if(!TextUtils.isEmpty(SalesName) && SalesName.indexOf("|") >0) {
				 SalesName =  SalesName.substring(SalesName.indexOf("|")+1, SalesName.length());
				if(userName.equals(SalesName)) {
				 viewHold.button.setVisibility(View.VISIBLE);
				   }
				  }
				}
				// Checked on its own, so a match on either the sales or the creator name is enough
				// to show the button.
				if(!TextUtils.isEmpty(item.getCreateUserName())){	
					 String Createuser = item.getCreateUserName();
					 if(!TextUtils.isEmpty(Createuser) && Createuser.indexOf("|") >0) {
					 Createuser =  Createuser.substring(Createuser.indexOf("|")+1, Createuser.length());
					if(userName.equals(Createuser)) {
					 viewHold.button.setVisibility(View.VISIBLE);
					   }
					  }
					}
			}
		}else {
			viewHold.button.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind because the captured item changes as rows are
		// reused.
		viewHold.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null id shows a failure toast instead of calling the callback.
				if(item.getId() == null) {
					Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
				}else {
				clickSave.clickSave(String.valueOf(item.getId()));
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Holds one row's views so that recycled rows skip repeated findViewById lookups.
	 */
	static class ViewHold{
		TextView textViewBriefName;
		TextView textViewFullName;
		TextView textViewinitPerson;
		TextView textViewdDutyPerson;
		Button button;
	}

}
