/*
 * Grid adapter that shows one square thumbnail per RecordTimeFile. Each cell's side is a quarter
 * of the screen width less 66dp, and the image is loaded into it through RecordTimeSnapshot.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradatro.oa.R;
import com.bradatro.oa.im.photomanage.recordtimeimgload.RecordTimeSnapshot;
import com.bradatro.oa.provider.RecordTimeFile;
import com.bradatro.oa.util.PxUtil;

import java.util.ArrayList;

/**
 * 记录拍照图库
 */
public class NoScrollGridAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Activity activity;
	private ArrayList<RecordTimeFile> fileList;

	public NoScrollGridAdapter(Activity activity, ArrayList<RecordTimeFile> fileList) {
		this.activity = activity;
		this.fileList = fileList;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid never calls getItem or getView against it.
		return fileList == null ? 0 : fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.record_photo_adapter_item, null);
			viewHold.imageView = (ImageView) convertView.findViewById(R.id.groupmenber_adapter_item_icon);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		// Recomputed for every row, whether recycled or new. The cast requires the icon's parent
		// in record_photo_adapter_item to be a RelativeLayout.
		int wid = getPicWidth(activity);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHold.imageView.getLayoutParams();
		lp.width = wid;
		lp.height = wid;

		viewHold.imageView.setLayoutParams(lp);
		// A snapshot helper is obtained on each call and given the ImageView to fill with this
		// position's file.
		RecordTimeSnapshot recordTimeSnapshot = RecordTimeSnapshot.newInstance(activity);
		recordTimeSnapshot.getSnapshot(viewHold.imageView, fileList.get(position));
		return convertView;
	}

	static class ViewHold {
		ImageView imageView;
	}

	/**
	 * 获取图片width 的大小
	 */
	public static int getPicWidth(Activity act) {

		// Example: with a 1080px display and dip2px returning 198 for 66dp, (1080 - 198) / 4 =
		// 220, since integer division drops the .5.
		int width = act.getWindowManager().getDefaultDisplay().getWidth();

		int px = PxUtil.dip2px(act, 66);

		return (width - px) / 4;

	}
}
