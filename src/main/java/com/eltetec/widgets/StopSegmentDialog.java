/*
 * Shows a dialog whose list holds stop periods, one row per PointStopTime, each row giving the
 * start and end clock times and a duration. The constructor sets the layout, so setAdapter and
 * setTitle can find their views right after it. setAdapter builds the rows, attaches the caller's
 * click listener and sets the heading, and showD then displays the dialog at a fixed fraction of
 * the screen width. A private routine merges stops shorter than ten minutes into a neighbour and
 * drops them from the list.
 */
package com.eltetec.widgets;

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

import com.eltetec.res.R;
import com.eltetec.services.location.PointStopTime;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ImUtils;

import java.util.ArrayList;

public class StopSegmentDialog extends Dialog {

	private Activity activity;

	private AdapterView.OnItemClickListener onItemClickListener;

	public StopSegmentDialog(Activity activity, int theme, AdapterView.OnItemClickListener onItemClickListener) {
		super(activity, theme);
		this.activity = activity;
		this.onItemClickListener = onItemClickListener;
		setContentView(R.layout.sublocation_dialog_view);
	}

	public void showD() {
		this.setCancelable(true);
		this.show();

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is 82% of the display width, truncated by the cast, so a 1080 px wide screen gives
		// 885 px.
		lp.width = (int) (display.getWidth() * 0.82); // 设置宽度
		this.getWindow().setAttributes(lp);

		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Only the back key is consumed and closes the dialog; any other key returns false
				// so the dialog handles it as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					StopSegmentDialog.this.dismiss();
					ret = true;
				}
				return ret;
			}
		});
	}

	public void setAdapter(ArrayList<PointStopTime> mData) throws Exception {
		ListView listView = (ListView) findViewById(R.id.listView);
		Adapter adapter = new Adapter(this.activity, mData);
		listView.setAdapter(adapter);
		// The listener given to the constructor is passed on as it is, so row clicks reach the
		// caller with the row position.
		listView.setOnItemClickListener(onItemClickListener);
		// Calls the setTitle defined below, which writes into the layout's own title view rather
		// than the window title.
		setTitle("停留时间段(大约)");
	}

	/**
	 * 剪裁无效片段
	 * 
	 * @param mData
	 */
	private void cutSegment(ArrayList<PointStopTime> mData) throws Exception {
		// The list is edited in place: neighbours have their times stretched and short entries are
		// only marked as lost, so indexes stay stable until the filtering pass at the end.
		for (int i = 0; i < mData.size(); i++) {
			// Whole minutes, truncated by integer division, so a stop of 9 min 59 s counts as 9
			// and is cut.
			long offSet = (mData.get(i).getEndTime().getTime() - mData.get(i).getStartTime().getTime()) / 60 / 1000; // 时间偏移量,无效片段持续时间少于10min,丢弃
			if (offSet >= 10) {
				continue;
			}

			// offSet<10MIN
			{
				// A short first entry can only join the next one, and only if the gap after it is
				// under ten minutes; a one-item list is just marked lost.
				if (i == 0) {
					if (mData.size() > 1) {
						long offSetAfter = mData.get(i + 1).getStartTime().getTime()
								- mData.get(i).getEndTime().getTime();
						if (offSetAfter < 10 * 60 * 1000) {// 后一个间隔小于10min
							mData.get(i + 1).setStartTime(mData.get(i).getStartTime());
						}
					}
				} else if (i == mData.size() - 1) {
					// A short last entry joins the nearest earlier entry not yet marked lost; the
					// loop stops at that first one even when the gap is too large to merge.
					for (int j = i - 1; j >= 0; j--) {
						if (!mData.get(j).isLose()) {
							long offSetBefore = mData.get(i).getStartTime().getTime()
									- mData.get(j).getEndTime().getTime();
							if (offSetBefore < 10 * 60 * 1000) {// 前一个间隔小于10min
								mData.get(j).setEndTime(mData.get(i).getEndTime());
							}
							break;
						}
					}
				} else {
					// -1 means no kept entry was found before this one, which sends the merge to
					// the next entry below.
					long offSetBefore = -1;
					long offSetAfter = mData.get(i + 1).getStartTime().getTime() - mData.get(i).getEndTime().getTime();

					for (int j = i - 1; j >= 0; j--) {
						if (!mData.get(j).isLose()) {
							offSetBefore = mData.get(i).getStartTime().getTime() - mData.get(j).getEndTime().getTime();
							// Joins the earlier side only if its gap is strictly smaller; with
							// gaps of 3 and 5 minutes, the previous entry's end moves to this
							// entry's end.
							if (offSetBefore < offSetAfter) {
								if (offSetBefore < 10 * 60 * 1000) {
									mData.get(j).setEndTime(mData.get(i).getEndTime()); // 后面的接在前面
								}
							}
							break;
						}
					}

					// Joins the next entry when there is no kept predecessor or the gap before is
					// larger; if both gaps are equal, neither neighbour is changed.
					if ((offSetBefore < 0) || offSetBefore > offSetAfter) {
						if (offSetAfter < 10 * 60 * 1000) {// 后一个间隔小于10min
							mData.get(i + 1).setStartTime(mData.get(i).getStartTime());
						}
					}
				}
				// Marked lost whether or not a neighbour took over its time span.
				mData.get(i).setLose(true);// 丢弃
			}
		}
		ArrayList<PointStopTime> l = new ArrayList<PointStopTime>();
		for (PointStopTime p : mData) {
			if (!p.isLose()) {
				l.add(p);
			}
		}

		// Refilling the same list object means the caller's list itself loses the cut entries.
		mData.clear();
		mData.addAll(l);
	}

	class Adapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ArrayList<PointStopTime> mData;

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
			// Holder pattern: the first inflate stores the title view in the row's tag, and reused
			// rows fetch it from there instead of looking it up again.
			ViewHold hold = null;
			if (convertView == null) {
				hold = new ViewHold();
				convertView = inflater.inflate(R.layout.stop_segment_adapter_item, null);
				hold.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			try {
				PointStopTime item = mData.get(position);
				if (item != null) {
					// A row text looks like 9:05---9:40 followed by the duration in brackets; the
					// text is set only when both times exist.
					if (item.getStartTime() != null && item.getEndTime() != null) {
						StringBuffer buffer = new StringBuffer();
						buffer.append(DateUtil.dateToString(item.getStartTime(), "H:mm")).append("---")
								.append(DateUtil.dateToString(item.getEndTime(), "H:mm"))
								.append("(").append(ImUtils.duration(item.getStartTime(), item.getEndTime()))
								.append(")");
						hold.title.setText(buffer.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	static class ViewHold {
		TextView title;
	}

	public void setTitle(String title) {
		TextView dialogTitle = (TextView) this.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
	}
}
