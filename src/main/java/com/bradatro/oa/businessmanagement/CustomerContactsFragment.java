/*
 * Lists a customer's contacts inside a fragment, taking them from the host activity's intent
 * rather than loading them. onCreateView inflates the layout, hides the re_client row and calls
 * initView. initView reads the serialized "contactList" extra and attaches a ContactsAdapter when
 * the extra exists. Each row shows name, mobile phone and email. Tapping the email sends a message
 * through EmailUtil, and tapping the phone icon opens a CallPhoneDialog.
 */
package com.bradatro.oa.businessmanagement;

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

import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.eltetec.utils.EmailUtil;
import com.bradatro.oa.widget.CallPhoneDialog;

import java.util.ArrayList;

public class CustomerContactsFragment extends Fragment implements IOaInterface {
	private Customer customer;
	private View view;
	private ArrayList<Contact> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_cus_contacts, container,
				false);
		view.setBackgroundColor(android.R.color.white);
		LinearLayout reClient = (LinearLayout) view.findViewById(R.id.re_client);
		reClient.setVisibility(View.GONE);
		// Any exception while setting up the list is only logged, so the fragment still returns
		// its view, possibly with an empty list.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.view;
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		ListView mListView = (ListView) view.findViewById(R.id.cus_contact_listView);
		mListView.setBackgroundColor(android.R.color.white);
		mListView.setClickable(false);
		// The host activity must put an ArrayList<Contact> under "contactList"; without it no
		// adapter is set and the list stays empty.
		list = (ArrayList<Contact>) getActivity().getIntent().getSerializableExtra("contactList");
		if (list != null) {
			ContactsAdapter mAdapter = new ContactsAdapter(getActivity(), list);
			mListView.setAdapter(mAdapter);
			mListView.setItemsCanFocus(false);
		}
	}

	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	static class RecentViewHold {
		TextView name;
		TextView departement;
		ImageView cus_contacts_item_dep_imageView;
		TextView departement2;
	}

	public class ContactsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Contact> mData;
		private Activity activity;

		public ContactsAdapter(Activity activity, ArrayList<Contact> data) {
			this.mInflater = LayoutInflater.from(activity);
			this.mData = data;
			this.activity = activity;
		}

		public int getCount() {
			return this.mData.size();
		}

		public Contact getItem(int pos) {
			return this.mData.get(pos);
		}

		/**
		 * Uses the position itself as the row id.
		 */
		public long getItemId(int id) {
			return id;
		}

		/**
		 * Text and listeners are bound on every call, so a recycled view shows the contact at its
		 * current position.
		 */
		public View getView(final int pos, View view, ViewGroup viewGroup) {
			final Contact item = this.mData.get(pos);
			RecentViewHold holder = null;
			// A null view means a new row, whose children are looked up once and stored in a fresh
			// holder; a recycled row reuses the holder kept in its tag.
			if (view == null) {
				holder = new RecentViewHold();
				view = this.mInflater.inflate(R.layout.bus_manage_cuscontacts_listview_item, null);
				holder.name = (TextView) view.findViewById(R.id.cus_contacts_item_name);
				holder.departement = (TextView) view.findViewById(R.id.cus_contacts_item_dep);
				holder.cus_contacts_item_dep_imageView = (ImageView) view.findViewById(R.id.cus_contacts_item_dep_imageView);
				holder.departement2 = (TextView) view.findViewById(R.id.cus_contacts_item_dep2);
				view.setTag(holder);
			} else {
				holder = (RecentViewHold) view.getTag();
			}
				holder.name.setText(item.getName());
				holder.departement.setText(getString(R.string.mobil_phone)+"  "+ item.getMobilePhone());
				// The underline is set when an email exists and cleared otherwise, so a recycled
				// row that showed an email does not stay underlined.
				if(!TextUtils.isEmpty(item.getEmail())){
					holder.departement2.setText(item.getEmail());
					holder.departement2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				} else {
					holder.departement2.setText("");
					holder.departement2.getPaint().setFlags(holder.departement2.getPaint().getFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
				holder.departement2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(item.getEmail())){
							EmailUtil.sendEmail(getActivity(),item.getEmail());
						}

					}
				});
				// The call dialog opens only when the contact has a mobile number, and a touch
				// outside it closes it.
				holder.cus_contacts_item_dep_imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(item.getMobilePhone())){
							CallPhoneDialog callPhoneDialog = new CallPhoneDialog(getActivity(),item.getMobilePhone(),item.getName());
							callPhoneDialog.setCanceledOnTouchOutside(true);
							callPhoneDialog.showD();
						}
					}
				});
					holder.departement2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(item.getEmail())){
								EmailUtil.sendEmail(getActivity(),item.getEmail());
							}
						}
					});
			return view;
		}
	}
}
