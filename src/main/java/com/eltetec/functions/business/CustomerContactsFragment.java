/*
 * Fragment that lists a customer's contacts, read from the host activity's "contactList" intent
 * extra, in a non-clickable ListView. onCreateView inflates the layout, hides the re_client
 * section and calls initView, which attaches a ContactsAdapter only when the extra is present.
 * Each row shows the contact's name, mobile phone and email. Tapping the email starts
 * EmailUtil.sendEmail, and tapping the icon opens a CallPhoneDialog, each only when that value is
 * non-empty. Row views are reused through a RecentViewHold stored as their tag.
 */
package com.eltetec.functions.business;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.res.R;
import com.eltetec.utils.EmailUtil;
import com.eltetec.widgets.CallPhoneDialog;

import java.util.ArrayList;

public class CustomerContactsFragment extends Fragment {

	private View view;
	private ArrayList<CrmContact> list;
	private CrmCustomer customer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_cus_contacts, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        LinearLayout re_client = (LinearLayout) view.findViewById(R.id.re_client);
        re_client.setVisibility(View.GONE);
		// Errors from initView are printed, and the inflated view is still returned.
		try {
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;

    }


	private void initView() {
		ListView mListView = (ListView) view.findViewById(R.id.cus_contact_listView);
        mListView.setBackgroundColor(getResources().getColor(android.R.color.white));
		mListView.setClickable(false);
		list = (ArrayList<CrmContact>) getActivity().getIntent().getSerializableExtra("contactList");
		// A missing extra leaves list null, and the ListView gets no adapter, so nothing is shown.
		if (list != null) {
			ContactsAdapter mAdapter = new ContactsAdapter(getActivity(),list);
			mListView.setAdapter(mAdapter);
			mListView.setItemsCanFocus(false);
		}
	}

	public class ContactsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Activity activity;
		private ArrayList<CrmContact> mData = null;

		public ContactsAdapter(Activity activity, ArrayList<CrmContact> arrayList) {
			this.mInflater = LayoutInflater.from(activity);
			// The adapter keeps the given list itself, so its count and rows follow that list's
			// current contents.
			this.mData = arrayList;
			this.activity = activity;
		}
		@Override
		public int getCount() {
			return this.mData.size();
		}

		@Override
		public CrmContact getItem(int position) {
			return this.mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CrmContact item = this.mData.get(position);
			RecentViewHold holder;
			// A new row is inflated and its child views are cached in a holder only when there is
			// no recycled view; otherwise the cached holder is reused.
			if (convertView == null) {
				holder = new RecentViewHold();
				// Inflating with a null parent means the layout params on the row's root element
				// are ignored.
				convertView = mInflater.inflate(R.layout.bus_manage_cuscontacts_listview_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.cus_contacts_item_name);
				holder.departement = (TextView) convertView.findViewById(R.id.cus_contacts_item_dep);
                holder.cus_contacts_item_dep_imageView = (ImageView) convertView.findViewById(R.id.cus_contacts_item_dep_imageView);
				holder.departement2 = (TextView) convertView.findViewById(R.id.cus_contacts_item_dep2);
				convertView.setTag(holder);
			}
			else{
				holder = (RecentViewHold) convertView.getTag();
			}
			// bind the row on every call so recycled rows show the current contact
			holder.name.setText(item.getName());
			// The label and number are joined with two spaces; a null number is concatenated as
			// the text "null".
			holder.departement.setText(getString(R.string.mobil_phone) + "  " + item.getMobilePhone());
			// Only a non-empty email gets underlined blue text; an empty one gets empty text.
			if(!TextUtils.isEmpty(item.getEmail()) ){
				holder.departement2.setText(item.getEmail());
                holder.departement2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.departement2.setTextColor(getResources().getColor(R.color.syrenia_blue));
			} else {
				holder.departement2.setText("");
			}
			// Listeners are set again on every bind, so they capture this position's contact
			// rather than the one a recycled row showed before.
			holder.departement2.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(item.getEmail())){
						EmailUtil.sendEmail(getActivity(), item.getEmail());
					}
				}
			});

            // The call dialog opens only for a non-empty mobile number, and touching outside it
            // closes it.
            holder.cus_contacts_item_dep_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!TextUtils.isEmpty(item.getMobilePhone())){
                        CallPhoneDialog callPhoneDialog = new CallPhoneDialog( getActivity(), item.getMobilePhone(),
                                item.getName());
                        callPhoneDialog.setCanceledOnTouchOutside(true);
                        callPhoneDialog.showD();
                    }
                }
            });
			holder.departement2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(item.getEmail())){
						EmailUtil.sendEmail(getActivity(), item.getEmail());
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Holder for the four child views of one row, stored as the row view's tag.
	 */
	static class RecentViewHold {
		TextView name;
		TextView departement;
        ImageView cus_contacts_item_dep_imageView;
        TextView departement2;

	}
}
