/*
 * Binds a list of follow-up records to list rows and expands or collapses each row's detail
 * section on tap. createItemView inflates a new row, and updateItemView fills it from mData at the
 * same position, not from the JSONObject the base adapter passes in. onItemClick flips the
 * record's show flag and calls notifyDataSetChanged, so the next bind shows or hides the detail
 * layout. The list object passed to the constructor is the one read and changed here.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.model.SunFollow;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

class FollowAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener {
	private Activity activity;
	private ArrayList<SunFollow> mData;
	public FollowAdapter(Activity activity,
			ArrayList<SunFollow> mData,
			ListView mClientListView, DbSynchronizeHandler handler,
			String command, JSONObject params) {
		// The base adapter gets the list view, handler, command and params; mData is kept here and
		// is what the rows read.
		super(activity, mClientListView, handler, command, params);
		this.activity = activity;
		this.mData = mData;
	}

	@Override
	protected View createItemView(View convertView, int position,
			ViewGroup parent) {

		
		// convertView is ignored and a new row is inflated on every call. Passing parent with
		// false gives the row layout params from the parent without attaching it.
		View view = activity.getLayoutInflater().inflate(
				R.layout.activity_show_follow_item, parent, false);
		return view;
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData, View convertView) {
		// Returns early when position lies outside mData (for example size 3, position 3), leaving
		// the row with its layout defaults.
		if (mData == null || mData.size() <= position || mData.size() == 0) {
			return;
		}
		//获取控件
		TextView textViewCustomer = (TextView) convertView.findViewById(R.id.activity_show_follow_item_customer);
		TextView textViewName = (TextView) convertView.findViewById(R.id.activity_show_follow_item_contactname);
		TextView textViewCreatedate = (TextView) convertView.findViewById(R.id.activity_show_follow_item_createdate);
		LinearLayout relativeLayout = (LinearLayout) convertView.findViewById(R.id.activity_show_follow_relativeLayout2);
		TextView textViewContactMethod = (TextView) convertView.findViewById(R.id.activity_show_follow_item_contactMethod);
		TextView textViewContactType = (TextView) convertView.findViewById(R.id.activity_show_follow_item_contacttype);
		TextView textViewContactdate = (TextView) convertView.findViewById(R.id.activity_show_follow_item_contactdate);
		TextView textViewContent = (TextView) convertView.findViewById(R.id.activity_show_follow_item_content);
		TextView textViewFeedback = (TextView) convertView.findViewById(R.id.activity_show_follow_item_feedback);
		TextView textViewCreteUser = (TextView) convertView.findViewById(R.id.activity_show_follow_item_createuser);
		TextView textViewNextFollowContent = (TextView) convertView.findViewById(R.id.activity_show_follow_item_nextfollowcontent);
		TextView textViewNextFollowDate = (TextView) convertView.findViewById(R.id.activity_show_follow_item_nextfollowdate);
		TextView textViewTag = (TextView) convertView.findViewById(R.id.activity_show_follow_item_tag);
		try {
			// Shows a 1-based index: position 0 shows "1". Any exception while setting it is
			// ignored.
			textViewTag.setText(String.valueOf(position+1));
		} catch (Exception e1) {
		}
		// 绑数据
		SunFollow item = mData.get(position);
		//客户名称
		if (!TextUtils.isEmpty(item.getCustomerName())) {
			textViewCustomer.setText(item.getCustomerName());
		}
		//联系人名称
		if (!TextUtils.isEmpty(item.getContactName())) {
			textViewName.setText(item.getContactName());
		}
		//创建时间
		if (!TextUtils.isEmpty(item.getCreatedate())) {
			textViewCreatedate.setText(item.getCreatedate());
		}
		//联系方式(id转换成名字)
		String contactMethodName = item.getContactmethodName();
		if(!TextUtils.isEmpty(contactMethodName)){
			textViewContactMethod.setText(contactMethodName);
		}
		//联系类型(id转换成名字)
		String contactTypeName = item.getContacttypeName();
		if(!TextUtils.isEmpty(contactTypeName)){
			textViewContactType.setText(contactTypeName);
		}
		//联系时间
		String contactDate = item.getContactdate();
		if(!TextUtils.isEmpty(contactDate)){
			textViewContactdate.setText(contactDate);
		}
		//跟进内容
		String content = item.getContent();
		if(!TextUtils.isEmpty(content)){
			textViewContent.setText(content);
		}
		//跟进回馈
		String feedback = item.getFeedback();
		if(!TextUtils.isEmpty(feedback)){
			textViewFeedback.setText(feedback);
		}
		//创建人
		String createUser = item.getCreateuser();
		if(!TextUtils.isEmpty(createUser)){
			textViewCreteUser.setText(createUser);
		}
		//下次跟进内容
		String nextFollowContent = item.getNextFollowupContent();
		if(!TextUtils.isEmpty(nextFollowContent)){
			textViewNextFollowContent.setText(nextFollowContent);
		}
		//下次跟进日期
		String nextFollowDate = item.getNextFollowupDate();
		if(!TextUtils.isEmpty(nextFollowDate)){
			textViewNextFollowDate.setText(nextFollowDate);
		}
		//是否展示更多信息
		boolean isLook = item.isShow();
		// The show flag is the one onItemClick toggles, so a tap switches this section between
		// VISIBLE and GONE.
		if (isLook) {
			relativeLayout.setVisibility(View.VISIBLE);
		} else {
			relativeLayout.setVisibility(View.GONE);
		}
		// 奇偶行背景颜色区分
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.selector_listview5_2);
		} else {
			convertView.setBackgroundResource(R.drawable.selector_listview5_1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position indexes mData directly, the same way updateItemView does.
		SunFollow item = mData.get(position);
		//是否展示更多信息
		boolean isLook = item.isShow();
		if (isLook) {
			item.setShow(false); 
			// Removing and re-adding the same object at the same index leaves the order of the
			// list unchanged.
			mData.remove(position);  
			mData.add(position, item);  
		}else{
			item.setShow(true); 
			mData.remove(position);  
			mData.add(position, item); 
		}
		// Triggers a rebind, so updateItemView applies the new show flag.
		notifyDataSetChanged();
	}
}
