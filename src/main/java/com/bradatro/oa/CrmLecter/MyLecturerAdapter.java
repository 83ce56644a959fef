/*
 * Binds a list of Lecturer records to rows of a lazily loading list and opens a detail screen when
 * a row is tapped. The base class drives row creation and filling through createItemView and
 * updateItemView, and this adapter is also the list's item click listener. The data and
 * jsonObjectList lists are read at the same position, so they must stay index-aligned.
 */
package com.bradatro.oa.CrmLecter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Lecturer;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

class MyLecturerAdapter extends LazyLoadImAdapter implements
		AdapterView.OnItemClickListener, IOaInterface {

	private ArrayList<Lecturer> data;
	private ArrayList<JSONObject> jsonObjectList;
	private Activity activity;
	private OaApplication mApp;

	public MyLecturerAdapter(Activity activity, ArrayList<Lecturer> data,
			ArrayList<JSONObject> jsonObject, ListView listView,
			DbSynchronizeHandler mDataModel, String Asyncbody,
			JSONObject Body, OaApplication mApp) {
		super(activity, listView, mDataModel, Asyncbody, Body);
		this.activity = activity;
		this.data = data;
		this.jsonObjectList = jsonObject;
		this.mApp = mApp;
	}

	/**
	 * Ignores convertView, so each call inflates a new row from the lecturer item layout without
	 * attaching it to the parent.
	 */
	protected View createItemView(View convertView, int index, ViewGroup parentView) {
		return activity.getLayoutInflater().inflate(
				R.layout.lecturer_activity_item, parentView, false);
	}

	protected void updateItemView(int index, JSONObject json, View view) {
		// Returns without binding when the index has no matching Lecturer, and the row stays as
		// inflated.
		if (this.data == null || this.data.size() <= index
				|| this.data.size() == 0) {
			return;
		}
		try {
			Lecturer lecturer = this.data.get(index);

			TextView lecturerName = (TextView) view.findViewById(R.id.lecturer_activity_item_name);
			TextView updateData = (TextView) view.findViewById(R.id.lecturer_activity_item_lastupdatedata);


			// Name and date are written only when present, and otherwise the layout's default text
			// stays; any exception while binding is swallowed, so a failing row stays partly
			// filled.
			if (!TextUtils.isEmpty(lecturer.getName())) {

				lecturerName.setText(lecturer.getName());
			}

			if (lecturer.getCreateTime() != null) {
				updateData.setText(DateUtil.dateToString(lecturer
						.getCreateTime()));
			}


		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position, long arg3) {
		if (this.data == null || this.data.size() <= position) {
			return;
		}
		// The detail screen gets the Lecturer as a Serializable under "lecturer" and the JSON
		// object at the same position as a string under "json".
		Intent intent = new Intent(activity, LecturerShowActivity.class);
		Bundle bundle = new Bundle();
		Lecturer lecturer = this.data.get(position);
		String str = this.jsonObjectList.get(position).toString();
		bundle.putSerializable("lecturer", lecturer);
		bundle.putString("json", str);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
