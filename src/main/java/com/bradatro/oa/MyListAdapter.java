/*
 * Binds customer rows for a lazy-loading list built on LazyLoadImAdapter. Each row shows the
 * customer's brief name and its first contact, and a tap opens CustomerDetialActivity with the
 * Customer attached. Rows are read from the separate data list by position; the JSONObject the
 * base class passes is not read, so both must stay aligned by index.
 */
package com.bradatro.oa;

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

import com.bradatro.oa.im.imactivity.CustomerDetialActivity;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

class MyListAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener,IOaInterface{

	/**
	 * Indexed with the same positions the base class uses for its rows.
	 */
	private ArrayList<Customer> data;
	private Activity activity;
    private OaApplication mApp;
    public static final String CLIENT_INTENT = "client_intent";
    public static final String CLIENT_INTENT_ID = "client_intent_id";

    public MyListAdapter(Activity activity, ArrayList<Customer> data,
                         ListView mClientListView, DbSynchronizeHandler handler, String serviceName, JSONObject config, OaApplication mApp) {
        super(activity, mClientListView, handler, serviceName,config);
        this.activity = activity;
        this.mApp = mApp;
        //设置数据
        this.data = data;
    }

	@Override
	protected View createItemView(View convertView, int position, ViewGroup parent) {
		// Inflates only when no view is recycled and stores a ViewHold in the tag for
		// updateItemView; a recycled view is returned unchanged.
		ViewHold viewHold = null;
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = activity.getLayoutInflater().inflate(R.layout.client_item,parent,false);
            viewHold.textFullname = (TextView) convertView.findViewById(R.id.client_fullname);
            viewHold.textContactName = (TextView) convertView.findViewById(R.id.client_conatctname);

            convertView.setTag(viewHold);
        }
		return convertView;
	}

	@Override
	protected void updateItemView(int position, JSONObject item, View itemView) {
	    // An out-of-range position leaves the view untouched instead of throwing.
	    if(data == null || data.size() <= position || data.size() == 0){
            return;
        }
		ViewHold viewHold = (ViewHold) itemView.getTag();
		Customer customer = data.get(position);
		String brifName = customer.getBriefName();
		// When the brief name is empty, the name view is not written.
		if(!TextUtils.isEmpty(brifName)){
			viewHold.textFullname.setText(brifName);
		}
		// Contacts are fetched for each bind using the customer id as a string; only the first one
		// is shown, as its name followed by a space and its title when there is one (e.g. name "A"
		// and title "B" give "A B").
		ArrayList<Contact> list = Contact.getCusContacts(activity, String.valueOf(customer.getId()));
		if(list != null && list.size() > 0){
			Contact contact = list.get(0);
			StringBuffer buffer = new StringBuffer();
			buffer.append(contact.getName());
			if(!TextUtils.isEmpty(contact.getTitle())){
				buffer.append(" ").append(contact.getTitle());
			}
			viewHold.textContactName.setText(buffer.toString());
		}else{
			viewHold.textContactName.setText("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Guards against a click on a position with no backing customer.
		if(data == null || data.size() <= position ){
			return;
		}
		
		// This logs data.get(position) after the check above runs.
		Log.d("follow", data.get(position).toString() + "--");
		Intent intent = new Intent(activity, CustomerDetialActivity.class);
        Bundle bundle = new Bundle();
        // The whole Customer goes into the extras under "customer" as a Serializable.
        bundle.putSerializable("customer", data.get(position));
        intent.putExtras(bundle);
        activity.startActivity(intent);
		
	}

	static class ViewHold{

        TextView textFullname;
        TextView textContactName;
        
    }

}
