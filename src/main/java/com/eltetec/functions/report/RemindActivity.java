/*
 * Lets the user pick a reminder lead time from the fixed Remind options and hands it back to the
 * caller. The caller must pass the current Remind as the "Remind" extra, or the screen closes at
 * once. That value is checked in the list, and taps on the rows toggle the selection. The OK
 * button returns the chosen Remind with RESULT_OK, while the back image closes without setting a
 * result.
 */
package com.eltetec.functions.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;

public class RemindActivity extends BaseActivity {

	public static final int REMIND = 3;
	/**
	 * Current choice: it starts as the caller's value, changes on each tap and is returned on OK.
	 */
	private Remind remind = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().hasExtra("Remind")) {
			finish();
		} else {
			remind = (Remind) getIntent().getSerializableExtra("Remind");
			setContentView(R.layout.activity_remind_list);
			initView();
		}
	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// Builds one option per label, paired with its minutes value by index.
		final ArrayList<Remind> reminds = new ArrayList<Remind>();
		for (int i = 0; i < Remind.minuContext.length; i++) {
			reminds.add(new Remind(Remind.minutes[i], Remind.minuContext[i]));
		}
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.remind));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reuses the launching intent, so its other extras go back unchanged while
				// "Remind" is replaced.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Remind", remind);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		ListView listView = (ListView) findViewById(R.id.listView);
		final RemindAdapter remindAdapter = new RemindAdapter(this, reminds);
		listView.setAdapter(remindAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the checked row again clears the check and reverts to the no-reminder
				// entry; tapping another row selects that row.
				if (remindAdapter.setSelectIndex(position)) {
					remind = Remind.getInitRemid();
				} else {
					remind = reminds.get(position);
				}
				remindAdapter.notifyDataSetChanged();
			}
		});

		// Pre-checks the row whose minutes match the incoming value; if none matches, no row is
		// checked but remind keeps the caller's value.
		for (int i = 0; i < reminds.size(); i++) {
			if (reminds.get(i).minute == remind.minute) {
				remindAdapter.setSelectIndex(i);
				remindAdapter.notifyDataSetChanged();
				break;
			}
		}

	}

	class RemindAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Remind> mData;
		private int selectIndex = -1;

		public RemindAdapter(Activity activity, ArrayList<Remind> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(activity);
		}

		public int getCount() {
			return mData.size();
		}

		public Remind getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns true when i was already selected and is now cleared to -1, and false when i has
		 * just become the selection.
		 */
		public boolean setSelectIndex(int i) {
			boolean result = false;
			if (selectIndex == i) {
				selectIndex = -1;
				result = true;
			} else {
				selectIndex = i;
				result = false;
			}
			return result;

		}

		/**
		 * Recycles convertView through the ViewHold tag; the check image is visible only on the
		 * selectIndex row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold item;
			if (convertView == null) {
				item = new ViewHold();
				convertView = inflater.inflate(
						R.layout.activity_remind_adapter_item, null);
				item.title = (TextView) convertView.findViewById(R.id.title);
				item.imageViewCheck = (ImageView) convertView
						.findViewById(R.id.box);
				convertView.setTag(item);
			} else {
				item = (ViewHold) convertView.getTag();
			}
			try {
				Remind remind = mData.get(position);
				if (remind != null) {
					if (position == selectIndex)
						item.imageViewCheck.setVisibility(View.VISIBLE);
					else
						item.imageViewCheck.setVisibility(View.GONE);
					item.title.setText(remind.title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	static class ViewHold {
		TextView title;
		ImageView imageViewCheck;

	}

}
