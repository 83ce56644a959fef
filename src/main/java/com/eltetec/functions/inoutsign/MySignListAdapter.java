/*
 * Shows a list of sign records as rows. Each row has a date header and a check-in block and a
 * check-out block, and each block has a status, a lateness amount, a time and an optional photo.
 * The base LazyLoadImAdapter calls createItemView and updateItemView, but updateItemView ignores
 * the JSON item it is given and reads the Sign from the local data list by position. Photos load
 * through BitmapCache, and one shared callback applies them on the UI thread. Tapping a row opens
 * DateSignActivity with that row's Sign.
 */
package com.eltetec.functions.inoutsign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.Sign;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapCache;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

class MySignListAdapter extends LazyLoadImAdapter implements
		AdapterView.OnItemClickListener {

	/**
	 * Rows are read from this list by position, so it must stay index-aligned with the list the
	 * base adapter displays.
	 */
	private ArrayList<Sign> data;
	private Activity activity;
	private BitmapCache bitmapCache;

	public MySignListAdapter(Activity activity, ArrayList<Sign> data,
			ListView mClientListView, DbSynchronizeHandler handler,
			CmdUrl command, JSONObject params) {
		super(activity, mClientListView, handler, command, params);
		this.activity = activity;
		this.data = data;
		bitmapCache = new BitmapCache(activity);
	}

	@Override
	protected View createItemView(View convertView, int position,
			ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row.
		View v = activity.getLayoutInflater()
				.inflate(R.layout.activity_my_his_sign_adapter_item, parent, false);
		return v;
	}

	@Override
	protected void updateItemView(int position, JSONObject item, View convertView) {

		// If the position has no matching Sign, the row is left exactly as inflated.
		if(data==null||data.size()<=position||data.size()==0){
			return;
		}

		TextView name = (TextView) convertView.findViewById(R.id.name);
		LinearLayout signInLayout = (LinearLayout) convertView.findViewById(R.id.lin_sign_in);
		ImageView signInPhoto = (ImageView) convertView.findViewById(R.id.sign_in_photo);
		TextView signInTitle = (TextView) convertView.findViewById(R.id.sign_in_title);
		TextView signInTime = (TextView) convertView.findViewById(R.id.sign_in_time);
		LinearLayout signOutLayout = (LinearLayout) convertView.findViewById(R.id.lin_sign_out);
		ImageView signOutPhoto = (ImageView) convertView.findViewById(R.id.sign_out_photo);
		TextView signOutTitle = (TextView) convertView.findViewById(R.id.sign_out_title);
		TextView signOutTime = (TextView) convertView.findViewById(R.id.sign_out_time);
		// Any exception while binding, for example a null sign date, silently stops the binding
		// and can leave the row partly filled.
		try {
			Sign sign = data.get(position);
			name.setText(DateUtil.getTimeAndWeek(sign.getSignDate().getTime(),
					"M月d日"));

			if (sign.getSignIn() != null) {

				signInTitle.setText(activity.getResources().getString(R.string.check_in));
				signInTime.setVisibility(View.VISIBLE);
				String str="";
				// The status part is "(state" plus an optional lateness and a closing ")", and it
				// is built only when a state exists. Otherwise only the time is shown.
				if(sign.getSignInState()!=null){
					str="("+ImUtils.getEnumFieldValue(sign.getSignInState());
					if(sign.getSignInErrorTime()!=null&&sign.getSignInErrorTime()>0){
						// A lateness of 135 minutes becomes 135/60 = 2 and 135%60 = 15, giving
						// "2小时15分钟". A value of exactly 60 takes the else branch and shows "60分钟".
						if(sign.getSignInErrorTime()>60){
							str+=Math.abs(sign.getSignInErrorTime()/60)+"小时"+ sign.getSignInErrorTime() % 60+"分钟";
						}else{
							str+=sign.getSignInErrorTime()+"分钟";
						}
					}
					str+=")";
				}

				// The time is appended directly after the status, for example "(state)9:05:30".
				str+= DateUtil.dateToString(sign.getSignIn().getSignTime(),
						"H:mm:ss");

				signInTime.setText(str);

				signInPhoto.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(sign.getSignIn().getFilePath())) {
					// The tag is set before loading starts so the callback can check that the view
					// still wants this path.
					signInPhoto.setTag(sign.getSignIn().getFilePath());
					bitmapCache.displayBmp(signInPhoto, sign.getSignIn().getFilePath(),
							16384, true, callback);
				}
			} else {
				// When there is no check-in record, the title says absent and the time and photo
				// are hidden.
				signInTitle.setText(activity.getResources().getString(R.string.absent_check_in));
				signInTime.setVisibility(View.GONE);
				signInPhoto.setVisibility(View.GONE);
			}

			// This mirrors the check-in block using the check-out fields.
			if (sign.getSignOut() != null) {
				signOutTitle.setText(activity.getResources().getString(R.string.check_out));
				signOutTime.setVisibility(View.VISIBLE);
				String str="";
				if(sign.getSignOutState()!=null){
					str="("+ImUtils.getEnumFieldValue(sign.getSignOutState());
					if(sign.getSignOutErrorTime()!=null&&sign.getSignOutErrorTime()>0){
						if(sign.getSignOutErrorTime()>60){
							str+=Math.abs(sign.getSignOutErrorTime()/60)+"小时"+ sign.getSignOutErrorTime() % 60+"分钟";
						}else{
							str+=sign.getSignOutErrorTime()+ "分钟";
						}
					}
					str+=")";
				}
				str+= DateUtil.dateToString(sign.getSignOut().getSignTime(),
						"H:mm:ss");
				signOutTime.setText(str);
				signOutPhoto.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(sign.getSignOut().getFilePath())) {
					signOutPhoto.setTag(sign.getSignOut().getFilePath());
					bitmapCache.displayBmp(signOutPhoto, sign.getSignOut().getFilePath(),
							16384, true, callback);
				}
			} else {
				signOutTitle.setText(activity.getResources().getString(R.string.absent_check_out));
				signOutTime.setVisibility(View.GONE);
				signOutPhoto.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * BitmapCache may deliver images off the UI thread, so the bitmap is applied through
	 * runOnUiThread.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(final View view, final Bitmap bitmap,
				final String sourcePath) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// The bitmap is applied only if the view's tag still equals the loaded
						// path. A view whose tag has changed keeps its current image.
						if (view != null && view instanceof ImageView
								&& bitmap != null
								&& !TextUtils.isEmpty(sourcePath)
								&& sourcePath.equals((String) view.getTag())) {
							ImageView imageView = (ImageView) view;
							imageView.setImageBitmap(bitmap);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The whole Sign at the clicked position is passed as a Serializable under the key "Sign".
		bundle.putSerializable("Sign", data.get(position));
		Intent intent = new Intent(activity, DateSignActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
