/*
 * Lets the user browse external storage folder by folder and pick one file to hand back to the
 * calling screen. onCreate sets currentPath to the storage root and starts a loadFileAsy task,
 * which lists currentPath in the background and swaps the result into mData, the list that
 * FileListAdapter reads. Tapping a folder or pressing back changes currentPath and starts a new
 * load. Tapping a file toggles it as selectFile. The send button returns selectFile with
 * RESULT_OK. Scroll positions are remembered per folder in path2SecectionMap so that returning to
 * a folder restores its place.
 */
package com.bradatro.oa.im.filemanage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imutil.FileUtils;
import com.eltetec.utils.filemanage.FileInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 文件列表展示
 * 
 */
public class FileListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private ListView mListView;
	/**
	 * Set once in the static block. It is both the starting folder and the level at which back
	 * navigation stops.
	 */
	private static String ROOT_PATH;
	private String currentPath;
	private ArrayList<FileInfo> mData;

	/**
	 * Maps an absolute folder path to the first visible row. onScroll writes it and onPostExecute
	 * reads it to restore the scroll position.
	 */
	private HashMap<String, Integer> path2SecectionMap;

	private FileListAdapter mAdapter;
	private loadFileAsy fileAsy;

	private TextView selName;
	private TextView selSize;
	/**
	 * The picked file. onItemClick keeps it in step with bottomRel's visibility, and the send
	 * button returns it.
	 */
	private File selectFile;
	
	RelativeLayout bottomRel;

	static {
		ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_filelist);
		// Without readable storage, no path, map or views are set up, so the screen shows only its
		// bare layout.
		if (FileUtils.isStorageCardRd(this)) {
			currentPath = ROOT_PATH;
			path2SecectionMap = new HashMap<String, Integer>();
			initView();
			LoadF();
		}
	}

	/** 加载数据 */
	private void LoadF() {
		// Stops the running load both ways: cancel(true) asks AsyncTask to stop, and cancel() sets
		// the flag that doInBackground and onPostExecute check. This keeps an older listing from
		// overwriting a newer one after fast taps.
		if (fileAsy != null) {
			fileAsy.cancel(true);
			fileAsy.cancel();
		}
		fileAsy = new loadFileAsy();
		fileAsy.execute();
	}

	/** 初始化view */
	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("选择文件");
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		selSize = (TextView) findViewById(R.id.activity_filelist_selsize);
		selName = (TextView) findViewById(R.id.activity_filelist_selname);
		mListView = (ListView) findViewById(R.id.activity_filelist_listview);
		bottomRel = (RelativeLayout) findViewById(R.id.activity_filelist_botrel);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// The adapter holds this same list instance, so loads refill it in place.
		mData = new ArrayList<FileInfo>();
		mAdapter = new FileListAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		((Button) findViewById(R.id.activity_filelist_sendbtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a file is picked. The file goes back as a Serializable extra
				// "selectFile" on the launching intent.
				if(selectFile!=null){
					 Intent intent=getIntent();  
					 Bundle bundle=new Bundle();  
					 bundle.putSerializable("selectFile", selectFile);
					 intent.putExtras(bundle);  
					 setResult(RESULT_OK,intent);  
					 finish();  
				}
			}
		});
	}

	/**
	 * 文件列表点击
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			FileInfo item = mData.get(position);
			if (item != null && item.getFile() != null) {
				File selectedFile = item.getFile();

				// currentPath must change before LoadF, because the task reads currentPath when it
				// runs.
				if (selectedFile.isDirectory()) {
					currentPath = selectedFile.getAbsolutePath();
					LoadF();
				} else {
					// Tapping the row already highlighted clears the highlight, which mirrors the
					// selectFile toggle below.
					mAdapter.setSelectIndex(position);
					mAdapter.notifyDataSetChanged();
					if(selectFile==null){
						selectFile = selectedFile;
						bottomRel.setVisibility(View.VISIBLE);
					}else{
						if(selectFile.getAbsolutePath()==selectedFile.getAbsolutePath()){
							selectFile = null;
							bottomRel.setVisibility(View.GONE);
						}else{
							selectFile = selectedFile;
							bottomRel.setVisibility(View.VISIBLE);
						}
					}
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

	/** 加载文件 */
	private class loadFileAsy extends AsyncTask<Void, Void, Void> {

		/**
		 * Set by cancel(). It lets the loop bail out early and stops a late onPostExecute from
		 * touching mData.
		 */
		private boolean mIsCanceled;

		private ArrayList<FileInfo> mResult;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				File f = new File(currentPath);
				FileFilter filter = new FileFilter() {

					public boolean accept(File file) {
						return !file.isHidden();
					}
				};
				// Hidden entries are skipped. If the folder can't be listed, files is null and
				// mResult stays null.
				File[] files = f.listFiles(filter);
				if (files != null) {
					ArrayList<FileInfo> dirList = new ArrayList<FileInfo>();
					ArrayList<FileInfo> filList = new ArrayList<FileInfo>();
					for (File file : files) {
						FileInfo item = new FileInfo();
						item.setFile(file);
						item.setFileName(file.getName());
						if (file.isDirectory()) {
							item.setFileType("dir");
							dirList.add(item);
						} else {
							item.setFileType("fil");
							filList.add(item);
						}
						if (mIsCanceled)
							return null;
					}
					// Directories are placed before files, each group sorted by FileInfo's own
					// ordering.
					if (!mIsCanceled) {
						Collections.sort(dirList);
						Collections.sort(filList);
						mResult = new ArrayList<FileInfo>();
						mResult.addAll(dirList);
						mResult.addAll(filList);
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
				// When the listing failed, the previous entries stay, but the adapter is still
				// rebuilt.
				if (mResult != null) {
					mData.clear();
					mData.addAll(mResult);
				}
				// The new adapter starts with no highlighted row, while selectFile keeps any
				// earlier pick, so the bottom bar can still send a file from another folder.
				mAdapter = new FileListAdapter(FileListActivity.this, mData);
				mListView.setAdapter(mAdapter);
				try {
					// Restores the row last seen in this folder, as recorded by onScroll.
					if (path2SecectionMap.get(currentPath) != null) {
						mListView.setSelection(path2SecectionMap.get(currentPath));
					}
				} catch (Exception e) {
				}
			}
		}

		public void cancel() {
			mIsCanceled = true;
		}

	}

	/**
	 * 返回键处理返回上一级
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		// Back from ROOT_PATH + "/DCIM" reloads ROOT_PATH. Back at ROOT_PATH itself falls through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentPath != null && !(currentPath.equals(ROOT_PATH))) {
			File file = new File(currentPath);
			currentPath = file.getParent();
			LoadF();
			isReturn = true;
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires during scrolls and layout, so the latest first visible row for each folder is
		// kept.
		path2SecectionMap.put(currentPath, firstVisibleItem);
	}

}
