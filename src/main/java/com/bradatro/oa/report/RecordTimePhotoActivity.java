/*
 * Lets the user gather up to eight photos, from the camera or an album picker depending on the
 * launching intent, shows them in a grid that ends with an add tile, and uploads them together as
 * one image record. recordTime's file list is the source of truth, and mData is a copy of it for
 * the grid that setFileView rebuilds after every add or removal. Uploading compresses the files on
 * a worker thread, then on the UI thread posts the title text and each file's name and size. A
 * success reply is saved locally and starts one file transfer per photo, matching returned files
 * to local ones by index. picUrl and recordTime survive activity recreation through the
 * saved-instance bundle.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.RecordTimeType;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.RecordTimeService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.RecordTime;
import com.bradatro.oa.provider.RecordTimeFile;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.PxUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordTimePhotoActivity extends BaseActivity implements IOaInterface{
	/**
	 * Intent extra key; when present, its boolean picks camera mode, and without it the screen
	 * runs in album mode.
	 */
	public static final String CAMERA_TYPE = "camera_type";
	private PhotoListAdapter photoListAdapter;
	/**
	 * Grid rows: the record's files, followed by a null placeholder drawn as the add tile while
	 * fewer than eight photos are held.
	 */
	private ArrayList<RecordTimeFile> mData;
	private GridView gridView;
	private RecordTime recordTime = new RecordTime();
	/**
	 * Chooses which picker the add tile and the first launch open, and which title is shown.
	 */
	private boolean typeCamera = false;
	/**
	 * Path the camera was told to write to; it is set before capture and cleared once the photo is
	 * added, so a value that is still set after recreation means a capture result has not yet been
	 * taken in.
	 */
	private String picUrl = null;
	/**
	 * Set when an upload starts so repeated taps on ok start only one; reset only on a failed or
	 * rejected upload.
	 */
	private boolean uploading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_time_photo);
		if (getIntent().hasExtra(CAMERA_TYPE)) {
			typeCamera = getIntent().getBooleanExtra(CAMERA_TYPE, true);
		}
		recordTime.setFileList(new ArrayList<RecordTimeFile>());
		mData = new ArrayList<RecordTimeFile>();
		// The grid starts with the add tile alone.
		mData.add(null);
		photoListAdapter = new PhotoListAdapter(this, mData);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(photoListAdapter);
		gridView.setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.ok)).setVisibility(View.GONE);
		initTopView();
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Long-pressing the add tile (the null entry) does nothing; only real photos offer
				// removal.
				if (mData.get(position)!=null) {
					removePhoto(position);
				}
				return true;
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the trailing null placeholder opens a picker; taps on photos are ignored.
				if (mData.get(position) == null&&position == mData.size()-1) {
					if (typeCamera) {
						openCamera();						
					}else {
						openAlbum();
					}
				}
			}
		});
		// A restored record replaces the empty one, and the grid is rebuilt from it.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("recordTime")) {
			recordTime = (RecordTime) savedInstanceState
					.getSerializable("recordTime");
			setFileView();
		}
		// On a fresh start the picker opens at once. In camera mode after recreation, a saved
		// picUrl means the camera was still running when the activity was destroyed, so its file
		// is added here. sendPhoto clears picUrl once it adds the file, so a later camera result
		// does not add it again.
		if(typeCamera){
			if (savedInstanceState != null
					&& savedInstanceState.containsKey("picUrl")) {
				picUrl = savedInstanceState.getString("picUrl");
				sendPhoto();
			} else if (savedInstanceState == null) {
				openCamera();
			}
		}else if (savedInstanceState == null) {
			openAlbum();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a pending camera path is stored; the record is stored whole as a Serializable and
		// cast back in onCreate.
		if (!TextUtils.isEmpty(picUrl)) {
			outState.putString("picUrl", picUrl);
		}
		if (recordTime != null) {
			outState.putSerializable("recordTime", recordTime);
		}
	}

	/**
	 * Asks for confirmation, then removes the file at the grid position from the record. Grid
	 * positions equal file-list indexes because the placeholder is always last; out-of-range
	 * positions and files without a path get no dialog.
	 */
	public void removePhoto(final int position){
		if (recordTime!=null&&recordTime.getFileList()!=null 
				&& recordTime.getFileList().size()>position
				&&!TextUtils.isEmpty(recordTime.getFileList().get(position).getFilePath())) {
			final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
			dialogView.setCanceledOnTouchOutside(true);
			dialogView.setTitle("提示");
			dialogView.getTextTitle().setText("是否删除该相片?");
			dialogView.setCancelable(false);
			dialogView.showD();
			dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogView != null && dialogView.isShowing()) {
						dialogView.dismiss();
					}
					// Removes by the position captured when the dialog opened, then rebuilds the
					// grid.
					recordTime.getFileList().remove(position);
					setFileView();
				}
			});
			dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
		}
	}
	
	/**
	 * Rebuilds mData from the file list and shows or hides the upload button; for example, 3 files
	 * give 4 cells (3 photos plus the add tile), while 8 files give 8 cells and no add tile.
	 */
	private void setFileView(){
		if (recordTime!=null&&recordTime.getFileList()!=null) {
			if(recordTime.getFileList()!=null&&recordTime.getFileList().size() > 0 ){
				((Button)findViewById(R.id.ok)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						upload();
					}
				});
				mData.clear();
				mData.addAll(recordTime.getFileList());
				// This cap of eight matches the 8 that openAlbum counts down from.
				if (recordTime.getFileList().size()<8) {
					mData.add(null);
				}
				photoListAdapter.notifyDataSetChanged();
			}else{
				mData.clear();
				mData.add(null);
				photoListAdapter.notifyDataSetChanged();
				((Button)findViewById(R.id.ok)).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Compression runs on a worker thread, and uploadFile is posted to the UI thread from finally,
	 * so the upload still goes ahead if compression throws, using whatever entries were already
	 * rewritten.
	 */
	private void upload(){
		if (!uploading&&recordTime.getFileList()!=null&&recordTime.getFileList().size()!=0) {
			uploading = true;
			Thread t = new Thread() {
				public void run() {
					try {
						comPressPhoto();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(RecordTimePhotoActivity.this==null){
							return;
						}
						RecordTimePhotoActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								uploadFile();
							}
						});
					}
				}
			};
			// As a daemon, the thread does not keep the process alive by itself.
			t.setDaemon(true);
			t.start();
		}

	}
	
	private void uploadFile(){
		try {
			if (recordTime.getFileList()!=null&&recordTime.getFileList().size()!=0) {
				JSONObject parms=new JSONObject();
				// The title is sent as content only when it is non-empty.
				if (!TextUtils.isEmpty(((EditText)findViewById(R.id.title)).getText().toString())) {
					parms.put("content", ((EditText)findViewById(R.id.title)).getText().toString());
				}
				parms.put("type", RecordTimeType.IMAGE.toString());
				JSONArray arr = new JSONArray();
				// The order of this array matters: the reply's file list is later matched to the
				// local list by index.
				for (RecordTimeFile file : recordTime.getFileList()) {
					JSONObject fileObj = new JSONObject();
					fileObj.put("fileName", file.getFileName());
					fileObj.put("fileSize", file.getFileSize());
					arr.put(fileObj);
				}
				parms.put("files", arr);
				RecordTimeService.newInstance(this).uploadTxt(RecordTimePhotoActivity.this,
					parms, new SuccessCallback<JSONObject>() {
						@Override
						public void onSuccess(JSONObject ret) {
							try {
								boolean success= ret.getBoolean("success");
								// Success needs both the success flag and an id in messages;
								// otherwise uploading is reset so the user can tap ok again.
								if(success&&ret.getJSONObject("messages").has("id")){
									Toast.makeText(RecordTimePhotoActivity.this, 
											getResources().getString(R.string.record_time_file_success), 
											Toast.LENGTH_SHORT).show();
									RecordTime time = JsonAnalysis.getItemRecord(ret.getJSONObject("messages"));
									time.save(RecordTimePhotoActivity.this);
									// Returned file i is paired with local file i, so the local
									// list must hold at least as many entries, in the same order.
									// Each returned file takes the record id and the local paths,
									// then starts a file transfer; its session UUID is stored on
									// the file and also recorded as a pending outgoing transfer in
									// Sending state.
									for (int i=0;i<time.getFileList().size();i++) {
										RecordTimeFile file = time.getFileList().get(i);
										file.setRecordId(time.getRecordId());
										file.setFilePath(recordTime.getFileList().get(i).getFilePath());
										file.setThumbnailPath(recordTime.getFileList().get(i).getThumbnailPath());
										PeerId target = new PeerId("", "");
										// The transfer's recipient is the file's id with the
										// "personal" kind, and the target is an empty peer.
										PeerId to = new PeerId(String.valueOf(file.getId()),"personal");
										File localFile=new File(file.getFilePath());
										UUID uuid = ServiceUtils.sendFileMessage(RecordTimePhotoActivity.this,
												to, target, localFile, false);
										file.setUploadSessionId(uuid);
										file.save(RecordTimePhotoActivity.this);
										PendTransferFile.savePendTransferFileFRecordFile(RecordTimePhotoActivity.this, 
												to, target, file, time.getType().toString(),
												uuid, localFile, MessageSendStatusEnum.Sending.toString(), 
												FileTransferInfo.FileTransferWay.Outgoing);
									}
									// Finishing with RESULT_OK hands control back to the caller
									// while the transfers continue.
									setResult(RESULT_OK);
									finish();
								}else{
									uploading = false;
									Toast.makeText(RecordTimePhotoActivity.this, 
											getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new FailureCallback() {

						@Override
						public void onFailure(Throwable e) {
							uploading = false;
							Toast.makeText(RecordTimePhotoActivity.this, 
									getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
						}
					});
			}
		} catch (Exception e) {
			// An error while building the request also resets the guard.
			uploading = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Skips null entries and files that no longer exist; each remaining entry is rewritten in
	 * place by the single-file overload.
	 */
	private void comPressPhoto() throws Exception{
		for (RecordTimeFile file : recordTime.getFileList()) {
			if (file!=null&&file.getFilePath()!=null) {
				File f = new File(file.getFilePath());
				if (f!=null&&f.exists()) {
					comPressPhoto(file);
				}
			}
		}
	}
	
	/**
	 * When the checkbox is unchecked, the file is compressed at quality 200 and the copy replaces
	 * the upload's name, path and size. When it is checked, quality 50 is used and only the
	 * thumbnail path points to the copy, so the original file is the one uploaded.
	 */
	private void comPressPhoto(RecordTimeFile recordTimeFile) throws Exception{
		boolean isFullByte = true;
		if(!((CheckBox)findViewById(R.id.box)).isChecked()) {
			 isFullByte = true;
		} else {
			isFullByte = false;
		}
		File originalFile = new File(recordTimeFile.getFilePath());
		if (originalFile!=null&&originalFile.exists()) {
			// A random UUID names the output, so every compression writes a new file in the
			// directory that FileUtils gives for record time.
			String path2 = UUID.randomUUID().toString();
			String targetFilePath = FileUtils.creatImRecordTime(path2).getAbsolutePath();
			int bitmapQuality;
			if (isFullByte) {
				bitmapQuality = 200;
			} else {
				bitmapQuality = 50;
			}
			BitmapUtil.compressFileToFile(originalFile, new File(targetFilePath), bitmapQuality);
			File targetFile = new File(targetFilePath);
			// If no output file appears, the entry is left unchanged and the original is uploaded.
			if (targetFile != null && targetFile.exists()) {
				if (isFullByte) {
					recordTimeFile.setFileName(targetFile.getName());
					recordTimeFile.setFilePath(targetFile.getAbsolutePath());
					recordTimeFile.setFileSize(targetFile.length());
				}
				recordTimeFile.setThumbnailPath(targetFile.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Request 101 is the camera capture, whose file is at picUrl; request 2003 is the album
	 * picker, which returns paths under "img_select". Cancelled results are ignored. Case 2003
	 * returns early and skips super unless an exception occurs, while 101 falls through to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				try {
					sendPhoto();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2003:// 图片结果
				try {
					if (data != null&& data.getStringArrayListExtra("img_select") != null) {
						ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
						if (imgList!=null&&imgList.size()!=0) {
							// Empty paths and missing files are skipped, and each existing file is
							// added as a not-yet-uploaded entry; the cap of eight depends on the
							// maxCount given to the picker.
							for (String filePath: imgList) {
								if(!TextUtils.isEmpty(filePath)){
									try {
										File file = new File(filePath);
										if (file.exists()) {
											RecordTimeFile recordTimeFile = new RecordTimeFile();
											recordTimeFile.setFileName(file.getName());
											recordTimeFile.setFileSize(file.length());
											recordTimeFile.setFilePath(file.getAbsolutePath());
											recordTimeFile.setFileUploaded(false);
											if (recordTime.getFileList()==null) {
												ArrayList<RecordTimeFile> list = new ArrayList<RecordTimeFile>();
												recordTime.setFileList(list);
											}
											ArrayList<RecordTimeFile> list = recordTime.getFileList();
											list.add(recordTimeFile);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// The grid is refreshed once, after the whole batch.
							setFileView();
						}
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Adds the camera output to the record if the file exists; if the camera wrote nothing, picUrl
	 * is kept.
	 */
	private void sendPhoto() {
		try {
			if (!TextUtils.isEmpty(picUrl)) {
				try {
					File file = new File(picUrl);
					if (file.exists()) {
						RecordTimeFile recordTimeFile = new RecordTimeFile();
						recordTimeFile.setFileName(file.getName());
						recordTimeFile.setFileSize(file.length());
						recordTimeFile.setFilePath(file.getAbsolutePath());
						recordTimeFile.setFileUploaded(false);
						if (recordTime.getFileList()==null) {
							ArrayList<RecordTimeFile> list = new ArrayList<RecordTimeFile>();
							recordTime.setFileList(list);
						}
						ArrayList<RecordTimeFile> list = recordTime.getFileList();
						list.add(recordTimeFile);
						// Cleared so that restoring state or a repeated result does not add the
						// same photo twice.
						picUrl = null;
						setFileView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initTopView(){
		((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(typeCamera){
			((TextView)findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.record_time_camera));
		}else{
			((TextView)findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.record_time_photo));
		}
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
	}
	
	/**
	 * The file name is the current time to the second in yyyyMMdd_HHmmss form plus ".jpg". picUrl
	 * is set before the camera launches, so both onActivityResult and a recreated activity can
	 * find the output.
	 */
	public void openCamera() {
		try {
			picUrl = null;
			SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String filename = timeStampFormat.format(new Date()) + ".jpg";
			File file = new File(FileUtils.creatImPhotoSendFile(filename).getAbsolutePath());
			Uri fileUri = Uri.fromFile(file);
			if (fileUri == null) {
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			} else {
				picUrl = fileUri.getPath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				this.startActivityForResult(intent,101);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the number of free slots to the picker: 8 minus the files already held, so 3 held
	 * gives a maxCount of 5.
	 */
	private void openAlbum() {
		int count = 8;
		if (recordTime.getFileList() != null) {
			count -= recordTime.getFileList().size();
		}
		Intent intent = new Intent(RecordTimePhotoActivity.this,PhotoSelectActivity.class);
		intent.putExtra("maxCount",count);
		startActivityForResult(intent, 2003);
	}
	
	/**
	 * Grid adapter over the activity's shared mData list, so notifyDataSetChanged after
	 * setFileView is enough to redraw it.
	 */
	public class PhotoListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private int screenWid = 0;
		private BitmapCache bitmapCache;
		private Activity activity;
		private ArrayList<RecordTimeFile> mData;
		public PhotoListAdapter(Activity mActivity,ArrayList<RecordTimeFile> listData){
			this.activity=mActivity;
			this.layoutInflater = LayoutInflater.from(activity);
			this.mData = listData;
			// Screen width is read once here; each cell is (width − 50dp)/4 pixels square. For
			// example, 1080px at density 3 gives (1080 − 150)/4 = 232.
			screenWid = activity.getWindowManager().getDefaultDisplay().getWidth();
			this.bitmapCache = new BitmapCache(activity);
		}
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public RecordTimeFile getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// A fresh view is inflated on every call, so no recycled view carries over an old tag
			// or image.
			View view = layoutInflater.inflate(R.layout.groupmenber_adapter_item, null);
			ImageView imageViewIcon = (ImageView) view.findViewById(R.id.groupmenber_adapter_item_icon);
			TextView textViewName = (TextView) view.findViewById(R.id.groupmenber_adapter_item_name);
			try {
				final RecordTimeFile item = mData.get(position);
				int wid = (screenWid - PxUtil.dip2px(activity, 50)) / 4;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageViewIcon.getLayoutParams();
				lp.width = wid;
				lp.height = wid;
				imageViewIcon.setLayoutParams(lp);
				if(item!=null){
					if(!TextUtils.isEmpty(item.getFilePath())){
						// The tag holds the path that this view should show, and the async
						// callback compares against it before setting the image.
						imageViewIcon.setTag(item.getFilePath());
						bitmapCache.displayBmp(imageViewIcon,item.getFilePath(), 16384, true, callback);
					}else{
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.chat_item_photo_default);
						imageViewIcon.setImageBitmap(bitmap);
					}
				}else{
					if (mData.get(position) == null&&position == mData.size()-1) {
						imageViewIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.syrenia_add));
					}
				}
				textViewName.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
		/**
		 * Image loads may finish off the UI thread, so the bitmap is set through runOnUiThread,
		 * and only when the view's tag still equals the loaded path.
		 */
		private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
			@Override
			public void imageLoad(final View view, final Bitmap bitmap,final String sourcePath) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (view != null && view instanceof ImageView&&bitmap!=null&&!TextUtils.isEmpty(sourcePath)) {
								if (sourcePath.equals(view.getTag())) {
									((ImageView)view).setImageBitmap(bitmap);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
	}
	
}
