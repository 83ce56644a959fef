/*
 * Renders FileInfo rows for FileListActivity from a list the activity owns and refills. Folder
 * rows show a folder icon only. File rows add a check mark, modification time and size. Image
 * files get a placeholder that BitmapCache later replaces with a thumbnail, delivered through
 * callback. The activity sets the highlighted row by calling setSelectIndex and then
 * notifyDataSetChanged.
 */
package com.bradatro.oa.im.filemanage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.eltetec.utils.filemanage.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FileListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<FileInfo> mData;
	private LayoutInflater layoutInflater;
	/** 默认缓存底图 */
	private Bitmap defaultImgBitmap;
	private Bitmap defaultFlodBitmap;
	/** 位图缓存 */
	private BitmapCache bitmapCache;

	/** 选择的索引 */
	private int selectIndex = -1;

	public FileListAdapter(Activity activity, ArrayList<FileInfo> mData) {
		this.activity = activity;
		this.mData = mData;
		activity.getLayoutInflater();
		layoutInflater = LayoutInflater.from(activity);
		bitmapCache = new BitmapCache(activity);
		defaultImgBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.chat_item_photo_default);
		defaultFlodBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.filelist_flod);
	}

	public int getCount() {
		return mData.size();
	}

	public FileInfo getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Toggles the highlight. For example, index 3 then 3 gives -1, and 3 then 5 gives 5.
	 */
	public void setSelectIndex(int index){
		if(this.selectIndex == index) {
			selectIndex = -1;
		}else {
			selectIndex = index;
		}
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHold viewHold = null;
		// Rows are recycled: the holder is created once per inflated view and looked up again
		// through its tag.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.activity_filelist_adapter_item, null);
			viewHold.txtFileName = (TextView) convertView.findViewById(R.id.activity_filelist_adapter_item_filename);
			viewHold.txtFileSize = (TextView) convertView.findViewById(R.id.activity_filelist_adapter_item_filesize);
			viewHold.imageViewIcon = (ImageView) convertView.findViewById(R.id.activity_filelist_adapter_item_icon);
			viewHold.imageViewCheck = (ImageView) convertView.findViewById(R.id.activity_filelist_adapter_item_check);
			viewHold.txtTime = (TextView) convertView.findViewById(R.id.activity_filelist_adapter_item_time);
			viewHold.bootomRel = (RelativeLayout) convertView.findViewById(R.id.activity_filelist_adapter_item_bottomview);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		try {
			FileInfo item = mData.get(position);
			if (item != null && item.getFile() != null) {
				File data = item.getFile();
				viewHold.txtFileName.setText(data.getName());
				// Clears the tag so that a thumbnail still loading for this recycled view's
				// earlier file is ignored by callback.
				viewHold.imageViewIcon.setTag(null);
				// Folders hide the check mark and the size and time bar that file rows show.
				if (data.isDirectory()) {
					viewHold.imageViewCheck.setVisibility(View.GONE);
					viewHold.bootomRel.setVisibility(View.GONE);
					viewHold.imageViewIcon.setImageBitmap(defaultFlodBitmap);
				} else {
					viewHold.imageViewCheck.setVisibility(View.VISIBLE);
					viewHold.bootomRel.setVisibility(View.VISIBLE);
					if (position == selectIndex) {
						viewHold.imageViewCheck.setBackgroundResource(R.drawable.file_select);
					} else {
						viewHold.imageViewCheck.setBackgroundResource(R.drawable.file_unselect);
					}
					viewHold.txtTime.setText(DateUtil.dateToString(new Date(data.lastModified()), "MM-dd HH:mm"));
					viewHold.txtFileSize.setText(FileUtils.FormetFileSize(data.length()));
					// Images show the placeholder at once. The tag records the path that callback
					// must match before it swaps in the thumbnail.
					if (FileUtils.getMimeType(data).startsWith("image/")) { // 判断是否是图片文件
						viewHold.imageViewIcon.setTag(data.getAbsolutePath());
						viewHold.imageViewIcon.setImageBitmap(defaultImgBitmap);
						bitmapCache.displayBmp(viewHold.imageViewIcon, data.getAbsolutePath(), 1024 * 16, true, callback);
					} else {
						// Other files get an icon chosen by FileUtils from the file, decoded on
						// each bind.
						viewHold.imageViewIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
								FileUtils.getMimeBgID(data)));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The delivered bitmap is applied on the UI thread, and only if the view's tag still equals
	 * the requested path, so a row reused for another file keeps its own image.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(final View view, final Bitmap bitmap, final String sourcePath) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (view != null && view instanceof ImageView && bitmap != null
								&& !TextUtils.isEmpty(sourcePath) && sourcePath.equals((String) view.getTag())) {
							((ImageView) view).setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	/**
	 * Caches the row's child views to avoid repeated findViewById calls.
	 */
	static class ViewHold {
		TextView txtFileName;
		TextView txtFileSize;
		TextView txtTime;
		ImageView imageViewIcon;
		ImageView imageViewCheck;
		RelativeLayout bootomRel;
	}

}
