/*
 * Fills a grid with square thumbnails, one per RecordTimeFile in the list given to the
 * constructor. The list is kept by reference, so the caller's later changes show once the grid
 * rebinds. getPicWidth sets each cell's side, and RecordTimeSnapshot loads the picture into the
 * cell.
 */
package com.eltetec.functions.recordtime;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltetec.entity.RecordTimeFile;
import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;

import java.util.ArrayList;

public class NoScrollGridAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports an empty grid.
	 */
	private ArrayList<RecordTimeFile> fileList;
	private LayoutInflater layoutInflater;
	private Activity activity;

	public NoScrollGridAdapter(Activity activity,
			ArrayList<RecordTimeFile> fileList) {
		this.activity = activity;
		this.fileList = fileList;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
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
		ViewHold viewHold;
		// A new cell is inflated only when there is no view to recycle. Its holder is stored in
		// the tag, so recycled cells skip findViewById.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = layoutInflater.inflate(
					R.layout.record_photo_adapter_item, null);

			viewHold.imageView = (ImageView) convertView
					.findViewById(R.id.groupmenber_adapter_item_icon);
			convertView.setTag(viewHold);
		} else
			viewHold = (ViewHold) convertView.getTag();

		int wid = getPicWidth(activity);
		// The cast requires the image view's parent in record_photo_adapter_item to be a
		// RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHold.imageView
				.getLayoutParams();
		lp.width = wid;
		lp.height = wid;
		viewHold.imageView.setLayoutParams(lp);

		// The snapshot is requested on every bind, so a recycled cell is refilled with the picture
		// for its new position.
		RecordTimeSnapshot.newInstance(activity).getSnapshot(
				viewHold.imageView, fileList.get(position));

		return convertView;
	}

	/**
	 * Splits the screen width, less 66dp, into four equal columns with integer division. For
	 * example, on a 1080px-wide screen where 66dp converts to 198px, (1080 - 198) / 4 gives 220px.
	 */
	public static int getPicWidth(Activity activity) {

		int width = (activity.getWindowManager().getDefaultDisplay().getWidth() - PxUtil
				.dip2px(activity, 66)) / 4;
		return width;
	}

	static class ViewHold {
		ImageView imageView;
	}
}
