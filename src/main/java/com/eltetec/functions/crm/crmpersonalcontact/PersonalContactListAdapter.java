/*
 * Shows personal contacts as list rows and opens a contact's details when a row is tapped. Row
 * data comes from mData, the list the activity fills, while loading and paging are left to
 * LazyLoadImAdapter with the handler, command and params passed to the constructor. Rows are laid
 * out from mData by position, and the JSON item the base class supplies is not used.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.res.R;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 个人联系人列表适配器
 */
public class PersonalContactListAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener {

	/**
	 * This is the same list instance the activity fills and clears, so a position always refers to
	 * whatever that list holds now.
	 */
	private ArrayList<CrmPersonalContact> mData;

	private Activity activity;

	public PersonalContactListAdapter(Activity activity, ArrayList<CrmPersonalContact> mData, ListView mClientListView,
			DbSynchronizeHandler handler, CmdUrl command, JSONObject params) {
		super(activity, mClientListView, handler, command, params);
		this.activity = activity;
		this.mData = mData;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position comes straight from the ListView. A position past the end of mData is
		// ignored.
		if (mData == null || mData.size() <= position) {
			return;
		}
		CrmPersonalContact item = mData.get(position);
		Intent intent = new Intent(activity, PersonalContactBaseDetailsActivity.class);
		// A null entry opens nothing; otherwise the details result returns under REF_VIEW, which
		// makes the activity rerun its search.
		if (item != null) {
			intent.putExtra("id", item.getId());
			activity.startActivityForResult(intent, PersonalContactListActivity.REF_VIEW);
		}
	}

	@Override
	protected View createItemView(View convertView, int position, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View view = activity.getLayoutInflater().inflate(R.layout.activity_customerim_adapter_item, parent, false);
		return view;
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData, View convertView) {
		// Rows are filled from mData by position and itemData is ignored, so a position past the
		// end of the list leaves the row as it is.
		if (mData == null || mData.size() <= position || mData.size() == 0) {
			return;
		}
		TextView txtEmpName = (TextView) convertView.findViewById(R.id.customer_adapter_item_name);
		TextView txtDeptName = (TextView) convertView.findViewById(R.id.customer_adapter_item_customername);
		ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.customer_adapter_item_icon);
		ImageView callImg = (ImageView) convertView.findViewById(R.id.customer_adapter_item_call);
		final CrmPersonalContact item = mData.get(position);
		if (item != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(item.getName());
			String tel;
			// Mobile takes priority over phone; for example, an empty mobile with phone "123"
			// gives the row text "Name 123", and with neither number only the name is shown.
			if(TextUtils.isEmpty(item.getMobile())){
				tel = item.getPhone();
			}else{
				tel = item.getMobile();
			}
			if (!TextUtils.isEmpty(tel)) {
				buffer.append(" ").append(tel);
			}
			txtEmpName.setText(buffer.toString());
			if (!TextUtils.isEmpty(item.getCompany())) {
				txtDeptName.setText(item.getCompany());
			} else {
				txtDeptName.setText("");
			}
			// The call button is hidden when neither number is set; when tapped, it dials using
			// the same mobile-then-phone choice as the row text.
			if (TextUtils.isEmpty(item.getMobile()) && TextUtils.isEmpty(item.getPhone())) {
				callImg.setVisibility(View.GONE);
			} else {
				callImg.setVisibility(View.VISIBLE);
				callImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String s = TextUtils.isEmpty(item.getMobile()) ? item.getPhone() : item.getMobile();
						CallPhoneDialog callPhoneDialog = new CallPhoneDialog(activity, s, item.getName());
						callPhoneDialog.setCanceledOnTouchOutside(true);
						callPhoneDialog.showD();
					}
				});
			}
			// Every row gets the default icon, whatever the contact holds.
			imageViewIcon.setBackgroundResource(R.drawable.icon_default);
		}
	}

}
