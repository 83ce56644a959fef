/*
 * Dialog listing sign-in records, each row showing one record's formatted time. Create it with a
 * theme and an item-click listener, call setAdapter with the records, then call showD to display
 * it at 82% of the screen width; the back key closes it.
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
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.provider.ImSign;

import java.util.ArrayList;

/**
 * 签到记录
 */
public class SignDialog extends Dialog {

	private Activity activity;
	private AdapterView.OnItemClickListener onItemClickListener;

	public SignDialog(Activity activity, int resid, AdapterView.OnItemClickListener listener) {
		super(activity, resid);
		this.activity = activity;
		this.onItemClickListener = listener;
		setContentView(R.layout.sublocation_dialog_view);
	}

	public void showD() {
		Display d;
		setCancelable(true);
		// The width is set after show(). For example, a 1080px-wide display gives (int)(1080 *
		// 0.82) = 885.
		show();
		WindowManager m = activity.getWindowManager();
		d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (d.getWidth() * 0.82);
		getWindow().setAttributes(p);

		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the dialog and consumes the key; every other key returns false
				// and gets default handling.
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
	 * Needs the content view set in the constructor for the list and title lookups. The adapter
	 * keeps a reference to the given list, not a copy.
	 */
	public void setAdapter(ArrayList<ImSign> mData) throws Exception {
		ListView listView = (ListView) findViewById(R.id.listView);
		Adapter adapter = new Adapter(activity, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		setTitle("签到");
	}

	public void setTitle(String title) {
		TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
	}

	class Adapter extends BaseAdapter {
		private ArrayList<ImSign> mData;
		private LayoutInflater inflater;

		public Adapter(Context activity, ArrayList<ImSign> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {

			return mData.size();
		}

		@Override
		public ImSign getItem(int position) {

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
			// Errors while reading or formatting an item are printed and the row is still
			// returned. A null item leaves the row's text as it was.
			try {
				ImSign item = mData.get(position);
				if(item != null){					
					hold.title.setText("签到时间:"+DateUtil.dateToString(item.getTime()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holder cached in each row view's tag, so recycled rows skip findViewById.
	 */
	static class ViewHold {
		TextView title;

	}
}
