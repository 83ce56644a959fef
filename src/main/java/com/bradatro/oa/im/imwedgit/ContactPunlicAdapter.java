/*
 * Lazily loaded list of follow-up records, where the LazyLoadImAdapter base drives view creation
 * and updates and the row text comes from the FollowUp list given to the constructor. Each row
 * shows a 1-based number and the content, prefixed by the contact name in brackets unless
 * contactFollowUp is set, plus a month-day date. Clicking a row opens FollowUpShowActivity with
 * the record as a serializable extra.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.FollowUpShowActivity;
import com.bradatro.oa.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactPunlicAdapter extends LazyLoadImAdapter implements
		AdapterView.OnItemClickListener ,IOaInterface{
	private Activity activity;
	private ArrayList<FollowUp> mData;
	private boolean contactFollowUp;

	public ContactPunlicAdapter(Activity context,ArrayList<FollowUp> data
		   ,ListView listView
			,DbSynchronizeHandler top
			,String methodName
			,JSONObject extArgs
		,boolean contactFollowUp
			) {
		super( context, listView, top, methodName, extArgs);
		activity = context;
		mData = data;
		this.contactFollowUp = contactFollowUp;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Click positions are offset by one: position 0 is ignored and position n opens mData
			// index n-1, e.g. with 3 records positions 1..3 open records 0..2. Records without an
			// id open nothing.
			if (position > 0 && position <= mData.size()) {
				FollowUp followUp = mData.get(position-1);
				if (followUp != null) {
					if (followUp.getId() != null) {
    					Intent intent = new Intent(activity, FollowUpShowActivity.class);
    				    Bundle bundle = new Bundle();
    				    bundle.putSerializable("followUp", followUp);
    				    intent.putExtras(bundle);
    					activity.startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected View createItemView(View convertView
			, int position,ViewGroup parent) {
		// Inflated with attachToRoot false, so the parent only supplies layout params and the base
		// adapter adds the view.
		return activity.getLayoutInflater().inflate(R.layout.contact_adapter_item, parent,false);
	}


	@Override
	protected void updateItemView(int position, JSONObject itemData,View convertView) {

		// Positions beyond the record list leave the view unchanged.
		if(mData==null||mData.size()<=position)return;
		if(mData.size()==0)return;
		TextView title= (TextView) convertView.findViewById(R.id.title);
		TextView time= (TextView) convertView.findViewById(R.id.time);
		FollowUp followUp = mData.get(position);
		if (followUp != null) {

			StringBuffer sbStr=new StringBuffer();
			if (contactFollowUp) {
				// Example: position 0 with content "Call back" gives "1. Call back"; in the other
				// mode, contact name X gives "1. [X]Call back".
				sbStr.append(position+1).append(". ");
				sbStr.append(followUp.getContent());
			} else {
				sbStr.append(position+1).append(". ");
				if (!TextUtils.isEmpty(followUp.getContactName())) {
					sbStr.append("[").append(followUp.getContactName()).append("]");
				}
				sbStr.append(followUp.getContent());
			}

			// Formatted as month and day; with no contact date the time text is not set.
			if (followUp.getContactDate()!=null) {
				time.setText(DateUtil.dateToString(followUp.getContactDate(), "M月d日"));
			}

			title.setText(sbStr.toString());
		}

	}


}
