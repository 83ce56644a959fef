/*
 * Dialog listing stay periods, each row showing a start and end time plus the duration between
 * them. Build it with a theme and an item-click listener, fill it with setAdapter, then call showD
 * to show it at 82% of the display width, with the back key closing it.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.eltetec.services.location.PointStopTime;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.JsonAnalysis;

import java.util.ArrayList;

/**
 * 停留时间段
 */
public class StopSegmentDialog extends Dialog {

	private Activity activity;
	private AdapterView.OnItemClickListener onItemClickListener;

	public StopSegmentDialog(Activity activity, int resid, AdapterView.OnItemClickListener listener) {
		super(activity, resid);
		this.activity = activity;
		this.onItemClickListener = listener;
		setContentView(R.layout.sublocation_dialog_view);
	}

	public void showD() {
		Display d;
		setCancelable(true);
		show();
		WindowManager m = activity.getWindowManager();
		d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// For example, a 720px display gives (int)(720 * 0.82) = 590, with 590.4 truncated. The
		// width is applied after show().
		p.width = (int) (d.getWidth() * 0.82);
		getWindow().setAttributes(p);

		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Back dismisses the dialog and reports the key as handled; any other key returns
				// false.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					flag = true;
				}
				return flag;
			}
		});
	}

	/**
	 * The periods are shown as given and in their order, and the adapter holds that same list
	 * object. The title is fixed to the approximate stay-period text.
	 */
	public void setAdapter(ArrayList<PointStopTime> mData) throws Exception {
		ListView listView = (ListView) findViewById(R.id.listView);
		Adapter adapter = new Adapter(activity, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		setTitle("停留时间段(大约)");
	}

	private void cutSegment(ArrayList<PointStopTime> mData) throws Exception{
		for (int i = 0; i < mData.size(); i++) {
			long time = (mData.get(i).getEndTime().getTime() - mData.get(i).getStartTime().getTime())/1000/60;
			if(time<10){
				if(i==0){
					if(mData.size()>1)
					if((mData.get(i+1).getStartTime().getTime() - mData.get(i).getEndTime().getTime()) < 10*60*1000){
						mData.get(i+1).setStartTime(mData.get(i).getStartTime());
					}
				}else if(i == mData.size()-1){
					for(int j = (i-1);j>=0;j--){
						if(!mData.get(j).isLose()){
							if((mData.get(i).getStartTime().getTime()-mData.get(j).getEndTime().getTime())<10*60*1000){
								mData.get(j).setEndTime(mData.get(i).getEndTime());
							}
							break;
						}
					}
				}else{
					long front = 10*60*1000;
					long next = mData.get(i+1).getStartTime().getTime() - mData.get(i).getEndTime().getTime();
					for(int j = (i-1);j>=0;j--){
						if(!mData.get(j).isLose()){
							 front = mData.get(i).getStartTime().getTime() - mData.get(j).getEndTime().getTime();
							if(front<next && front<10*60*1000){
								mData.get(j).setEndTime(mData.get(i).getEndTime());
							}
							break;
						}
					}
					if(front>next || front<0){
						if(next<10*60*1000){
							mData.get(i+1).setStartTime(mData.get(i).getStartTime());
						}
					}
				}
				mData.get(i).setLose(true);
			}
		}
		ArrayList<PointStopTime> l = new ArrayList<PointStopTime>();
		for(PointStopTime i:mData){
			if(!i.isLose()){
				l.add(i);
			}
		}
		mData.clear();
		mData.addAll(l);
	}
	
	public void setTitle(String title) {
		TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
	}

	class Adapter extends BaseAdapter {
		private ArrayList<PointStopTime> mData;
		private LayoutInflater inflater;

		public Adapter(Context activity, ArrayList<PointStopTime> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {

			return mData.size();
		}

		@Override
		public PointStopTime getItem(int position) {

			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold = null;
			if (convertView == null) {
				hold = new ViewHold();
				convertView = inflater.inflate(R.layout.stop_segment_adapter_item, null);
				hold.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			// Exceptions from formatting are printed and the row view is still returned.
			try {
				PointStopTime item = mData.get(position);
				if(item!=null){
					// Rows are written only when both times exist; otherwise a recycled row keeps
					// whatever text it had.
					if(item.getStartTime()!=null && item.getEndTime()!=null){
						StringBuffer sb = new StringBuffer();
						// Row text is the start and end times in H:mm joined by ---, followed by
						// the JsonAnalysis.duration text in parentheses.
						sb.append(DateUtil.dateToString(item.getStartTime(), "H:mm")).append("---").append(DateUtil.dateToString(item.getEndTime(), "H:mm"));
						sb.append("(").append(JsonAnalysis.duration(item.getStartTime(), item.getEndTime())).append(")");
						hold.title.setText(sb.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holder kept in each row's tag so recycled rows reuse the title view.
	 */
	static class ViewHold {
		TextView title;

	}
}
