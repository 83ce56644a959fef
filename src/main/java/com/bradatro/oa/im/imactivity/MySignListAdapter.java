/*
 * Shows one row per day of sign records in a lazily loaded list and opens a day's detail screen
 * when a row is tapped. The rows come from the Sign list given to the constructor, looked up by
 * position; the JSON item data the base adapter passes in is not used. Check-in and check-out
 * photos load through a BitmapCache, and its callback runs on the UI thread. The callback only
 * sets a bitmap when the view's tag still equals that photo's path.
 */
package com.bradatro.oa.im.imactivity;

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

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.Sign;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the list's adapter and also as its item click listener, so both look up rows by the
 * same position index in data.
 */
class MySignListAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener, IOaInterface {
    private Activity activity;
    /**
     * Rows are read from this list by position, so its order must match the order the base adapter
     * reports rows in.
     */
    private ArrayList<Sign> data;
    /**
     * One cache per adapter, created with the activity; both photo slots in every row load through
     * it.
     */
    private BitmapCache bitmapCache;

    public MySignListAdapter(Activity activity, ArrayList<Sign> data, ListView mClientListView,
                             DbSynchronizeHandler handler, String commandKey, JSONObject params) {
        super(activity, mClientListView, handler, commandKey, params);
        this.activity = activity;
        this.data = data;
        bitmapCache = new BitmapCache(activity);
    }

    /**
     * Inflates a new row every time instead of reusing convertView. It passes parent so the layout
     * params resolve, and attachToRoot is false because the ListView attaches the row itself.
     */
    @Override
    protected View createItemView(View convertView, int position, ViewGroup parent) {
        return activity.getLayoutInflater().inflate(R.layout.activity_my_his_sign_adapter_item,parent,false);
    }

    @Override
    protected void updateItemView(int position, JSONObject itemData, View convertView) {
        // Leaves the row as inflated when data is null or the position is past its end. For
        // example, position 3 with 3 items returns here.
        if (data == null || data.size() <= position  || data.size() == 0) {
            return;
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.lin_sign_in);
        ImageView signInPhoto = (ImageView) convertView.findViewById(R.id.sign_in_photo);
        TextView signInTitle = (TextView) convertView.findViewById(R.id.sign_in_title);
        TextView signInTime = (TextView) convertView.findViewById(R.id.sign_in_time);

        LinearLayout signOutLayout = (LinearLayout) convertView.findViewById(R.id.lin_sign_out);
        ImageView signOutPhoto = (ImageView) convertView.findViewById(R.id.sign_out_photo);
        TextView signOutTitle = (TextView) convertView.findViewById(R.id.sign_out_title);
        TextView signOutTime = (TextView) convertView.findViewById(R.id.sign_out_time);
        try {

            Sign sign= data.get(position);

            // Row heading from the sign date's millisecond time in the "M月d日" pattern, so March 5
            // gives "3月5日".
            name.setText(DateUtil.getTimeAndWeek(sign.getSignDate().getTime(), "M月d日"));

            // With a check-in record, the row shows the check-in label, the time as H:mm:ss
            // (9:05:30 stays unpadded) and the photo slot.
            if (sign.getSignIn() != null) {
                signInTitle.setText(activity.getResources().getString(R.string.check_in));
                signInTime.setVisibility(View.VISIBLE);
                signInTime.setText(DateUtil.dateToString(sign.getSignIn().getSignTime(), "H:mm:ss"));
                signInPhoto.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(sign.getSignIn().getFilePath()))
                {
                    // The path is stored as the tag before loading so the callback can tell
                    // whether this ImageView has since been recycled for another path.
                    signInPhoto.setTag(sign.getSignIn().getFilePath());
                    bitmapCache.displayBmp(signInPhoto, sign.getSignIn().getFilePath(), 16384, true, callback);
                }
            } else {
                // Without a check-in record, the row shows the absent label and hides the time and
                // photo.
                signInTitle.setText(activity.getResources().getString(R.string.absent_check_in));
                signInTime.setVisibility(View.GONE);
                signInPhoto.setVisibility(View.GONE);
            }

            // Check-out follows the same rules as check-in, using the sign-out views.
            if (sign.getSignOut() != null) {
                signOutTitle.setText(activity.getResources().getString(R.string.check_out));
                signOutTime.setVisibility(View.VISIBLE);
                signOutTime.setText(DateUtil.dateToString(sign.getSignOut().getSignTime(), "H:mm:ss"));
                signOutPhoto.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(sign.getSignOut().getFilePath()))
                {
                    signOutPhoto.setTag(sign.getSignOut().getFilePath());
                    bitmapCache.displayBmp(signOutPhoto, sign.getSignOut().getFilePath(), 16384, true, callback);
                }

            } else {
                signOutTitle.setText(activity.getResources().getString(R.string.absent_check_out));
                signOutTime.setVisibility(View.GONE);
                signOutPhoto.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtil.print(e);
        }
    }

    /**
     * Sends the tapped day's Sign to DateSignActivity under the extra key "Sign". The Sign must be
     * Serializable for putSerializable.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Sign", data.get(position));
        Intent intent = new Intent(activity, DateSignActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Shared by every displayBmp call; the cache hands back the view, the bitmap and the path it
     * loaded.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(final View view, final Bitmap bitmap, final String imgUrl) {
            // Hops to the UI thread because views may only be changed there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skips null or empty results and any view whose tag no longer matches
                        // imgUrl, so a late load cannot overwrite a recycled row.
                        if (view != null && view instanceof ImageView && bitmap != null
                                && !TextUtils.isEmpty(imgUrl) && imgUrl.equals((String) view.getTag())) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
}
