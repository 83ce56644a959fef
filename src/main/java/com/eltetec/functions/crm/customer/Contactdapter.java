/*
 * Binds a list of contact maps to rows of a list view, inflating one row layout per new row and
 * caching its text views in a holder kept as the view's tag. Each row shows the "name" entry and a
 * "title" entry with a department label, and the title line is hidden when a contact has no title.
 */
package com.eltetec.functions.crm.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetec.res.R;

import java.util.ArrayList;
import java.util.HashMap;

class Contactdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, Object>> mData;
		private LayoutInflater layoutInflater;

		public Contactdapter(Context context,
				ArrayList<HashMap<String, Object>> data) {
			layoutInflater = LayoutInflater.from(context);
			mData = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A null convertView means a fresh row, so it is inflated and its views are looked up
			// once. Recycled rows reuse the holder from the tag, so the text set below replaces an
			// earlier row's values.
			ViewHold viewHold = null;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(
						R.layout.client_show_item, null);
				viewHold.textViewName = (TextView) convertView
						.findViewById(R.id.client_show_itemname);
				viewHold.textViewDept = (TextView) convertView.findViewById(R.id.client_show_itemcontent);
				viewHold.imgIsload = (TextView) convertView
						.findViewById(R.id.contact_img_isload);
				convertView.setTag(viewHold);

			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			HashMap<String, Object> map = mData.get(position);
			// The name gets the localized name label in front unless the contact's "id" is
			// "null_id", in which case the raw name is shown alone.
			if (map.get("name") != null) {
			    if (!map.get("id").equals("null_id")) {
				     viewHold.textViewName.setText(context.getResources().getString(R.string.name) + map.get("name").toString());
			    } else {
			        viewHold.textViewName.setText(map.get("name").toString());
			    }
			}
			// Visibility is set in both branches because a recycled row may still have the title
			// line hidden or shown from another contact.
			if (map.get("title") != null) {
                viewHold.textViewDept.setText(context.getResources().getString(R.string.dept) + map.get("title").toString());
                viewHold.textViewDept.setVisibility(View.VISIBLE);
            } else {
                viewHold.textViewDept.setVisibility(View.GONE);
            }
			
			
			
			return convertView;
		}
		
		static class ViewHold {
			TextView textViewName;
			TextView imgIsload;
			TextView textViewDept;
		}
	}
