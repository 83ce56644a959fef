/*
 * Shows a grid of the image files found under the folder path passed in the "rootPath" intent
 * extra. initView must run before loading because it creates fileList and gives that same list to
 * the adapter. loadDate then only has to append files to the list and notify the adapter. Each
 * grid cell asks SDCardImgLoader to fill its ImageView from the file's absolute path. Nothing is
 * loaded when the extra is missing or null, or when FileUtils.isStorageCardRd returns false.
 */
package com.bradatro.oa.im.filemanage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imutil.SDCardImgLoader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class ShowPicActivity extends BaseActivity {

	private GridView mGridView;

	private DirsAdapter mDirsAdapter;

	private ArrayList<File> fileList;

	private String rootPath;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photodir);
		initView();
		// Both checks are needed because hasExtra is true even when the stored value is null.
		if (getIntent().hasExtra("rootPath")
				&& getIntent().getStringExtra("rootPath") != null) {
			rootPath = getIntent().getStringExtra("rootPath");
			if (FileUtils
					.isStorageCardRd(ShowPicActivity.this)) {
				try {
					// Any exception from listing files or looking up a MIME type ends loading
					// here. Files appended before the exception stay in the list.
					loadDate();
					mDirsAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Collects visible images in the root folder and one level of subfolders
	private void loadDate() throws Exception {
		File rootFile = new File(rootPath);
		FileFilter filterHid = new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return !pathname.isHidden();
			}
		};
		// listFiles returns null when rootPath is not a readable directory, so the null check
		// below leaves the grid empty in that case.
		File[] files = rootFile.listFiles(filterHid);
		if (files != null) {
			for (File file : files) {
				// Subfolders are listed once and not recursed into. For example, root/a.jpg and
				// root/x/b.png are collected, but root/x/y/c.png is not.
				if (file.isDirectory()) {
					File[] childF = file.listFiles(filterHid);
					if (childF != null && childF.length > 0) {
						for (File tempFile : childF) {
							if (tempFile.isFile()) {
								// If getMimeType returns null, startsWith throws and the whole
								// load stops at the catch in onCreate.
								if (FileUtils
										.getMimeType(
												tempFile)
										.startsWith("image/")) {
									fileList.add(tempFile);
								}
							}
						}
					}
				} else if (file.isFile()) {
					if (FileUtils.getMimeType(file).startsWith(
							"image/")) {
						fileList.add(file);
					}
				}
			}
		}
	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getIntent()
				.getStringExtra("name"));
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);

		// The list is created before the adapter so that the adapter and loadDate share one list
		// instance.
		fileList = new ArrayList<File>();
		mGridView = (GridView) findViewById(R.id.activity_photodir_listview);
		mDirsAdapter = new DirsAdapter(ShowPicActivity.this, fileList);
		mGridView.setAdapter(mDirsAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	private class DirsAdapter extends BaseAdapter {

		private ArrayList<File> mDate;
		private Activity activity;
		private LayoutInflater inflater;
		private SDCardImgLoader sdCardImgLoader;

		public DirsAdapter(Activity activity, ArrayList<File> mDate) {
			this.activity = activity;
			this.mDate = mDate;
			this.inflater = LayoutInflater.from(activity);
			this.sdCardImgLoader = new SDCardImgLoader(activity, 3);
		}

		@Override
		public int getCount() {
			return mDate.size();
		}

		@Override
		public File getItem(int position) {
			return mDate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold;
			// A recycled cell already carries its ViewHold in its tag, so the child views are
			// looked up only when a cell is first inflated.
			if (convertView == null) {
				hold = new ViewHold();
				convertView = inflater.inflate(R.layout.photo_adapter_item,
						null);
				hold.imgAppIcon = (ImageView) convertView
						.findViewById(R.id.photo_adapter_icon);
				hold.textAppName = (TextView) convertView
						.findViewById(R.id.photo_adapter_name);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			try {
				File file = mDate.get(position);
				this.sdCardImgLoader.RequestImg(file.getAbsolutePath(),
						hold.imgAppIcon);
				// Cells show only the image, so the name label is hidden each time, including on
				// recycled cells.
				hold.textAppName.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	static class ViewHold {
		ImageView imgAppIcon;
		TextView textAppName;
	}
}
