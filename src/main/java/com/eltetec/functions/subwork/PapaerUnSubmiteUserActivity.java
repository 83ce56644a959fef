/*
 * Lists the people who have not submitted a report, using a request that the launching intent
 * describes in full. The "parms" extra is a JSON string whose "url" names the CmdUrl to call, and
 * the same object is sent as the request body; the "title" extra becomes the header text. onCreate
 * checks both extras, initView wires up the header and the list, then loadData fills the shared
 * contact list from the response and refreshes UnSubmiteUserAdapter. Tapping a row opens
 * ChatActivity for that person.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.entity.Contact;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明：未提交报表人员
 * 
 */
public class PapaerUnSubmiteUserActivity extends BaseActivity {
	public static final String PARMS="parms";
	public static final String TITLE="title";
	private ArrayList<Contact> data;
	private UnSubmiteUserAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Both extras are required; if either is missing, a failure toast is shown and
			// finish() is requested.
			if(!getIntent().hasExtra(PARMS)||!getIntent().hasExtra(TITLE))
			{
				ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			setContentView(R.layout.activity_unsubmite_paper_users);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView() throws Exception {
		ImageView mBackImageView = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		mBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		TextView mSyreniaTopBtnOkTextView = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		mSyreniaTopBtnOkTextView.setVisibility(View.GONE);
		
		TextView mSyreniaTopViewTitleTextView = (TextView) findViewById(R.id.syrenia_topview_title);
		mSyreniaTopViewTitleTextView.setText(getIntent().getStringExtra(TITLE));
		
		ListView mListView = (ListView) findViewById(R.id.listView);

		// The adapter gets this same list object, so entries that loadData adds appear after
		// notifyDataSetChanged without a new adapter.
		data = new ArrayList<Contact>();
		mAdapter = new UnSubmiteUserAdapter(PapaerUnSubmiteUserActivity.this, data);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(PapaerUnSubmiteUserActivity.this,ChatActivity.class);
				// msgOwn carries the contact's ImNumber, which loadData fills from the response's
				// userGlobalId.
				intent.putExtra("msgOwn", data.get(position).getImNumber());
				startActivity(intent);
				
			}
		});
		loadData();	
	}
	private void loadData() throws Exception {
		// A malformed parms string, or a "url" that CmdUrl.valueOf cannot resolve, throws here and
		// passes through initView to onCreate's catch, so no request is sent.
		JSONObject parms=new JSONObject(getIntent().getStringExtra(PARMS));
		Invoke invoke = new Invoke(this);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.valueOf(parms.getString("url")), parms, new SuccessCallback<JSONObject>() {
			
			@Override
			public void onResult(JSONObject ret) {
				try {
					// Expects success plus a messages array of objects with userName, userGlobalId
					// and orgName. Rows that lack a name or a global id are dropped. A missing key
					// throws and ends the loop, but the catch still refreshes the adapter, so rows
					// added before it are shown.
					boolean succ = ret.getBoolean("success");
					if(succ) {
						JSONArray arr=ret.getJSONArray("messages");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject=arr.getJSONObject(i);
							Contact item=new Contact();
							item.setName(jsonObject.getString("userName"));
							item.setImNumber(jsonObject.getString("userGlobalId"));
							item.setDepartmentName(jsonObject.getString("orgName"));
							if(!TextUtils.isEmpty(item.getName())&&!TextUtils.isEmpty(item.getImNumber()))
								 data.add(item);
						}
						 
						 mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mAdapter.notifyDataSetChanged();
				}
			}
		},new FailureCallback() {
			
			@Override
			public void onFailure(Throwable e) {
				
			}
		});
	}
	class UnSubmiteUserAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<Contact> mData;

		public UnSubmiteUserAdapter(Activity activity, ArrayList<Contact> mData) {
			this.activity = activity;
			this.mData = mData;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Contact getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mData.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHold = null;
			// A newly inflated row stores its views in its tag, so a recycled row skips the
			// findViewById lookups.
			if (convertView == null) {
				viewHold = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.activity_unsubmite_adapter_item,  null);

				viewHold.name = (TextView) convertView.findViewById(R.id.name);
				viewHold.depart = (TextView) convertView.findViewById(R.id.depart);
				viewHold.icon = (ImageView) convertView.findViewById(R.id.customer_adapter_item_icon);

				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHolder) convertView.getTag();
			}
			try {
				Contact item= mData.get(position);
				viewHold.name.setText(item.getName());
				viewHold.depart.setText(item.getDepartmentName());
				// The icon is looked up by the contact's global id through the application's icon
				// loader.
				application.getIconService().getIconLoader().requestIcon(item.getImNumber(), viewHold.icon);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	static class ViewHolder {
		TextView name;
		TextView depart;
		ImageView icon;
	}

}
