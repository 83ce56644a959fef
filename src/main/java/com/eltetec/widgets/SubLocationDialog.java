/*
 * Shows a dialog that lists ImMarker entries by title and headlines how many people's locations
 * were found. The constructor sets the layout, setAdapter fills the list, wires the caller's click
 * listener and writes the count into the heading, and showD displays the dialog at 82% of the
 * screen width. Rows reuse inflated views through a holder stored in each view's tag.
 */
package com.eltetec.widgets;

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

import com.eltetec.res.R;
import com.eltetec.services.location.locationcluster.ImMarker;

import java.util.List;

public class SubLocationDialog extends Dialog {

	private Activity activity;

	private AdapterView.OnItemClickListener onItemClickListener;

	public SubLocationDialog(Activity activity, int theme, AdapterView.OnItemClickListener onItemClickListener) {
		super(activity, theme);
		this.activity = activity;
		this.onItemClickListener = onItemClickListener;
		setContentView(R.layout.sublocation_dialog_view);
	}

	public void showD() {
		// The dialog is not cancelable, so it cannot be cancelled from outside; the key listener
		// below still closes it when back is pressed.
		this.setCancelable(false);
		this.show();

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A 720 px wide display gives 590 px here, because the cast drops the fraction.
		lp.width = (int) (display.getWidth() * 0.82); // 设置宽度
		this.getWindow().setAttributes(lp);

		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Returning true stops the back event from going further; other keys fall through
				// to the dialog's normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SubLocationDialog.this.dismiss();
					ret = true;
				}
				return ret;
			}
		});
	}

	public void setAdapter(List<ImMarker> mData) throws Exception {
		ListView listView = (ListView) findViewById(R.id.listView);
		SubLocationAdapter subLocationAdapter = new SubLocationAdapter(this.activity, mData);
		listView.setAdapter(subLocationAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		// The count is the list size, so an empty list reads as zero people while the list shows
		// no rows.
		setTitle("查询到" + mData.size()+"人的位置信息");
	}

	class SubLocationAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private List<ImMarker> mData;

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
			// Only a freshly inflated row gets a new holder; a reused row brings its holder back
			// through the tag.
			if (convertView == null) {
				hold = new ViewHold();
				convertView = inflater.inflate(R.layout.sublocation_adapter_item, null);
				hold.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			try {
				ImMarker item = mData.get(position);
				if (item != null) {
					// Empty titles show an empty row.
					if (!TextUtils.isEmpty(item.getTitle())) {
						hold.title.setText(item.getTitle());
					} else {
						hold.title.setText("");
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
