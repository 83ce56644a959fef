/*
 * Maps a post's GxZoneFileManage list onto NineGridView cells, using the activity and list held by
 * NineGridAdapter.
 */
package com.eltetec.chat.zone.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.eltetec.chat.zone.activitys.GxZoneSnapshot;
import com.eltetec.entity.GxZoneFileManage;

import java.util.List;

/**
 * Feeds the nine-grid with the snapshots of a zone post's images.
 */
public class GxZoneNineGridAdapter extends NineGridAdapter {

	public GxZoneNineGridAdapter(Activity activity, List<GxZoneFileManage> list) {
		super(activity, list);
	}

	@Override
	public int getCount() {
		// A null list gives zero cells.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView) {
		// An ImageView left from the previous setAdapter round is reused; any other view is
		// replaced by a new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		GxZoneSnapshot.newInstance(activity).getSnapshot(imageView, (GxZoneFileManage) getItem(position));
		return imageView;
	}

	@Override
	public String getUrl(int position) {
		// Returns the local file path, which stays null until GxZoneSnapshot assigns one.
		return ((GxZoneFileManage) getItem(position)).getFilePath();
	}
}
