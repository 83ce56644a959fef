/*
 * Fills a list of album folders, one row per ImageBucket, with the folder's name, its count and a
 * thumbnail of its first image. Rows are recycled, and thumbnails load through a BitmapCache that
 * this adapter owns. Each row is tagged with the path it asked for, so a late result is dropped if
 * the row has since been reused for another folder.
 */
package com.bradatro.oa.im.photomanage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;

import java.util.List;

/**
 * 相册目录列表（布局 item_image_bucket：封面 photo_adapter_icon，名称与数量 photo_adapter_name）
 */
public class ImageBucketAdapter extends BaseAdapter {

	private final Activity activity;

	private final List<ImageBucket> dataList;

	private final BitmapCache cache;

	public ImageBucketAdapter(Activity activity, List<ImageBucket> dataList) {
		this.activity = activity;
		this.dataList = dataList;
		this.cache = new BitmapCache(activity);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
		}
		// The label is the bucket name followed by its count in brackets, for example Camera(42).
		ImageBucket bucket = dataList.get(position);
		((TextView) convertView.findViewById(R.id.photo_adapter_name)).setText(bucket.bucketName + "(" + bucket.count + ")");
		ImageView icon = (ImageView) convertView.findViewById(R.id.photo_adapter_icon);
		// Clears any bitmap a recycled row still shows from an earlier folder.
		icon.setImageBitmap(null);
		// A folder with no images keeps a blank icon.
		if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
			String path = bucket.imageList.get(0).imagePath;
			// The tag records which path this row now wants, and the callback compares against it.
			icon.setTag(path);
			cache.displayBmp(icon, path, 128 * 128, true, new BitmapCache.ImageCallback() {
				@Override
				public void imageLoad(View view, Bitmap bm, String sourceUrl) {
					// Shows the bitmap only if the view has not been rebound to another path
					// during the load.
					if (sourceUrl.equals(view.getTag())) {
						((ImageView) view).setImageBitmap(bm);
					}
				}
			});
		}
		return convertView;
	}
}
