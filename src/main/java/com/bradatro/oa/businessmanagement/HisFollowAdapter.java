/*
 * Lists follow-up records in a lazily loaded ListView. The LazyLoadImAdapter base class receives
 * the service name, parameters and DbSynchronizeHandler, while this class reads rows from mData,
 * the same list object the owning fragment fills. createItemView inflates a new row each time, and
 * updateItemView fills its date, creator, contact, type, content and feedback fields. Clicking a
 * record that has an id opens FollowUpShowActivity with the record passed as a Serializable extra.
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

import com.bradatro.oa.FollowUpShowActivity;
import com.bradatro.oa.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

class HisFollowAdapter extends  LazyLoadImAdapter implements
		AdapterView.OnItemClickListener, IOaInterface {

	private ArrayList<FollowUp> mData;
	private Activity activity;
	/**
	 * When true, the content text is shown as-is. When false, it is prefixed with the contact name
	 * in brackets, for example contact "X" and content "visit" give "[X]visit".
	 */
	private boolean  contactFollowUp=false;

	public HisFollowAdapter(Activity activity,
			ArrayList<FollowUp> mData,
			ListView mClientListView,
			DbSynchronizeHandler dbSynchronizer, String serviceName,
			JSONObject params,boolean  contactFollowUp) {
		super(activity, mClientListView, dbSynchronizer,
				serviceName, params);
		this.activity = activity;
		this.mData = mData;
		this.contactFollowUp=contactFollowUp;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Negative positions are ignored. A position past the end of mData throws in get, and the
		// exception is caught and printed.
		if (position >= 0) {
		 try{
			FollowUp f = (FollowUp) mData.get(position);
			// A record without an id is not opened.
			if (f != null&&f.getId()!=null) {
				Intent intent = new Intent(activity,
						FollowUpShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("followUp", f);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		  }catch(Exception e){
			 e.printStackTrace();
		   }
		}
	}

	@Override
	protected View createItemView(View convertView_, int position,
			ViewGroup parent) {
		// A new row is inflated on every call and convertView_ is not reused, so updateItemView
		// always starts from the layout's default text.
		convertView_ = activity.getLayoutInflater().inflate(
				R.layout.bus_manage_cusfollow_listview_item, parent, false);
		return convertView_;
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData,
			View itemView) {
		// Rows whose position is not yet present in mData are left unfilled.
		if (mData == null || mData.size() <= position || mData.size() == 0)
			return;
		TextView cus_follow_date = (TextView) itemView
				.findViewById(R.id.cus_follow_date);
		TextView cus_follow1 = (TextView) itemView
				.findViewById(R.id.cus_follow1);
		TextView cus_follow2 = (TextView) itemView
				.findViewById(R.id.cus_follow2);
		TextView cus_follow3 = (TextView) itemView
				.findViewById(R.id.cus_follow3);
		
		TextView cus_follow4 = (TextView) itemView
				.findViewById(R.id.cus_follow4);
		TextView cus_follow5 = (TextView) itemView
				.findViewById(R.id.cus_follow5);
		
		FollowUp item =  mData.get(position);
		if(item!=null){
			StringBuffer contenBuffer=new StringBuffer();
			if(contactFollowUp){
				contenBuffer.append(item.getContent());
			}else{
				if(!TextUtils.isEmpty(item.getContactName())){
					contenBuffer.append("[").append(item.getContactName()).append("]");
				}
				contenBuffer.append(item.getContent());
			}
			// With no contact date, the date field keeps the layout's default text.
			if(item.getContactDate()!=null){
				cus_follow_date.setText(DateUtil.dateToString(item.getContactDate(), "yyyy/MM/dd"));
			}
			cus_follow1.setText(activity.getString(R.string.CreateUser)+"："+item.getCreateUserName());
			// The contact name is concatenated unchecked, so a null name shows as "null".
			cus_follow2.setText(activity.getString(R.string.cus_contact)+"："+item.getContactName());
			if(!TextUtils.isEmpty(item.getContactMethodName())){
				cus_follow3.setText(activity.getString(R.string.followup_type)+"："+item.getContactMethodName());
			}
			cus_follow4.setText(activity.getString(R.string.followup_context)+"："+contenBuffer.toString());
			// The feedback line is always set, ending right after the colon when there is no
			// feedback.
			if(!TextUtils.isEmpty(item.getFeedback())){
				cus_follow5.setText(activity.getString(R.string.customer_return)+"："+item.getFeedback());
			}else{
				cus_follow5.setText(activity.getString(R.string.customer_return)+"：");
			}
		}
	}

}
