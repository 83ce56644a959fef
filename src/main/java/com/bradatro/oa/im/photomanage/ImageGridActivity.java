/*
 * Shows the images of one album folder in a grid. Without the TYPE_MULTIPLE extra, a tap opens
 * SendImPicActivity with that single path. With the extra, taps toggle paths in the selected list,
 * a check mark shows each pick, and the top-right button broadcasts the list. The grid adapter
 * reads dataList and selected directly, so every change to selected must be followed by
 * notifyDataSetChanged.
 */
package com.bradatro.oa.im.photomanage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.SendImPicActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册目录中的图片。单选时点图进入发送预览；多选（TYPE_MULTIPLE）时勾选后按“完成”，
 * 以 choice_img 广播送出所选路径（与 SendImPicActivity 相同）。
 */
public class ImageGridActivity extends BaseActivity {

	private List<ImageItem> dataList;

	/**
	 * Picked paths in the order they were tapped, with no duplicates and never more than
	 * BimpUtile.PHOTO_MAX entries.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();

	private BitmapCache cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		BimpUtile.addActivity(this);
		// The list arrives serialized in the intent; if the extra is absent, the grid is empty.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(ChoicePicActivity.EXTRA_IMAGE_LIST);
		cache = new BitmapCache(this);
		// Only the presence of the extra counts; its value is never read.
		final boolean multiple = getIntent().hasExtra(ChoicePicActivity.TYPE_MULTIPLE);
		// In single mode the top bar gets no button text and no listener.
		initTopView(getString(R.string.app_name), multiple ? "完成" : null, multiple ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent("choice_img");
				// The list is sent even when nothing was picked.
				i.putStringArrayListExtra("im_photo_list", selected);
				sendBroadcast(i);
				BimpUtile.removeActivity();
				BimpUtile.reset();
			}
		} : null);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		final GridAdapter adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = dataList.get(position).imagePath;
				if (!multiple) {
					startActivity(new Intent(ImageGridActivity.this, SendImPicActivity.class).putExtra("im_send_img", path));
				} else if (selected.contains(path)) {
					selected.remove(path);
					adapter.notifyDataSetChanged();
				} else if (selected.size() < BimpUtile.PHOTO_MAX) {
					selected.add(path);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null dataList shows an empty grid.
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
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			String path = dataList.get(position).imagePath;
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			image.setImageBitmap(null);
			// The tag and the check in imageLoad keep a slow load from landing on a cell that was
			// recycled for another image.
			image.setTag(path);
			cache.displayBmp(image, path, 128 * 128, true, new BitmapCache.ImageCallback() {
				@Override
				public void imageLoad(View view, Bitmap bm, String sourceUrl) {
					if (sourceUrl.equals(view.getTag())) {
						((ImageView) view).setImageBitmap(bm);
					}
				}
			});
			// Visibility is set on every bind, so a recycled cell never keeps another image's
			// check mark.
			convertView.findViewById(R.id.check_img).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
