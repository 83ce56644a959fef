/*
 * Dialog listing a group of map markers by title, with a heading that states how many there are.
 * After construction, setAdapter fills the list and heading, and showD shows the dialog at 82% of
 * the display width. Item clicks go to the listener passed in.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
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
import com.eltetec.services.location.locationcluster.ImMarker;

import java.util.List;

/**
 * 显示重叠的点
 */
public class SubLocationDialog extends Dialog {

	private Activity activity;
	private AdapterView.OnItemClickListener onItemClickListener;

	public SubLocationDialog(Activity activity, int resid, AdapterView.OnItemClickListener listener) {
		super(activity, resid);
		this.activity = activity;
		this.onItemClickListener = listener;
		setContentView(R.layout.sublocation_dialog_view);
	}

	public void showD() {
		Display d;
		// Not cancelable, so outside touches and the framework's own back-key cancel do nothing.
		// The key listener set below still closes the dialog on back, because it runs before the
		// dialog's own key handling.
		setCancelable(false);
		show();
		WindowManager m = activity.getWindowManager();
		d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// For example, a 1080px-wide display gives a dialog 885px wide.
		p.width = (int) (d.getWidth() * 0.82);
		getWindow().setAttributes(p);

		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					flag = true;
				}
				return flag;
			}
		});
	}

	/**
	 * The heading counts the entries in mData, so a list of 3 markers gives a title containing 3.
	 * The adapter shares that same list object.
	 */
	public void setAdapter(List<ImMarker> mData) throws Exception {
		ListView listView = (ListView) findViewById(R.id.listView);
		SubLocationAdapter adapter = new SubLocationAdapter(activity, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		setTitle("查询到" + mData.size() + "人的位置信息");
	}

	public void setTitle(String title) {
		TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
	}

	class SubLocationAdapter extends BaseAdapter {
		private List<ImMarker> mData;
		private LayoutInflater inflater;

		public SubLocationAdapter(Context activity, List<ImMarker> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {

			return mData.size();
		}

		@Override
		public ImMarker getItem(int position) {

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
				convertView = inflater.inflate(R.layout.sublocation_adapter_item, null);
				hold.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			// Every path here sets the text, so a recycled row never shows a stale title, and a
			// null item also gives an empty row.
			try {
				ImMarker item = mData.get(position);
				// Markers with an empty title show an empty row.
				if(item != null && !TextUtils.isEmpty(item.getTitle())){
					hold.title.setText(item.getTitle());
				} else {
					hold.title.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holder stored in each row view's tag for reuse.
	 */
	static class ViewHold {
		TextView title;

	}
}
