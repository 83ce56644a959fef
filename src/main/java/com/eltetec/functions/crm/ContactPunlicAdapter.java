/*
 * Lists follow-up records in a lazily loading list and opens one for viewing when tapped. Rows are
 * inflated by createItemView and filled by updateItemView from the mData list of FollowUp objects,
 * not from the JSON item passed in. onItemClick maps the tapped list position back into mData and
 * starts FollowUpShowActivity with that record.
 */
package com.eltetec.functions.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.functions.crm.crmfollowup.FollowUp;
import com.eltetec.functions.crm.crmfollowup.FollowUpShowActivity;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactPunlicAdapter extends LazyLoadImAdapter  implements AdapterView.OnItemClickListener{
	private ArrayList<FollowUp> mData;
	private Activity activity;
	/**
	 * When true, a row shows only the follow-up's content; when false, the contact's name is also
	 * shown in brackets before it.
	 */
	private boolean contactFollowUp;
	
	public ContactPunlicAdapter(Activity avtivity,ArrayList<FollowUp> mData,ListView mClientListView,
                                DbSynchronizeHandler synchronizeHandler, CmdUrl firstAction, JSONObject firstParams, boolean contactFollowUp) {
		super(avtivity, mClientListView, synchronizeHandler, firstAction, firstParams);
		this.activity = avtivity;
		this.mData = mData;
		this.contactFollowUp = contactFollowUp;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try {
			// position 0 is the list header
			if(position>0&&position<=mData.size()){
				FollowUp followUp = mData.get(position-1);
				// Records without an id are not opened.
				if(followUp!=null&&followUp.getId()!=null){
					Intent intent = new Intent(activity, FollowUpShowActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("followUp", followUp);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected View createItemView(View convertView, int position,ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is not reused.
		View  view = activity.getLayoutInflater().inflate(R.layout.contact_adapter_item, parent, false);
		return view;
	}

	@Override
	protected void updateItemView(int position,JSONObject itemData, View parentView) {
		// Positions past the end of mData leave the row untouched.
		if(mData!=null&&mData.size()>position&&mData.size()!=0){
			TextView title= (TextView)parentView.findViewById(R.id.title);
			TextView time = (TextView)parentView.findViewById(R.id.time);
			FollowUp fuData = mData.get(position) ;
			if (fuData!=null) {
				StringBuffer sb = new StringBuffer();
				if(contactFollowUp){
					// Numbering starts at 1, so position 0 is shown as "1. ".
					sb.append(position+1).append(". ").append(fuData.getContent());
				}else{
					sb.append(position+1).append(". ");
					// For example, position 2 with contact name A and content B gives "3. [A]B".
					// An empty name drops the brackets.
					if(!(TextUtils.isEmpty(fuData.getContactName()))){
						sb.append("[").append(fuData.getContactName()).append("]");
					}
					sb.append(fuData.getContent());
				}
		
				// The date is shown as month and day only. With no date, the time text is not set.
				if(fuData.getContactDate()!=null){
					time.setText(DateUtil.dateToString(fuData.getContactDate(),"M月d日"));
				}
				title.setText(sb.toString());
				
			}
		
		}
	}


}
