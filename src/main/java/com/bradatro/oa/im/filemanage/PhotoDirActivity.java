/*
 * Shows a grid of known picture folders on external storage and opens ShowPicActivity for the one
 * tapped. initView creates the list and adapter. loadDate then builds four candidate folders,
 * keeps those where getIconPath finds a cover image, and refreshes the grid. DirsAdapter draws
 * each kept folder as a square cell a third of the screen wide, with its cover image and display
 * name. The tapped folder's path and name are passed on as intent extras.
 */
package com.bradatro.oa.im.filemanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imutil.ImgCacheUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片文件夹列表
 * 
 */
public class PhotoDirActivity extends BaseActivity{
	private DirsAdapter mDirsAdapter;
	private GridView mGridView;
	/**
	 * Holds only the folders that have a cover image, in the fixed order of loadDate.
	 */
	private ArrayList<DirInfo> mDirInfos;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photodir);
		// initView must run first, because loadDate fills mDirInfos and notifies mDirsAdapter, and
		// both are created there.
		initView();
		if(FileUtils.isStorageCardRd(this)){
			try {
				loadDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadDate() throws Exception {
		// Each candidate pairs a display name with a fixed folder: the public camera folder, the
		// public pictures folder, and two paths built under the external storage root.
		DirInfo dirInfo = new DirInfo();
		dirInfo.setName("相机图片");
		dirInfo.setIconFile(getIconPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)));
		dirInfo.setParentFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		DirInfo dirInfo2 = new DirInfo();
		dirInfo2.setName("图片");
		dirInfo2.setIconFile(getIconPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
		dirInfo2.setParentFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		
		DirInfo dirInfo3 = new DirInfo();
		dirInfo3.setName("QQ图片");
		dirInfo3.setIconFile(getIconPath(
				new File(Environment.getExternalStorageDirectory()+File.separator+"Tencent","QQfile_recv")
				));
		dirInfo3.setParentFile(
				new File(Environment.getExternalStorageDirectory()+File.separator+"Tencent","QQfile_recv")
				);
		
		DirInfo dirInfo4 = new DirInfo();
		dirInfo4.setName("微信图片");
		dirInfo4.setIconFile(getIconPath(
				new File(Environment.getExternalStorageDirectory()+File.separator+"Tencent"+File.separator+"MicroMsg","WeiXin")
				));
		dirInfo4.setParentFile(
				new File(Environment.getExternalStorageDirectory()+File.separator+"Tencent"+File.separator+"MicroMsg","WeiXin")
				);
		// Missing folders, and folders with no image at the top level or one level down, are left
		// out of the grid.
		if(dirInfo.getIconFile()!=null){
			mDirInfos.add(dirInfo);
		}
		if(dirInfo2.getIconFile()!=null){
			mDirInfos.add(dirInfo2);
		}
		if(dirInfo3.getIconFile()!=null){
			mDirInfos.add(dirInfo3);
		}
		if(dirInfo4.getIconFile()!=null){
			mDirInfos.add(dirInfo4);
		}
		mDirsAdapter.notifyDataSetChanged();
	}
	
	//获取文件夹下第一个有效的图片
	public File getIconPath(File parFile) throws Exception{
		File result = null;
		// A missing folder yields null, which loadDate treats as "skip this folder".
		if(!parFile.exists()) {
			return result;
		}
		FileFilter filter = new FileFilter() {
			public boolean accept(File file) {
			    return !file.isHidden();
			}
		};
		File[] files = parFile.listFiles(filter);
		if(files!=null){
			for(File file : files){
				// Once a result is found, later entries are passed over. The inner break only ends
				// the scan of the current subfolder.
				if(result == null){
					if(file.isDirectory()){
						File[] childF = file.listFiles(filter);
						if(childF!=null&&childF.length>0){
							for(File f : childF){
								if(f.isFile() && FileUtils.getMimeType(f).startsWith("image/")){
									result = f;
									break;
								}
							}
						}
					}else{
						if(file.isFile() && FileUtils.getMimeType(file).startsWith("image/")){
							result = file;
						}
					}
				}
			}
		}
		return result;
	}

	/** 初始化view */
	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("图片文件");
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		mDirInfos =new ArrayList<DirInfo>();
		mGridView = (GridView) findViewById(R.id.activity_photodir_listview);
		mDirsAdapter =new DirsAdapter(this, mDirInfos);
		mGridView.setAdapter(mDirsAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					DirInfo dirInfo = mDirInfos.get(position);
					// Only folders with a cover image and a path are opened. "rootPath" carries
					// the absolute folder path and "name" carries the display name.
					if(dirInfo.getIconFile()!=null&&dirInfo.getParentPath()!=null) {
						Intent intent = new Intent(PhotoDirActivity.this, ShowPicActivity.class);
						intent.putExtra("rootPath", dirInfo.getParentPath().getAbsolutePath());
						intent.putExtra("name", dirInfo.getName());
						startActivity(intent);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 文件夹信息
	 * 
	 * 
	 */
	public class DirInfo implements Serializable {
		private String name;
		private File iconFile;
		/**
		 * The folder opened on click. iconFile is the image shown as its cover.
		 */
		private File parentFile;
		private int count;

		private DirInfo() {
		}

		private DirInfo(String name, File iconFile, File parentPath, int count) {
			this.name = name;
			this.iconFile = iconFile;
			this.parentFile = parentPath;
			this.count = count;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public File getIconFile() {
			return iconFile;
		}

		public void setIconFile(File iconFile) {
			this.iconFile = iconFile;
		}

		public File getParentPath() {
			return parentFile;
		}

		public void setParentFile(File parentPath) {
			this.parentFile = parentPath;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

	}
	
	
	/**
	 * Caches the grid cell's child views, reused through the view's tag.
	 */
	static class ViewHold {
		ImageView imgAppIcon;
		FrameLayout frameLayout;
		TextView textAppName;
	}

	private class DirsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<DirInfo> mDate;
		private Context context;

		public DirsAdapter(Context context,ArrayList<DirInfo> mDate) {
			this.context = context;
			this.mDate = mDate;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDate.size();
		}

		@Override
		public DirInfo getItem(int position) {
			return mDate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHold viewHold = null;
			if (view == null) {
				viewHold = new ViewHold();
				view = inflater.inflate(R.layout.photo_adapter_item, null);
				viewHold.imgAppIcon = (ImageView) view.findViewById(R.id.photo_adapter_icon);
				viewHold.textAppName = (TextView) view.findViewById(R.id.photo_adapter_name);
				viewHold.frameLayout = (FrameLayout) view.findViewById(R.id.photo_adapter_fram);
				view.setTag(viewHold);
			} else {
				viewHold = (ViewHold) view.getTag();
			}
			
			
			try{
				DirInfo dirInfo = mDate.get(position);
				// Cells are square, a third of the display width. For example, a 1080 px wide
				// display gives 360 × 360 cells.
				int wid = PhotoDirActivity.this.getWindowManager().getDefaultDisplay().getWidth()/3;
				ViewGroup.LayoutParams params = viewHold.frameLayout.getLayoutParams();
				params.width = wid;
				params.height = wid;
				viewHold.frameLayout.setLayoutParams(params);
				
				Bitmap bitmap = null;
				// Uses the default photo resource when there is no cover. Otherwise the cover is
				// decoded from its storage path on each bind.
				if(dirInfo.getIconFile()==null){
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_item_photo_default);
				}else{
					ImgCacheUtil imgCacheUtil = new ImgCacheUtil();
					bitmap = imgCacheUtil.getFromSDcard(dirInfo.getIconFile().getAbsolutePath());
				}
				// Scaled to exactly the cell size, so every cover fills its square the same way.
				bitmap = Bitmap.createScaledBitmap(bitmap, wid, wid, true);
				viewHold.imgAppIcon.setImageBitmap(bitmap);
				StringBuffer buffer = new StringBuffer();
				buffer.append(dirInfo.getName());
				viewHold.textAppName.setText(buffer.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return view;
		}
	}
}
