/*
 * Shows a list of customers, one row each with the customer's brief name and its first contact's
 * name and title. Row views are inflated in createItemView, and their text views are cached in a
 * ViewHold tag. updateItemView fills a row from the customer list. Contacts are fetched through
 * CrmContactService only when a customer has none stored yet. Tapping a row opens
 * CustomerDetialActivity with the customer attached and waits for a result under request code
 * 2001.
 */
package com.eltetec.functions.crm.customer;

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

import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.functions.crm.CrmContactService;
import com.eltetec.res.R;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 对于客户仅仅显示客户名单和客户联系人名之字段。根据点击客户以显示该客户的详细。
 */

class MyListAdapter extends LazyLoadImAdapter implements                                               
 AdapterView.OnItemClickListener {
	
	private Activity activity;
	private ArrayList<CrmCustomer> data;
	public static final String CLIENT_INTENT="client_intent";
	public static final String CLIENT_INTENT_ID="client_intent_id";
	public MyListAdapter(Activity activity, ArrayList<CrmCustomer> data, ListView listView,DbSynchronizeHandler uiHandler,CmdUrl command,JSONObject param) {
		super(activity, listView,uiHandler,command,param);
		this.activity = activity;
		this.data = data;		
		
	}


	/**
	 * Holds the two text views of one row, so binding a row does not search its layout again.
	 */
	static class ViewHold {
		TextView textFullname;
		TextView textContactName;
	}
	@Override
	protected View createItemView(View convertView, int position, ViewGroup parent) {
			// Only a null convertView is inflated; a recycled view already carries its ViewHold
			// tag and is returned unchanged.
			if (convertView == null) {//当前是第一次加载
				ViewHold viewHold = new ViewHold();
				convertView = activity.getLayoutInflater().inflate(R.layout.client_item,parent, false);
				viewHold.textFullname = (TextView) convertView.findViewById(R.id.client_fullname);
				viewHold.textContactName = (TextView) convertView.findViewById(R.id.client_conatctname);
				convertView.setTag(viewHold);
			} 
		return convertView;
	}
	/**滑动时将显示的项*/
	@Override
	protected void updateItemView(int position,JSONObject jsonObject, View convertView) {
		// Positions past the end of the list leave the row untouched; with 5 customers, position 5
		// returns here.
		if (data == null||data.size()<=position||data.size()==0) {
			return;
		}
		ViewHold viewHold = (ViewHold) convertView.getTag();
		CrmCustomer customer=data.get(position);
		String buf=customer.getBriefName();
		// An empty brief name skips setText, so the text view keeps whatever it showed before.
		if(!TextUtils.isEmpty(buf)){
			viewHold.textFullname.setText(buf);
		}
		// Contacts are loaded once and stored on the customer, so later binds of the same row
		// reuse them; a null result means another fetch on the next bind.
		if(customer.getContactList()==null){
			//加载该客户的联系人
		customer.setContactList(CrmContactService.newInstance(activity).getCusContacts(customer.getId()));
		}
       // Only the first contact is shown, as its name plus a space and its title when the title is
       // non-empty; with no contacts the field is cleared.
       if(customer.getContactList()!=null &&customer.getContactList().size()>0){
        	CrmContact contact=(CrmContact) customer.getContactList().get(0);
			StringBuffer buffer=new StringBuffer();
        	buffer.append(contact.getName());
        	if(!TextUtils.isEmpty(contact.getTitle())){
				buffer.append(" "+contact.getTitle());
			}
        	 viewHold.textContactName.setText(buffer.toString());
        }else{
        	viewHold.textContactName.setText("");
        }
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// A position past the end of the list does nothing.
		if (data == null||data.size()<=position) {
			return;
		}
		Log.d("follow", data.get(position).toString()+"--");
		Intent intent=new Intent(activity,CustomerDetialActivity.class);
		Bundle bundle=new Bundle();
		// The whole customer goes to the detail screen as a serializable extra under the key
		// "customer".
		bundle.putSerializable("customer", data.get(position));
		intent.putExtras(bundle);
		activity.startActivityForResult(intent,2001);
	}	
}
