/*
 * Shows the stored location log. onCreate reads every row of ImLocation.CONTENT_URI once into a
 * list of latitude, longitude and time. The adapter shows each entry with its time of day and the
 * seconds elapsed since the previous entry. The title-bar menu icon deletes every row through the
 * content resolver and clears the same list, so the screen empties without a new query.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImLocation;
import com.bradatro.oa.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LocationLog extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aciticty_locationlog);
		final ArrayList<ImLocation> arrayList = new ArrayList<ImLocation>();
		
		ListView listView = (ListView)findViewById(R.id.lis);
		// Null projection, selection and sort order: all columns of all rows in the provider's
		// default order.
		Cursor cursor = getContentResolver().query(ImLocation.CONTENT_URI, null, null, null, null);
		// The cursor is closed once all rows are read.
		if(cursor != null){
			while(cursor.moveToNext()){
				double lat = cursor.getDouble(cursor.getColumnIndex("imLatitude"));
				double lon = cursor.getDouble(cursor.getColumnIndex("imLongitude"));
				// The time column is read as a string and parsed by DateUtil.
				Date date = DateUtil.stringToDate(cursor.getString(cursor.getColumnIndex("time")));
				 
				ImLocation imLocation = new ImLocation();
				imLocation.setImLatitude(lat);
				imLocation.setImLongitude(lon);
				imLocation.setTime(date);
				arrayList.add(imLocation);
			}
			cursor.close();
		}
		// The adapter holds the same list object that the delete handler clears.
		final MyAdapter adapter = new MyAdapter(this, arrayList);
		listView.setAdapter(adapter);
		ImageView btn_delete = (ImageView) findViewById(R.id.chat_titlebar_menu);
		btn_delete.setVisibility(View.VISIBLE);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes all rows and empties the list on screen.
				getContentResolver().delete(ImLocation.CONTENT_URI, null, null);
				arrayList.clear();
				adapter.notifyDataSetChanged();
			}
		});
	}
	

	
	/**
	 * 签到列表得data适配器
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ArrayList<ImLocation> mData;

		public MyAdapter(Activity activity, ArrayList<ImLocation> strings) {
			LocationLog.this.getLayoutInflater();
			layoutInflater = LayoutInflater.from(activity);
			mData = strings;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public ImLocation getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHold viewHold;
				if (convertView == null) {
					viewHold = new ViewHold();
					convertView = layoutInflater.inflate(R.layout.aciticty_locationlog_tem, null);
					viewHold.tag = (TextView) convertView.findViewById(R.id.tag);
					viewHold.contex = (TextView) convertView.findViewById(R.id.content);
					convertView.setTag(viewHold);
				} else {
					viewHold = (ViewHold) convertView.getTag();
				}
				
				ImLocation imLocation = mData.get(position);
				// The first row shows 0. Later rows show the difference from the row above in
				// whole seconds, e.g. 10:00:05 after 10:00:00 gives 5; the result is negative if
				// this row is older, and the division truncates toward zero.
				long interval = 0;
				if(position > 0){
				ImLocation imLocation2 = mData.get(position - 1);
				long time1 = imLocation.getTime().getTime();
				long time2 = imLocation2.getTime().getTime();
				interval = (time1 - time2) / 1000;
				}
				viewHold.tag.setText("时间间隔："+interval);
				// Shows only the time of day, with hours in 24-hour form.
				String format = new SimpleDateFormat("HH点mm分ss秒").format(imLocation.getTime());
				viewHold.contex.setText(format + " lat:"+imLocation.getImLatitude() + ",lon:"+imLocation.getImLongitude());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	} // MyAdapter 用来处理listview

	/**
	 * Holds one row's views; it is stored as the row view's tag.
	 */
	static class ViewHold {
		TextView tag;
		TextView contex;
	}
}
