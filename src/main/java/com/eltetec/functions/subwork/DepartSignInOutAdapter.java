/*
 * Renders a list of subordinates' sign records, one row per Sign, and opens a detail screen when a
 * row is tapped. The adapter reads rows from the Sign list it was given, which the owning
 * activity's handler appends to. The list view, handler, command and params go to the
 * LazyLoadImAdapter base. createItemView inflates a row and caches its child views in a ViewHolder
 * stored as the view's tag, and updateItemView then fills that holder, so it depends on the tag
 * being set first. Consecutive rows on the same calendar day share one date header, shown only on
 * the first row of the run.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.Sign;
import com.eltetec.functions.inoutsign.DateSignActivity;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.ContactDetailsActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

class DepartSignInOutAdapter extends LazyLoadImAdapter implements
		AdapterView.OnItemClickListener {
	/**
	 * Host activity, used for string resources, inflating rows and starting other screens.
	 */
	private Activity activity;
	/**
	 * Same list instance the activity's handler appends to; adapter positions index it directly.
	 */
	private ArrayList<Sign> data;
	private LayoutInflater inflater;

	public DepartSignInOutAdapter(Activity activity, ArrayList<Sign> data,
			ListView mClientListView, DbSynchronizeHandler handler,
			CmdUrl command, JSONObject params) {
		super(activity, mClientListView, handler, command, params);
		this.activity = activity;
		this.data = data;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	protected View createItemView(View convertView, int position,
			ViewGroup parent) {
		// Views are inflated and looked up only for a fresh row; a recycled row already carries
		// its ViewHolder in its tag.
		if (convertView == null) {
			ViewHolder viewHold = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.activity_depart_sign_inout_adapter_item, parent,
					false);
			viewHold.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHold.topLin = (LinearLayout) convertView
					.findViewById(R.id.linname);
			viewHold.time = (TextView) convertView.findViewById(R.id.remark);
			viewHold.name = (TextView) convertView.findViewById(R.id.name);
			viewHold.signIn = (TextView) convertView.findViewById(R.id.title);
			viewHold.title2 = (TextView) convertView.findViewById(R.id.title2);

			viewHold.footLine = convertView.findViewById(R.id.foot_line);
			convertView.setTag(viewHold);
		}
		return convertView;
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData,
			View convertView) {
		// Positions past the end of the list are ignored, which leaves a recycled view's old
		// content in place.
		if (data == null || data.size() <= position || data.size() == 0)
			return;
		final ViewHolder viewHold = (ViewHolder) convertView.getTag();

		try {
			final Sign item = data.get(position);
			viewHold.time.setText(DateUtil.dateToString(item.getSignDate(),
					"yyyy年M月dd日"));

			// Day key for comparing this row with its neighbours; the time of day is dropped, so
			// two signs on the same date match.
			String currentTime = DateUtil.dateToString(item.getSignDate(),
					"yyyy-MM-dd");
			// The first row always shows the header, and later rows hide it when the previous row
			// is on the same day; for days A, A, B only rows 0 and 2 show it.
			if (position == 0) {
				viewHold.topLin.setVisibility(View.VISIBLE);
			} else {
				Sign lastSign = (Sign) data.get(position - 1);
				String lastLime = DateUtil.dateToString(lastSign.getSignDate(),
						"yyyy-MM-dd");
				if (currentTime.equals(lastLime)) {
					viewHold.topLin.setVisibility(View.GONE);
				} else {
					viewHold.topLin.setVisibility(View.VISIBLE);
				}
			}
			viewHold.name.setText(item.getName());
			StringBuffer signInTxt = new StringBuffer();
			if (item.getSignIn() != null) {
				signInTxt.append(activity.getResources().getString(
						R.string.check_in));
				String signInStr = "";
				// The state label and delay are put in parentheses only when a state exists;
				// without one the text runs straight from the label to " :" and the time.
				if (item.getSignInState() != null) {
					signInStr = "("
							+ ImUtils.getEnumFieldValue(item.getSignInState());
					if(item.getSignInErrorTime()!=null){
						if (item.getSignInErrorTime() > 0) {
							// Delays over 60 are split into whole hours and leftover minutes, so
							// 125 gives 2小时5分钟, while exactly 60 stays 60分钟; zero or negative
							// delays add nothing.
							if (item.getSignInErrorTime() > 60) {
								signInStr += Math.abs(item.getSignInErrorTime() / 60) + "小时"
										+ (item.getSignInErrorTime() % 60) + "分钟";
							} else {
								signInStr += item.getSignInErrorTime() + "分钟";
							}
						}
					}
					
					signInStr += ")";
				}
				signInTxt.append(signInStr);
				signInTxt.append(" :");
				signInTxt.append(DateUtil.dateToString(item.getSignIn()
						.getSignTime(), "H:mm"));
			} else {
				// Without a sign-in record the row shows only the absent label and no time.
				signInTxt.append(activity.getResources().getString(
						R.string.absent_check_in));
			}
			viewHold.signIn.setText(signInTxt.toString());

			StringBuffer signOutTxt = new StringBuffer();
			if (item.getSignOut() != null) {
				signOutTxt.append(activity.getResources().getString(
						R.string.check_out));
				String signOutStr = "";
				// Same formatting as the sign-in text, applied to the sign-out state and delay.
				if (item.getSignOutState() != null) {
					signOutStr = "("
							+ ImUtils.getEnumFieldValue(item.getSignOutState());
					if (item.getSignOutErrorTime() != null) {
						if (item.getSignOutErrorTime() > 0) {
							if (item.getSignOutErrorTime() > 60) {
								signOutStr += Math.abs(item.getSignOutErrorTime() / 60)
										+ "小时"
										+ (item.getSignOutErrorTime() % 60)
										+ "分钟";
							} else {
								signOutStr += item.getSignOutErrorTime() + "分钟";
							}
						}
					}
					signOutStr += ")";
				}

				signOutTxt.append(signOutStr);
				signOutTxt.append(" :");
				signOutTxt.append(DateUtil.dateToString(item.getSignOut()
						.getSignTime(), "H:mm"));
			} else {
				signOutTxt.append(activity.getResources().getString(
						R.string.absent_check_out));
			}
			viewHold.title2.setText(signOutTxt.toString());

			// The avatar is requested by the person's IM number and loaded into this row's icon.
			application.getIconService().getIconLoader()
					.requestIcon(item.getImNumber(), viewHold.icon);

			// Reset to visible first, because a recycled view may come from a row that hid the
			// line.
			viewHold.footLine.setVisibility(View.VISIBLE);
			// Only rows that have both a previous and a next row compare days. With 5 rows,
			// position 3 checks row 4, while positions 0 and 4 keep the line; it is hidden when
			// the next row falls on a different day.
			if (position > 0 && (data.size() - position) > 1) {

				String nextLime = DateUtil.dateToString(data.get(position + 1)
						.getSignDate(), "yyyy-MM-dd");
				if (currentTime.equals(nextLime)) {
				} else {
					viewHold.footLine.setVisibility(View.GONE);
				}
			}

			// Tapping the avatar opens contact details for this row's IM number, separately from
			// the row tap handled in onItemClick.
			viewHold.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							ContactDetailsActivity.class);
					intent.putExtra("imNumber", item.getImNumber());
					activity.startActivity(intent);
				}
			});
		} catch (Exception e) {
			// Any failure while filling the row is logged, and the row keeps whatever was set
			// before the failure.
			e.printStackTrace();
			return;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (data == null || data.size() <= position)
			return;

		// The tapped Sign is passed whole as a Serializable extra under the key "Sign" to the date
		// sign screen.
		Bundle bundle = new Bundle();
		bundle.putSerializable("Sign", data.get(position));
		Intent intent = new Intent(activity, DateSignActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Child views of one row, looked up once in createItemView and reused through the row's tag.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView time;
		LinearLayout topLin;
		TextView signIn;
		TextView title2;
		View footLine;
	}
}
