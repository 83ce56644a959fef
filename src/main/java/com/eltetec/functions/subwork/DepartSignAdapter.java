/*
 * Adapter for the subordinate sign-in list, built on LazyLoadImAdapter, which receives the
 * command, params and handler used for loading. createItemView inflates rows and caches their
 * views in a ViewHolder; updateItemView binds each row from the shared data list rather than from
 * itemData, grouping rows by calendar day with a top gap and a bottom divider. Tapping the avatar
 * opens the contact's details, and tapping a row opens the sign-in location screen.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.ImSign;
import com.eltetec.res.R;
import com.eltetec.services.location.SignLocationActivity;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.ContactDetailsActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

class DepartSignAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * The same list the activity's handler fills; list positions index into it directly.
	 */
	private ArrayList<ImSign> data;

	public DepartSignAdapter(Activity activity, ArrayList<ImSign> data, ListView mClientListView,
			DbSynchronizeHandler handler, CmdUrl command, JSONObject params) {
		super(activity, mClientListView, handler, command, params);
		this.activity = activity;
		this.data = data;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	protected View createItemView(View convertView, int position, ViewGroup parent) {
		// A new view gets its ViewHolder as its tag; a recycled convertView already has one, which
		// updateItemView reads back.
		if (convertView == null) {
			ViewHolder viewHold = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.activity_depart_sign_adapter_item, parent,
					false);
			viewHold.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHold.topLin = (LinearLayout) convertView.findViewById(R.id.linname);
			viewHold.time = (TextView) convertView.findViewById(R.id.remark);
			viewHold.title = (TextView) convertView.findViewById(R.id.title);
			viewHold.coutent = (TextView) convertView.findViewById(R.id.coutent);
			viewHold.footLine = convertView.findViewById(R.id.foot_line);
			convertView.setTag(viewHold);
		}
		return convertView;
	}

	@Override
	protected void updateItemView(int position, final JSONObject itemData, View convertView) {
		// Positions beyond the end of data are left unbound.
		if ((data != null) && (data.size() > position)) {
			if (data.size() == 0) {
				return;
			}
			ViewHolder viewHold = (ViewHolder) convertView.getTag();
			try {
				final ImSign item = data.get(position);
				
				//日期
				viewHold.time.setText(DateUtil.dateToString(item.getTime(), "yyyy年M月dd日"));
				//判断顶部是否显示间隙
				String currentTime = DateUtil.dateToString(item.getTime(), "yyyy-MM-dd");
				// The top gap marks the first row of each day: it shows at position 0 and wherever
				// the previous row's yyyy-MM-dd date differs.
				if(position == 0){
					viewHold.topLin.setVisibility(View.VISIBLE);
				}else{
					String lastLime = DateUtil.dateToString(data.get(position-1).getTime(), "yyyy-MM-dd");
					if(currentTime.equals(lastLime)){
						viewHold.topLin.setVisibility(View.GONE);
					}else{
						viewHold.topLin.setVisibility(View.VISIBLE);
					}
				}
				
				//签到标题
				viewHold.title.setText(item.getName() + "    "
						+ DateUtil.dateToString(item.getTime(), "H时mm分"));
				//备注内容
				String reamrk = TextUtils.isEmpty(item.getRemark())?"无备注":item.getRemark();
				// Rows with an empty remark show 无备注 instead.
				viewHold.coutent.setText(reamrk);
				//头像
				application.getIconService().getIconLoader().requestIcon(item.getImNumber(), viewHold.icon);
				
				//判断底部分割线
				viewHold.footLine.setVisibility(View.VISIBLE);
				// The divider is visible by default and hidden only for a row past the first whose
				// next row falls on another day; with rows 0 and 1 on one day and row 2 on the
				// next, row 1 loses its divider, while row 0 keeps its divider in every case.
				if(position>0 && data.size()-position>1){
					String nextLime = DateUtil.dateToString(data.get(position+1).getTime(), "yyyy-MM-dd");
					if(!currentTime.equals(nextLime)){
						viewHold.footLine.setVisibility(View.GONE);
					}
				}
				// item is final, so each avatar opens the contact for its own row, keyed by
				// imNumber.
				viewHold.icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, ContactDetailsActivity.class);
						intent.putExtra("imNumber", item.getImNumber());
						activity.startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bounds check skips clicks on positions beyond data.
		if (data != null && data.size() > position) {
			Bundle bundle = new Bundle();
			// The whole ImSign travels as a serializable extra, along with localSign set to false
			// and the name.
			bundle.putSerializable("ImSign", data.get(position));
			Intent intent = new Intent(activity, SignLocationActivity.class);
			intent.putExtra("localSign", false);
			intent.putExtra("name", data.get(position).getName());
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Holds the row's child views, looked up once per inflated view.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView coutent;
		TextView time;
		LinearLayout topLin;
		View footLine;
	}
}
