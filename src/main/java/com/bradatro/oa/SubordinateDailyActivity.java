/*
 * Shows a grid of two tiles, each opening one of the subordinate daily summary screens. onCreate
 * builds the ItemInfo list that the adapter reads. getView stores each tile's ItemInfo as its view
 * tag, and onItemClick reads that tag back and starts the tile's Intent.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.subordactivity.SubordinateDailyFollowActivity;
import com.bradatro.oa.subordactivity.SubordinateDailyNewCustActivity;

import java.util.ArrayList;
import java.util.List;

public class SubordinateDailyActivity extends BaseActivity implements OnItemClickListener {

	private GridView mGridView;
	/**
	 * This is filled in onCreate before the adapter is attached and is not changed afterwards, so
	 * getCount stays at 2.
	 */
	private List<ItemInfo> mApps = new ArrayList<ItemInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OaApplication application = (OaApplication)getApplication();
		this.setContentView(R.layout.subordinatedaily_activity);
		
		ItemInfo appinfo1 = new ItemInfo("客户沟通日汇总表",R.drawable.sub_daily_1,new Intent(this , SubordinateDailyFollowActivity.class));
		ItemInfo appinfo2 = new ItemInfo("新增客户日汇总表",R.drawable.sub_daily_2,new Intent(this, SubordinateDailyNewCustActivity.class));
	
		mApps.add(appinfo1);
		mApps.add(appinfo2);
	
		mGridView = (GridView)this.findViewById(R.id.SubordinateDailyActivity_Grid);
		mGridView.setSelector(R.drawable.app_item_bgcolor);
		this.mGridView.setOnItemClickListener(this);
		this.mGridView.setAdapter(new MyAdapter());
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The tile's target comes from the tag set in getView rather than from position, so the
		// tile's view and its Intent always match.
		ItemInfo info = (ItemInfo)view.getTag();
		this.startActivity(info.intent);
	}


	private class ItemInfo {
		public String      name ;
		public int         drawableRes;
		public Intent      intent ;
		
		public ItemInfo(String name, int drawableRes , Intent intent) {
			this.name = name;
			this.drawableRes = drawableRes;
			this.intent = intent;
		}
	}
	
	public class MyAdapter extends BaseAdapter {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			if (convertView == null) {
				// Inflating against the parent with attachToRoot false gives the tile the grid's
				// layout params without adding it to the grid twice.
				view = newView(parent);
			} else {
				view = convertView;
			}

			ItemInfo info = mApps.get(position);

			ImageView imgAppIcon = (ImageView) view.findViewById(R.id.dialay_img_app_icon);
			TextView txtAppName =  (TextView)  view.findViewById(R.id.dialay_txt_app_name );
			
			imgAppIcon.setImageResource(info.drawableRes);
			txtAppName.setText(info.name);
			// The tag is overwritten on every bind, so a recycled view always carries the ItemInfo
			// it currently shows.
			view.setTag(info);
			return view;
		}

		private View newView(ViewGroup parent) {
			return getLayoutInflater().inflate(R.layout.sub_dialay_item, parent, false);
		}
 

		@Override
		public final int getCount() {
			return mApps.size();
		}

		@Override
		public final Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// The position doubles as the id because the list is fixed and has no stable ids of
			// its own.
			return position;
		}
    }
}
