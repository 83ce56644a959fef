/*
 * Lets the user browse external storage from its root and pick one file. Each folder is listed by
 * a background AsyncTask that skips hidden entries, sorts folders and files separately and puts
 * folders first. Tapping a folder loads it, the back key climbs one level until the root, and
 * tapping a file toggles its selection and the bottom bar. The send button returns the selected
 * File in the result intent under "selectFile". The first visible row is remembered per folder and
 * restored when that folder is listed again.
 */
package com.eltetec.utils.filemanage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.FileUtils;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 选择文件.
 *
 */
public class FileListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private FileListAdapter mAdapter;
	private ArrayList<FileInfo> mData;
	private ListView mListView;
	private File selectFile;
	private TextView selSize;
	private TextView selName;
	/**
	 * Current listing task; LoadF cancels it before starting the next, so only the latest task
	 * fills the list.
	 */
	private loadFileAsy fileAsy;
	RelativeLayout bottomRel;

	/**
	 * Evaluated once when the class loads; it is both the start folder and the point where the
	 * back key stops climbing.
	 */
	private static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取SD卡路径
	
	private String currentPath;
	/**
	 * First visible row per folder path, written by onScroll and restored after each listing.
	 */
	private HashMap<String, Integer> path2SecectionMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_filelist);
		// When storage is not readable, no views are wired and no listing starts, leaving only the
		// inflated layout.
		if (FileUtils.isStorageCardRd(this)) {
			currentPath = ROOT_PATH;
			path2SecectionMap = new HashMap<String, Integer>();
			initView();
			LoadF();
		}
	}

	private void LoadF(){
		if (fileAsy!=null) {
			// cancel(true) cancels the AsyncTask so onPostExecute is not called, and cancel() sets
			// the flag that ends the loop in doInBackground early.
			fileAsy.cancel(true);
			fileAsy.cancel();
		}
		fileAsy = new loadFileAsy();
		fileAsy.execute();
	}
	
	/**
	 * init top view and listview.
	 */
	private void initView() {
		findViewById(R.id.syrenia_topview_backimg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("选择文件");
		findViewById(R.id.syrenia_topview_btnOk).setVisibility(View.GONE);
		selSize = (TextView) findViewById(R.id.activity_filelist_selsize);
		selName = (TextView) findViewById(R.id.activity_filelist_selname);
		mListView = (ListView) findViewById(R.id.activity_filelist_listview);
		bottomRel = (RelativeLayout) findViewById(R.id.activity_filelist_botrel);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mData = new ArrayList<FileInfo>();
		mAdapter = new FileListAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.activity_filelist_sendbtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectFile!=null) {
					Intent intent = FileListActivity.this.getIntent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("selectFile", selectFile);
					intent.putExtras(bundle);
					FileListActivity.this.setResult(RESULT_OK, intent);
					FileListActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			FileInfo mFileInfo = mData.get(arg2);
			if (mFileInfo != null && mFileInfo.getFile() != null) {
				File mFile = mFileInfo.getFile();
				if (mFile.isDirectory()) {
					// Navigating leaves selectFile and the bottom bar unchanged, while the adapter
					// rebuilt in onPostExecute starts with no checked row.
					currentPath = mFile.getAbsolutePath();
					LoadF();
				}else {
					// setSelectIndex toggles: tapping row 3 sets index 3, and tapping it again
					// resets it to -1 and clears the check mark.
					mAdapter.setSelectIndex(arg2);
					mAdapter.notifyDataSetChanged();
					if (selectFile==null) {
						selectFile = mFile;
						bottomRel.setVisibility(View.VISIBLE);
					}else if (selectFile.getAbsolutePath() == mFile.getAbsolutePath()){
						selectFile = null;
						bottomRel.setVisibility(View.GONE);
					}else {
						selectFile = mFile;
						bottomRel.setVisibility(View.VISIBLE);
					}
					// Skipped on the branch that just cleared selectFile.
					if (selectFile != null) {
						selSize.setText(FileUtils.FormetFileSize(selectFile.length()));
						selName.setText(selectFile.getName());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back climbs one folder, for example from ROOT/DCIM/Camera to ROOT/DCIM, and is
			// consumed; at ROOT_PATH it falls through to the default handling.
			if (currentPath != null && !currentPath.equals(ROOT_PATH)) {
				String tp = new File(currentPath).getParent();
				currentPath = tp;
				LoadF();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class loadFileAsy extends AsyncTask<Void, Void, Void>{

		private boolean mIsCanceled;
		private ArrayList<FileInfo> mResult;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				File f = new File(currentPath);
				FileFilter filter = new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						if  (pathname.isHidden()) {
							return false;
						}else {
							return true;
						}   
					}
				};
				// listFiles returns null for an unreadable path or one that is not a folder, which
				// leaves mResult null.
				File[] files = f.listFiles(filter);// 过滤隐藏文件
				if (files != null) {
					ArrayList<FileInfo> dirList = new ArrayList<FileInfo>();// 文件夹
					ArrayList<FileInfo> filList = new ArrayList<FileInfo>();// 文件
					for (int i = 0; i < files.length; i++) {
						FileInfo mFileInfo = new FileInfo();
						mFileInfo.setFile(files[i]);
						mFileInfo.setFileName(files[i].getName());
						if (files[i].isDirectory()) {
							mFileInfo.setFileType("dir");
							dirList.add(mFileInfo);
						}else {
							mFileInfo.setFileType("fil");
							filList.add(mFileInfo);
						}
						if (mIsCanceled) {
							return null;
						}
					}
					if (!mIsCanceled) {
						// Each group is sorted by FileInfo's own compareTo, and folders come
						// before files whatever that order is.
						Collections.sort(dirList);// 文件夹自然排序
						Collections.sort(filList);// 文件自然排序
						// Collected here and moved into mData, the list the adapter shares, on
						// the UI thread in onPostExecute.
						mResult = new ArrayList<FileInfo>();
						mResult.addAll(dirList);// 添加文件夹
						mResult.addAll(filList);// 添加文件
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!mIsCanceled) {
				// With no result, the previous folder's entries stay in mData even though
				// currentPath already names the new folder.
				if (mResult != null) {
					mData.clear();
					mData.addAll(mResult);
				}
				// A new adapter resets the list's position, so the row saved for this path is
				// restored right after.
				mAdapter = new FileListAdapter(FileListActivity.this, mData);
				mListView.setAdapter(mAdapter);
				try {
					if (path2SecectionMap.get(currentPath)!=null) {
						mListView.setSelection(path2SecectionMap.get(currentPath));
					}
				} catch (Exception e) {
				}
			}
		}
		public void cancel(){
			this.mIsCanceled = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs on each scroll callback and overwrites the entry for the folder being shown.
		path2SecectionMap.put(currentPath, firstVisibleItem);
	}
}
