/*
 * Selection dialog that shows a titled list of DropItem values. The constructor only stores data,
 * and onCreate, run during the first show(), sets the layout, falls back to a default title, binds
 * the adapter and caps the list at seven rows. Tapping a row passes the matching DropItem to the
 * OnClickItem callback without closing the dialog. showD shows the dialog at 80% of the screen
 * width and closes it on an outside touch or the back key.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;

import java.util.ArrayList;

/** 
 * 下拉选择列表dialog
 */
public class DialogDropList extends Dialog implements AdapterView.OnItemClickListener {

	private ListView mListView;

	private DropDownAdapter dropDownAdapter;

	/**
	 * The same list object goes to the adapter, so both use the same positions.
	 */
	private ArrayList<DropItem> mData;

	private Activity activity;

	private OnClickItem clickItem;
	
	private String title;

	public DialogDropList(Activity activity, ArrayList<DropItem> list,
			String title, OnClickItem clickItem) {
		super(activity, R.style.Transparent);
		this.activity = activity;
		this.mData = list;
		this.clickItem = clickItem;
		this.title = title;
	}

	public void showD() {
		setCanceledOnTouchOutside(true);
		// Requested before show(), because show() runs onCreate and setContentView, after which
		// window features can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		show();
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕的80%
		getWindow().setAttributes(p); // 设置生效

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean state = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					state = true;
				}
				return state;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downdown_list);
		mListView = (ListView) findViewById(R.id.listView);
		// An empty or null title falls back to a fixed default prompt.
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.dialog_title)).setText(title);
		} else {
			((TextView) findViewById(R.id.dialog_title)).setText("请选择");
		}
		// With null data no adapter is set and the list stays empty.
		if (mData != null) {
			dropDownAdapter = new DropDownAdapter(activity, mData);
			mListView.setAdapter(dropDownAdapter);
			mListView.setOnItemClickListener(this);
			// Above seven items, one row is measured and the list height is fixed to seven rows,
			// while seven or fewer keep the layout's own height.
			if (mData.size() > 7) {
				View listItem = dropDownAdapter.getView(0, null, mListView);
				// measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural size.
				listItem.measure(0, 0);
				// Example: 96-pixel rows with 2-pixel dividers give (96 + 2) * 7 = 686.
				int totalHei = (listItem.getMeasuredHeight() + mListView
						.getDividerHeight()) * 7;
				mListView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, totalHei)); // 高度限制为7项
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mData directly, in the adapter's order.
		clickItem.getItem(mData.get(position));
	}

	public class DropDownAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private ArrayList<DropItem> mData;

		public DropDownAdapter(Activity activity, ArrayList<DropItem> list) {
			mInflater = LayoutInflater.from(activity);
			this.mData = list;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public DropItem getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DropItem item = mData.get(position);
			RecentViewHold viewHolder = null;
			// Recycled rows reuse the holder stored in their tag, which saves a findViewById on
			// each bind.
			if (convertView == null) {
				viewHolder = new RecentViewHold();
				convertView = mInflater.inflate(R.layout.default_list_item,
						null);
				viewHolder.value = (TextView) convertView
						.findViewById(R.id.textView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RecentViewHold) convertView.getTag();
			}
			// An error while setting the text is printed, and the row is still returned.
			try {
				viewHolder.value.setText(item.value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	static class RecentViewHold {
		TextView value;
	}

	/**
	 * Called on every row tap with the tapped item.
	 */
	public interface OnClickItem {
		public void getItem(DropItem item);
	}
}
