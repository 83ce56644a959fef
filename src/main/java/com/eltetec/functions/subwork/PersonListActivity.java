/*
 * Shows the current user's team members, lets the user search them, and opens one person's work
 * records. loadUsers posts the search text as "query" to CmdUrl.getMyTeamMember. onCreate starts
 * it with an empty string, and the search icon or the keyboard's send or Enter action runs it
 * again. Each successful response refills mData and installs a fresh AllUserAdapter. Tapping a row
 * starts PersonWorkInfoFragmentActivity with that member's ids and name as extras.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.Contact;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonListActivity extends BaseActivity{

	private ListView mListView ;
	private AllUserAdapter mAdapter ;
	private ArrayList<SyreniaUser> mData = new ArrayList<SyreniaUser>() ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aciticty_allusers_person_list);

		
		initView();
		
		loadUsers("");
	}
	private void loadUsers(String searchName) {
		JSONObject jsonObject = new JSONObject();
		JsonUtil.setString(jsonObject, "query", searchName);
		
		new Invoke(this).getEntCommandCall().jsonInvoke(CmdUrl.getMyTeamMember, jsonObject, 
				new SuccessCallback<JSONObject>(){ 
			@Override
			public void onResult(JSONObject ret) {
				try {

					boolean success = ret.getBoolean("success");
					// Nothing changes unless success is true and messages is present; otherwise
					// the previous results stay on screen.
					if (success && ret.has("messages")) {
						mData.clear();
						JSONArray j = ret.getJSONArray("messages");
						for(int i=0;i<j.length();i++){
							JSONObject job = j.getJSONObject(i);
							SyreniaUser myMember = new SyreniaUser();
							// Server keys are mapped crosswise: userId goes to id and userLocalId
							// goes to globalId. The row click passes them back under the server
							// names, id as "userId" and globalId as "userLocalId".
							myMember.id = job.getString("userId");
							myMember.name = job.getString("userName");
							myMember.globalId = job.getString("userLocalId");
							// The department comes from the locally stored Contact keyed by
							// userId; when no such contact is stored, it falls back to an empty
							// string.
							Contact contact = application.getEntityManager().get(Contact.class, myMember.id);
							myMember.organizationName = contact==null?"":contact.getDepartmentName();
							// Members without a userId are skipped.
							if (!TextUtils.isEmpty(myMember.id)) {
								mData.add(myMember);
							}
						}
						
						// An empty result still installs the empty adapter below, so the list
						// clears and the toast explains why.
						if(mData.size() == 0){
							ToastUtil.showToast(PersonListActivity.this,"没有找到相关人员");
						}
						mAdapter= new AllUserAdapter(PersonListActivity.this, mData);
						mListView.setAdapter(mAdapter);  	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}},new FailureCallback() {
				
				@Override
				public void onFailure(Throwable e) {
			
				}
			});
	}
	private void initView() {
		ImageView mImageView = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		mImageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView mSyreniaTopViewTitleTextView = (TextView) findViewById(R.id.syrenia_topview_title);
		mSyreniaTopViewTitleTextView.setText("员工账户");
		
		final EditText mEditTextSearch = (EditText) findViewById(R.id.syrenia_search_box_input);
		mEditTextSearch.setHint("请输入姓名/部门名称");
		ImageView mImgSearch = (ImageView) findViewById(R.id.syrenia_search_box_img);
		mImgSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadUsers(mEditTextSearch.getText().toString().trim());
			}
		});
		
		mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Handles both the IME send action and a hardware Enter key; returning true
				// consumes the event so the editor does nothing further with it.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loadUsers(mEditTextSearch.getText().toString().trim());
					return true;
				}
				return false;
			}

		});
		
		
		TextView mTextView = (TextView) findViewById(R.id.syrenia_topview_title);
		mTextView.setText("员工账户");
		
		TextView mbtnTextView = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		mbtnTextView.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.activity_allusers_listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				try {
					Intent intent = new Intent(PersonListActivity.this, PersonWorkInfoFragmentActivity.class);
					
					Bundle bundle = new Bundle();
					// Reads the activity's mData by position, which matches the rows because the
					// adapter holds the same list.
					bundle.putString("userLocalId", mData.get(position).globalId);
					bundle.putString("userName", mData.get(position).name);
					bundle.putString("userId", mData.get(position).id);
					intent.putExtras(bundle);
					startActivity(intent);	
				}catch(Exception e){
					e.printStackTrace();
				}
			}});

		 // Replaces the field's initial list before loadUsers runs. This list is shared with the
		 // adapter, so the clear() in the load callback also empties whichever adapter is showing.
		 mData = new ArrayList<SyreniaUser>();
		 mAdapter= new AllUserAdapter(PersonListActivity.this, mData);
		 mListView.setAdapter(mAdapter); 
	}
	static class RecentViewHold{
		TextView name;
		TextView state;
		TextView departement;
		ImageView  icon;
	}
	public class AllUserAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private ArrayList<SyreniaUser> mData ;
		private Activity activity;
		public AllUserAdapter(Activity activity, ArrayList<SyreniaUser> data) {
			mInflater = LayoutInflater.from(activity);
			mData = data;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public SyreniaUser getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SyreniaUser item = mData.get(position);
			RecentViewHold hold = null;
			if (convertView == null) {
				hold = new RecentViewHold();
				convertView = mInflater.inflate(R.layout.alluser_listview_item,null);
				hold.name = (TextView)convertView.findViewById(R.id.adapter_alluser_item_name);
				hold.state = (TextView)convertView.findViewById(R.id.adapter_alluser_item_state);
				hold.departement = (TextView)convertView.findViewById(R.id.adapter_alluser_item_dep);
				hold.icon = (ImageView)convertView.findViewById(R.id.adapter_alluser_item_icon);
				convertView.setTag(hold);
			} else {
				hold = (RecentViewHold)convertView.getTag();
			}
			try{
				// The icon is requested by the member's id (userId), whereas the unsubmitted-user
				// list keys icons by global id.
				application.getIconService().getIconLoader().requestIcon(item.id,  hold.icon);
				
				// The label is the name, followed by the mobile number in parentheses only when
				// one is set; the state view is always hidden here.
				StringBuffer buffer = new StringBuffer();
				if(!TextUtils.isEmpty(item.name)){
					buffer.append(item.name);
				}
				
				if(!TextUtils.isEmpty(item.mobile)){
					buffer.append("(").append(item.mobile).append(")");
				}
				
				hold.name.setText(buffer.toString());
				hold.departement.setText(item.organizationName);
				hold.state.setVisibility(View.GONE);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
}
