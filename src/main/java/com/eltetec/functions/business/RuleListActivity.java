/*
 * Shows the sales people returned by the server as a checkable list and opens a customer search
 * for the ones the user ticks. onCreate sets up the title bar and the list, then loadUsers
 * requests the sales list. Its success callback fills the activity's mContacts and only then
 * creates MyContactAdapter over that same list, so ticking a row changes the Sales objects that
 * both hold. Row taps go through selectBox. The title bar's confirm button collects the ticked
 * rows and sends their ids to CustomerFindActivity.
 */
package com.eltetec.functions.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.model.MyDialogContact;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleListActivity extends BaseActivity  implements AdapterView.OnItemClickListener{
	private ListView mListView = null;
	private ArrayList<Sales> mContacts;
	private MyContactAdapter myContactAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list_rule);
		initView();
		// The list is created after initView() has already started loadUsers. The success callback
		// adds to this list, so it relies on running after onCreate returns.
		this.mContacts = new ArrayList<Sales>();
	}
	
	private void initView(){
		// The right-hand title button confirms the selection. It reads the ticked state from the
		// adapter's data, not from the views on screen.
		initTopView(getResources().getString(R.string.select_sales), getResources().getString(R.string.sure),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// the adapter only exists once the sales list has been loaded
				List<Sales> demos = myContactAdapter != null ? myContactAdapter.getSeletedNodes() : new ArrayList<Sales>();
				// With nothing ticked the user gets a toast instead of an empty search.
				if (demos.size() > 0) {
					// Only the server ids, stored as imNUmber, are forwarded, in display order;
					// for example, ticking rows 0 and 2 sends exactly those two ids.
					ArrayList<String> myList=new ArrayList<String>();
					for (int i = 0; i < demos.size(); i++) {
						myList.add(demos.get(i).getImNUmber());
					}
					// CustomerFindActivity receives the ids under listString, the command name
					// under findCMD, the string personIds under params and its title under
					// topName.
					Intent intent = new Intent(RuleListActivity.this,CustomerFindActivity.class);
					intent.putStringArrayListExtra("listString", myList);
					intent.putExtra("findCMD", CmdUrl.crmFindSubordinateCustomersBySales.name());
					intent.putExtra("params", "personIds");
					intent.putExtra("topName", getResources().getString(R.string.by_sales));
					startActivity(intent);
				}else{
					ToastUtil.showToast(getApplicationContext(), 2,getString(R.string.cutomer_addway_title));
				}
			}
		});

		mListView = (ListView)findViewById(R.id.listView_rule);
		mListView.setOnItemClickListener(this);
		loadUsers();
		
	}
	
    /**
     * Callback shape that hands back a list of MyDialogContact entries.
     */
    public static interface OnFinish {
		public void finish(ArrayList<MyDialogContact> datas);
	}
	

	/**
	 * Toggles the tapped row. The cast holds because the only adapter this code sets on the list
	 * is a MyContactAdapter, attached by loadUsers.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MyContactAdapter) mListView.getAdapter()).selectBox(position);
	}

	/**
	 * Adapter over the shared Sales list. Selection lives in each Sales object's checked flag, not
	 * in the row views, so a recycled row is re-ticked from the data in getView.
	 */
	private class MyContactAdapter extends BaseAdapter{

		private ArrayList<Sales> mContacts;
		private LayoutInflater inflater;
		/**
		 * strs and style are scratch values that every getView call rebuilds. oThis is simply this
		 * adapter.
		 */
		private MyContactAdapter oThis = this;
		private String strs;
		private SpannableStringBuilder style;
		public MyContactAdapter(ArrayList<Sales> mContacts,Activity activity) {
			this.mContacts = mContacts;
			getLayoutInflater();
			inflater = LayoutInflater.from(activity);
		}
		
		@Override
		public int getCount() {
			return mContacts.size();
		}

		@Override
		public Sales getItem(int position) {
			return mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Returns a new list of the ticked Sales in display order; it is empty when nothing is
		 * ticked.
		 */
		public List<Sales> getSeletedNodes(){
			List<Sales> checkedList = new ArrayList<Sales>();
			for(Sales item : mContacts){
				if(item.isChecked()){
					checkedList.add(item);
				}
			}
			return checkedList;
		}
		
		/**
		 * Flips the row's checked flag and notifies the list so getView redraws the checkbox. An
		 * out-of-range position is printed and otherwise ignored.
		 */
		public void selectBox(int position){
			try {
				boolean isCheck = mContacts.get(position).isChecked();
				mContacts.get(position).setChecked(!isCheck);
				oThis.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A new row inflates the layout and caches its two widgets in a ViewHolder tag; a
			// reused row reads them back from the tag.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.dialog_mycontacts_item, null);
				holder = new ViewHolder();
				holder.checkBox =  (CheckBox)convertView.findViewById(R.id.dialog_mycontacts_item_box);
				holder.textView = (TextView)convertView.findViewById(R.id.dialog_mycontacts_item_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
				
			}
			
			final Sales item = mContacts.get(position);
			if(item != null){
				try {
					holder.checkBox.setTag(item);
					holder.checkBox.setChecked(item.isChecked());
					// pad the name so the organisation name starts after column 10
					strs=item.getcName();
					// Each pass adds two spaces, 11 - n times for a name of n ≤ 10 characters. A
					// 4-character name gets 14 spaces, so the org name starts at index 18. Names
					// longer than 10 characters get no padding.
					for (int i = 0; i <=10-item.getcName().length(); i++) {
						strs=strs+"  ";
					}
					strs=strs+item.getOrgName();
					style = new SpannableStringBuilder(strs);
					// The grey colour and the 14dp size both run from index 10 to the end of the
					// text. The org name always starts at index 12 or later, so it is always drawn
					// small and grey.
					style.setSpan(new ForegroundColorSpan(Color.GRAY), 10,
							strs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new AbsoluteSizeSpan(14, true), 10,
							strs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.textView.setText(style);
				} catch (Exception e) {
				}
				
			}
			
			return convertView;
		}
		
		public class ViewHolder{
			TextView textView;
			CheckBox checkBox;
		}
		
	}

	
	/**
	 * 加载用户
	 */
	private void loadUsers() {
		Invoke invoke = new Invoke(this);
		// Calls crmFindSubordinateSales with no parameters. Each object in the reply's messages
		// array may carry id, name and orgName, and a missing key becomes null.
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.crmFindSubordinateSales, null, new SuccessCallback<JSONObject>() {
			public void onResult(JSONObject ret) {
				try {
					if (ret.getBoolean("success")) {
						JSONObject obg;
		                JSONArray arr = ret.getJSONArray("messages");
		                for (int i=0; i < arr.length(); i++)
		                {
		                    obg = arr.getJSONObject(i);
		                    Sales sales = new Sales();
		                    sales.setImNUmber(obg.has("id")?obg.getString("id"):null);
		                    sales.setcName(obg.has("name")?obg.getString("name"):null);
		                    sales.setOrgName(obg.has("orgName")?obg.getString("orgName"):null);
		                    // Entries without an id are dropped, since the id is the value the
		                    // confirm button forwards.
		                    if (!TextUtils.isEmpty(sales.getImNUmber())) {
		                    	mContacts.add(sales);
							}
		                   
		                    
		                }
					}
					// The adapter is built and attached even when success is false, which shows an
					// empty list. A JSON error earlier in the callback skips this step, and the
					// list gets no adapter.
					myContactAdapter = new MyContactAdapter(mContacts, RuleListActivity.this);
					mListView.setAdapter(myContactAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, new FailureCallback() {
			
			@Override
			public void onFailure(Throwable exception) {
				
				
			}
		});
		
	}



/**
 * Row model for one sales person: imNUmber holds the server id, cName the name, orgName the
 * organisation, and checked the user's selection, which starts false.
 */
public static class Sales{
	private String imNUmber;
	private String cName;
	private String orgName;
	private boolean checked;
	public Sales(){
	}
	public String getImNUmber() {
		return imNUmber;
	}
	public void setImNUmber(String imNUmber) {
		this.imNUmber = imNUmber;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
	
}
