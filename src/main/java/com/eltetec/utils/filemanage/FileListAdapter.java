/*
 * Renders the rows of the file picker from the FileInfo list it shares with the activity. Folder
 * rows show a folder icon and hide the check mark, size and time. File rows show the checked state
 * for selectIndex, the modified time and the size. Image files first get a placeholder and then a
 * thumbnail loaded through BitmapCache, which is applied only if the row still shows the same
 * path; other files get an icon chosen by FileUtils.
 */
package com.eltetec.utils.filemanage;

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

import com.eltetec.res.R;
import com.eltetec.utils.BitmapCache;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FileListAdapter extends BaseAdapter {

	/**
	 * The same list object the activity fills, so changes show after notifyDataSetChanged or a new
	 * adapter.
	 */
	private ArrayList<FileInfo> mData;

	private LayoutInflater layoutInflater;
	private Activity activity;
	private BitmapCache bitmapCache;
	private Bitmap defaultImgBitmap;
	private Bitmap defaultFlodBitmap;
	
	/**
	 * Position of the checked row, or -1 for none.
	 */
	private int selectIndex = -1;


	public FileListAdapter(Activity activity, ArrayList<FileInfo> mData) {
		this.activity = activity;
		this.mData = mData;
		layoutInflater = activity.getLayoutInflater();
		layoutInflater = LayoutInflater.from(activity);
		bitmapCache = new BitmapCache(activity);
		// Decoded once per adapter, and the activity builds a new adapter after each listing.
		defaultImgBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.chat_item_photo_default);
		defaultFlodBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.filelist_flod);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public FileInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectIndex(int i) {
		if (selectIndex==i) {
			selectIndex=-1;
		}else {
			selectIndex = i;
		}
	}

	/**
	 * Applies the BitmapCache result on the UI thread, and only if the view's tag still equals the
	 * source path: a row reused for b.jpg after a.jpg was requested ignores the late bitmap for
	 * a.jpg.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

		@Override
		public void imageLoad(final View view, final Bitmap bitmap, final String sourcePath) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (view!=null) {
							if (view instanceof ImageView) {
								if (bitmap!=null) {
									if (!TextUtils.isEmpty(sourcePath)) {
										String viewTag = (String)view.getTag();
										if (sourcePath.equals(viewTag)) {
											((ImageView) view).setImageBitmap(bitmap);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		ViewHold viewHold = null;
		// Children are looked up once per inflated row and kept in a ViewHold tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.activity_filelist_adapter_item, null);
			viewHold.txtFileName = ((TextView) convertView.findViewById(R.id.activity_filelist_adapter_item_filename));
			viewHold.txtFileSize = ((TextView) convertView.findViewById(R.id.activity_filelist_adapter_item_filesize));
			viewHold.imageViewIcon = ((ImageView) convertView.findViewById(R.id.activity_filelist_adapter_item_icon));
			viewHold.imageViewCheck = ((ImageView) convertView.findViewById(R.id.activity_filelist_adapter_item_check));
			viewHold.txtTime = ((TextView) convertView.findViewById(R.id.activity_filelist_adapter_item_time));
			viewHold.bootomRel = (RelativeLayout) convertView.findViewById(R.id.activity_filelist_adapter_item_bottomview);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		try {

			FileInfo mFileInfo = mData.get(position);
			if (mFileInfo != null && mFileInfo.getFile() != null) {
				File mFile = mFileInfo.getFile();
				viewHold.txtFileName.setText(mFile.getName());
				// Cleared so that on folder and non-image rows any pending thumbnail callback
				// fails the tag check.
				viewHold.imageViewIcon.setTag(null);
				if (mFile.isDirectory()) {
					viewHold.imageViewCheck.setVisibility(View.GONE);
					viewHold.bootomRel.setVisibility(View.GONE);
					viewHold.imageViewIcon.setImageBitmap(defaultFlodBitmap);
				}else {

					viewHold.imageViewCheck.setVisibility(View.VISIBLE);
					viewHold.bootomRel.setVisibility(View.VISIBLE);
					// Compared by position, so the mark follows the row index, not the file.
					if (position==selectIndex) {
						viewHold.imageViewCheck.setBackgroundResource(R.drawable.file_select);
					}else {
						viewHold.imageViewCheck.setBackgroundResource(R.drawable.file_unselect);
					}
					viewHold.txtTime.setText(DateUtil.dateToString(new Date(mFile.lastModified()), "MM-dd HH:mm"));
					viewHold.txtFileSize.setText(FileUtils.FormetFileSize(mFile.length()));
					// Image rows get the placeholder first, and the path tag the callback checks
					// is set before the load is requested.
					if (FileUtils.getMimeType(mFile).startsWith("image/")) {
						viewHold.imageViewIcon.setTag(mFile.getAbsolutePath());
						viewHold.imageViewIcon.setImageBitmap(defaultImgBitmap);
						bitmapCache.displayBmp(viewHold.imageViewIcon, mFile.getAbsolutePath(), 1024 * 16, true, callback);
					} else {
						// The icon resource is picked by FileUtils from the file and decoded again
						// on each bind.
						viewHold.imageViewIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), FileUtils.getMimeBgFile(mFile)));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHold {
		ImageView imageViewIcon;//图标
		ImageView imageViewCheck;//选择
		TextView txtFileName;//文件名
		TextView txtFileSize;//文件大小
		TextView txtTime;//时间
		RelativeLayout bootomRel;
	}

}
