/*
 * Composes and publishes a zone post made of text, photos and an optional location. It posts to
 * the personal zone endpoint, or to the group endpoint when a groupId extra is given. Photos
 * picked from the album, taken with the camera or passed in through the picUrl extra collect in
 * listTemp. setFileView mirrors them into fileList, which the grid adapter reads, with a trailing
 * null cell acting as the add button. Pressing send validates the input and sets sending to block
 * repeat taps; photo posts are first compressed on a background thread before commentGxZone sends
 * the JSON request. On success the post gets its server ids, its files are persisted and queued
 * for upload, and it is returned to the caller as the msgContent result.
 */
package com.eltetec.chat.zone.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.zone.GxZoneType;
import com.eltetec.chat.zone.ReplyFaceView;
import com.eltetec.chat.zone.ZoneService;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.functions.recordtime.RecordFileStatuse;
import com.eltetec.res.R;
import com.eltetec.services.location.LocationActivity;
import com.eltetec.services.location.LocationInfo;
import com.eltetec.utils.BitmapCache;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.ImSimpleDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GxZoneAddMessageActivity  extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code for LocationActivity; onActivityResult reads the chosen LocationInfo from the
	 * "loc" extra under this code.
	 */
	public static final int GET_LOC = 2002;
	
	private GroupMemberGridView gridView;
	private EditText user_add_content;

	private ImProgressDialog imProgressDialog;
	private TextView user_location;
	private TextView who_can_see;
	private LinearLayout smile_layout;
	private ImageView image_location ;
	private FrameLayout frameLayout;

	/**
	 * Endpoint handed to ZoneService.createPsnZone; onCreate starts with the personal one and
	 * swaps in the group one when a groupId extra is present.
	 */
	private CmdUrl createPsnOrGroupZone;

	private PhotoListAdapter photoListAdapter ;
	/**
	 * Backing list shared by reference with photoListAdapter: the photos of listTemp in the same
	 * order, plus a trailing null add cell while there are fewer than nine. A grid position
	 * therefore equals the listTemp index for every photo cell.
	 */
	private ArrayList<GxZoneFileManage> fileList;
	private ZoneItemContent msgContent;
	/**
	 * Compared in onResume against sendPhoto and sendCamera to open the album or camera at once;
	 * it stays empty without the extra, so neither matches and a text post is assumed.
	 */
	private String sendType="";
	private String sendPhoto="sendPhoto";
	private String sendCamera="sendCamera";
	
	/**
	 * Lets onResume choose the initial post type and launch a picker only on the first resume;
	 * without it, returning from the album or camera would open the picker again.
	 */
	private boolean firstInto = true;
	/**
	 * Set once the text box is tapped; until then the layout listener leaves smile_layout alone.
	 */
	private boolean faceViewGone;
	/**
	 * Blocks double submission: it is set just before sending and cleared on every failure path so
	 * the user can retry, while success finishes the activity instead.
	 */
	private boolean sending;
	private String groupId;
	private String content;
	
	/**
	 * Message 1000 shows a non-cancelable progress dialog and schedules 1001 after 3300 ms;
	 * message 1001 dismisses that dialog if one exists and finishes the activity.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1000:
					imProgressDialog = new ImProgressDialog(GxZoneAddMessageActivity.this, "请稍候...");
					imProgressDialog.setCancelable(false);
					imProgressDialog.show();
					handler.sendEmptyMessageDelayed(1001, 3300);
					break;
				case 1001:
					if(imProgressDialog != null){
						imProgressDialog.dismiss();
					}
					GxZoneAddMessageActivity.this.finish();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		createPsnOrGroupZone = CmdUrl.createPsnZone;
		
		if(getIntent().hasExtra("sendType")){
			sendType = getIntent().getStringExtra("sendType");
		}
		
		// A groupId switches the endpoint here, and later also adds the groupId parameter and sets
		// the post's toType to GROUP.
		if(getIntent().hasExtra("groupId")){
			groupId = getIntent().getStringExtra("groupId");
			createPsnOrGroupZone = CmdUrl.createGroupZone;
		}
		
		if(getIntent().hasExtra("content")){
			content = getIntent().getStringExtra("content");
		}
		
		//此处增加图片一起分享过来的动态会有图片
		if(getIntent().hasExtra("picUrl")){
			
		}
        // getStringArrayExtra yields null when the extra is absent, so sendPhoto then adds
        // nothing. The field's initializer runs before onCreate, so it does not overwrite this
        // value.
        picUrl = getIntent().getStringArrayExtra("picUrl");
		
		setContentView(R.layout.gx_zone_add_message);
		
		frameLayout = (FrameLayout)findViewById(R.id.root_view);
		// On each layout pass this compares the root view's height with this layout's height. Once
		// the text box has been tapped, a difference above 100 pixels shows smile_layout, and any
		// smaller difference makes it INVISIBLE.
		frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
		    @Override  
		    public void onGlobalLayout() {  
		        final int heightDiff = frameLayout.getRootView().getHeight() - frameLayout.getHeight(); 
		        if(faceViewGone){
		        	if (heightDiff > 100) {
			        	smile_layout.setVisibility(View.VISIBLE); 
		        	}else{
		            	smile_layout.setVisibility(View.INVISIBLE); 
		            }
		        }
		
		    }  
		}); 
	
		
		// initData must run before initView, because initView hands photoListAdapter to the grid.
		initTopView();
		initData();
		initView();
		
	}
	
	@SuppressWarnings("unchecked")
	private void initData(){
		msgContent = new ZoneItemContent();
		fileList  = new ArrayList<GxZoneFileManage>();
		// The lone null is the add-photo cell, so a post without photos still shows one tappable
		// slot.
		fileList.add(null);
		photoListAdapter = new PhotoListAdapter(GxZoneAddMessageActivity.this, fileList);
	}

	private void initView() {
		gridView = (GroupMemberGridView)findViewById(R.id.gx_zone_add_msg_gridView);
		user_add_content = (EditText)findViewById(R.id.user_add_content);
		user_add_content.setOnClickListener(this);
//		判断是否分享
		if(getIntent().hasExtra("content")){
			user_add_content.setText(content);
		}
		user_location = (TextView)findViewById(R.id.user_location);
		image_location = (ImageView)findViewById(R.id.image_location);
		user_location.setOnClickListener(this);
		
		who_can_see = (TextView)findViewById(R.id.who_can_see);
		who_can_see.setOnClickListener(this);
		smile_layout = (LinearLayout)findViewById(R.id.smile_layout);
		findViewById(R.id.et_sendmessage).setVisibility(View.GONE);
		findViewById(R.id.btn_send).setVisibility(View.GONE);

		gridView.setAdapter(photoListAdapter);
        // A long press on a photo cell offers to remove it, and the null add cell is ignored.
        // Returning true consumes the press, so the item click does not fire as well.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (fileList.get(position) != null){
                    removePhoto(position);
                }
                return true;
            }
        });
		// Only the trailing null cell opens the album or camera chooser; taps on photo cells do
		// nothing.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(fileList.get(position) == null){
					//判断是否是最后一位
					if(position == fileList.size()-1){
						selectPhotoOrCamera();
					}
				}
				
			}
		});
		
		initFaceView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(firstInto){
			firstInto = false;
			// sendType is never null here (it defaults to ""), so equals is called directly.
			if(sendType.equals(sendPhoto)){
				msgContent.setZoneType(GxZoneType.TEXT_IMAGE);
				openAlbum();
			}else if(sendType.equals(sendCamera)){
				msgContent.setZoneType(GxZoneType.TEXT_IMAGE);
				openCamera();
			}else{
				msgContent.setZoneType(GxZoneType.TEXT);
				// Shared images go through sendPhoto and make the post TEXT_IMAGE; a plain text
				// post hides the grid instead.
				if(getIntent().hasExtra("picUrl")){
					sendPhoto();
					msgContent.setZoneType(GxZoneType.TEXT_IMAGE);
				}else{
					gridView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void initFaceView(){
		ReplyFaceView replyFaceView = (ReplyFaceView) findViewById(R.id.FaceRelativeLayout);
		replyFaceView.setEditView(user_add_content);
	}
	
	/**
	 * Compresses every photo on a daemon thread, then runs commentGxZone on the UI thread from the
	 * finally block, so the post is sent even if compression throws. Files that were not
	 * compressed keep their original name and path. Nothing happens for an empty listTemp, but
	 * onClick only calls this for TEXT_IMAGE, which requires at least one photo.
	 */
	private void upload(final ZoneItemContent msgContent){
		if(listTemp != null && listTemp.size() != 0){
			Thread t = new Thread(){
		 		public void run() {
		 			  try{
		 				comPressPhoto(listTemp);
		 			  }catch(Exception ex){
				          ex.printStackTrace();
				        }finally{
							if(GxZoneAddMessageActivity.this == null){
								return ;
							}
							GxZoneAddMessageActivity.this.runOnUiThread(new Runnable(){
								public void run(){
									commentGxZone(msgContent);
								}
							});
						}
		 		 };
			};
			t.setDaemon(true);
			t.start();
		}
	}
	
	/**
	 * Builds the request from the post: userId, groupId when set, content ("" if none), the
	 * fileNames array, zoneType, and address, lat and lon when present. It then posts this to
	 * createPsnOrGroupZone.
	 */
	private void commentGxZone(final ZoneItemContent msgContent){
		//完成发布评论
		final JSONObject params  = new JSONObject(); 
		try {
			
			JsonUtil.setString(params,"userId", String.valueOf(application.getContactService().getMyImNumber()));
			if(!TextUtils.isEmpty(groupId)){
				JsonUtil.setString(params,"groupId", groupId);
			}
			
			JsonUtil.setString(params,"content", msgContent.getContentText() == null ? "" :msgContent.getContentText());
			
			JSONArray arr = new JSONArray();
			if(msgContent.getFileList() != null){
				for(GxZoneFileManage file : msgContent.getFileList()){
					// These are the names after compression, because upload ran comPressPhoto
					// first; their order is the order the response's zoneFileIds are matched
					// against.
					arr.put(file.getFileName());
				}
			}
			params.put("fileNames", arr);
			
			JsonUtil.setString(params,"zoneType", msgContent.getZoneType().toString());
			
			if(msgContent.getAddress() != null){
				JsonUtil.setString(params,"address", msgContent.getAddress());
			}
			
			if(msgContent.getLat() != null){
				JsonUtil.setLong(params,"lat", msgContent.getLat());
			}
			
			if(msgContent.getLon() != null){
				JsonUtil.setLong(params,"lon", msgContent.getLon());
			}
			ZoneService.getInstance(this).createPsnZone(this,params, createPsnOrGroupZone, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject ret) {
				try{
					// A false "success" shows a toast and re-enables sending; any exception here,
					// such as a missing key, is caught below and also resets sending.
					if(ret.getBoolean("success")){
						
						JSONObject object = ret.getJSONObject("messages");
						
						// zoneTemp is the same object as msgContent, so the fields set below
						// change the post that was passed in.
						ZoneItemContent zoneTemp = msgContent;
						zoneTemp.setZoneId(object.getLong("zoneId"));
						zoneTemp.setCreateDate(new Date());
						zoneTemp.setCreateUserId(application.getContactService().getMyImNumber());
						if(!TextUtils.isEmpty(groupId)){
							zoneTemp.setToType("GROUP");
						}else{
							zoneTemp.setToType("PSN");
						}
						
						ArrayList<GxZoneFileManage> fileManages = new ArrayList<GxZoneFileManage>();
						
						if(msgContent.getFileList() != null && msgContent.getFileList().size() > 0){
							zoneTemp.setFileNum(msgContent.getFileList().size());
							// File i is paired with zoneFileIds[i]; for example, two files with
							// ids ["11","12"] get ids 11 and 12. Each file gets a fresh upload
							// session id and sending status, is persisted, then is handed to
							// uploadFile. A shorter id array throws, and the catch below resets
							// sending.
							for(int i = 0; i < msgContent.getFileList().size(); i ++){
								GxZoneFileManage file = msgContent.getFileList().get(i);
								file.setZoneId(object.getLong("zoneId"));
								file.setId(Long.valueOf(object.getJSONArray("zoneFileIds").getString(i)));
								file.setThumbnailPath(msgContent.getFileList().get(i).getThumbnailPath());
								file.setUploadSessionId(UUID.randomUUID().toString());
								file.setStatuse(RecordFileStatuse.sending);
								application.getEntityManager().persist(file);
								ZoneService.getInstance(GxZoneAddMessageActivity.this).uploadFile(file);
								fileManages.add(file);
							}
						}

						zoneTemp.setFileList(fileManages);
						
						// The result is the launching Intent itself, now carrying the finished
						// post under msgContent.
						Intent intent = getIntent();
						intent.putExtra("msgContent",zoneTemp);
						setResult(RESULT_OK, intent);
						ToastUtil.showToast(getApplicationContext(), 2, "发表成功");
						finish();
					}else{
						sending = false;
						ToastUtil.showToast(getApplicationContext(), 2, "发表失败请重试");
					}
				}catch(Exception e){
					sending = false;
					e.printStackTrace();
				}
			}
			
		}, new FailureCallback() {
			
			@Override
			public void onFailure(Throwable e) {
				// Network or server failure leaves the form intact and re-enables the send button.
				sending = false;
				ToastUtil.showToast(getApplicationContext(), 2, "未连接到服务器");
			}
		});
	  }catch(Exception ex){
		// An exception while building the parameters also re-enables sending, with no toast.
		sending = false;
	  }
	}
	
	private void initTopView()
	{
		// The title-bar back arrow finishes at once, unlike the back key, which asks for
		// confirmation through exitActivity.
		findViewById(R.id.syrenia_topview_backimg).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		((TextView)findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.gx_zone));
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setText("发送");
		findViewById(R.id.syrenia_topview_btnOk).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.user_location){
			getMyLocation();
		}else if(v.getId() == R.id.user_add_content){
			faceViewGone = true ;
		}else if (v.getId() == R.id.syrenia_topview_btnOk) {
			if(sending){
				return;
			}
			
			// The 500 limit counts the untrimmed text and is checked only when the text is not
			// blank; for example, 501 characters are rejected.
			if(!TextUtils.isEmpty(user_add_content.getText().toString().trim())){
				if(user_add_content.getText().toString().length() > 500){
					ToastUtil.showToast(getApplicationContext(), 2, "文字超过500个");
					return;
				}
			}
			// A post needs nonblank text or at least one photo.
			if(TextUtils.isEmpty(user_add_content.getText().toString().trim()) && listTemp.size() <=0){
				ToastUtil.showToast(getApplicationContext(), 2, "请输入内容");	
			}else{
				try{
					// Blank text leaves contentText unset, so commentGxZone sends "".
					if(!TextUtils.isEmpty(user_add_content.getText().toString().trim())){
						msgContent.setContentText(user_add_content.getText().toString());
					}
					
					// The type is derived again from listTemp, overriding onResume's choice; for
					// example, a post started from the album whose photos were all removed is sent
					// as TEXT.
					if(listTemp.size() > 0){
						msgContent.setZoneType(GxZoneType.TEXT_IMAGE);
					}else{
						msgContent.setZoneType(GxZoneType.TEXT);
					}
					
					// listTemp itself becomes the post's file list, so compression later updates
					// the same objects.
					if(listTemp != null && listTemp.size() > 0){
						msgContent.setFileList(listTemp);
					}
					
					sending = true;
					// Text posts skip compression and are sent straight away.
					if(msgContent.getZoneType().equals(GxZoneType.TEXT)){
						commentGxZone(msgContent);
					}else{
						upload(msgContent);
					}
				}catch(Exception e){
					sending = false;
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			switch (requestCode) {
				// Camera result: sendPhoto reads picUrl, which openCamera pointed at the capture
				// file, and adds the path only if a file exists there.
				case 101:
					try {
						sendPhoto();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				case GET_LOC:
					try {
						// A null data Intent throws here and ends in the catch, leaving the
						// location unchanged.
						if(data.hasExtra("loc")){
							LocationInfo info = (LocationInfo) data.getSerializableExtra("loc");
							// The long cast drops the fractional part; for example, a latitude of
							// 39.9 is stored as 39.
							msgContent.setLat((long)info.getLatitude());
							msgContent.setLon((long)info.getLongitude());
							// Only the text before the first comma is kept; for example, "Street
							// 1,City" becomes "Street 1".
							msgContent.setAddress(info.getAddress().split("[,]")[0]);;
							user_location.setText(info.getAddress().split("[,]")[0]);;
							image_location.setBackgroundResource(R.drawable.drawble_mark_sngle);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				// Album result: each returned path that exists as a file is appended to listTemp,
				// and the grid is rebuilt.
				case 2003:
					try {
						if(data != null  ){
							if(data.getStringArrayListExtra("img_select") != null)  {
								ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
						 		if(imgList != null && imgList.size() != 0){
					 				// list is listTemp itself, so the photos accumulate across
					 				// picks.
					 				ArrayList<GxZoneFileManage> list =  listTemp;
					 				for(String filePath : imgList){
					 					if(!TextUtils.isEmpty(filePath)){
					 						try {
					 							File file = new File(filePath);
					 							if(file.exists()){
						 							GxZoneFileManage recordTimeFile = new GxZoneFileManage();
						 							recordTimeFile.setFileName(file.getName());
						 							recordTimeFile.setFileSize(file.length());
						 							recordTimeFile.setFilePath(file.getAbsolutePath());
						 							recordTimeFile.setFileUploaded(false);
						 							list.add(recordTimeFile);
					 							}
					 						} catch (Exception e) {
					 							e.printStackTrace();
					 						}
					 					}
					 				}
					 				setFileView(list);
						 		}
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
			default:
				break;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    private  String[] picUrl = null;
    /**
     * Turns every existing path in picUrl into a photo entry in listTemp and refreshes the grid.
     * picUrl is then cleared, so a later call adds nothing until openCamera or the intent fills it
     * again.
     */
    private  void sendPhoto(){
		try {
			if(picUrl != null && picUrl.length > 0){
	 			try {
	 				ArrayList<GxZoneFileManage> list =  listTemp;
	 				String path = "";
	 				GxZoneFileManage recordTimeFile;
					for (int i = 0; i < picUrl.length; i++) {
						path = picUrl[i];
		 				File file = new File(path);
		 				if(file.exists()){
		 					recordTimeFile = new GxZoneFileManage();
							recordTimeFile.setFileName(file.getName());
							recordTimeFile.setFileSize(file.length());
							recordTimeFile.setFilePath(file.getAbsolutePath());
							recordTimeFile.setFileUploaded(false);
							list.add(recordTimeFile);
		 				}
					}
	 				picUrl = null ;
	 				setFileView(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Rebuilds fileList from the given list; for example, 3 photos give 4 cells with the add
	  * cell, 9 photos give 9 cells and no add cell, and an empty list leaves only the add cell.
	  */
	 private void setFileView(ArrayList<GxZoneFileManage> list){

			if(list != null && list.size() > 0){
				fileList.clear();
				fileList.addAll(list);
				if(list.size() <9){
					fileList.add(null);	
				}
                // The adapter holds fileList itself, so notifying is enough to redraw.
                photoListAdapter.notifyDataSetChanged();
			}else{
				fileList.clear();
				fileList.add(null);
				photoListAdapter.notifyDataSetChanged();
			}
	 }


    /**
     * Compresses each entry that has a path to an existing file; null entries and missing files
     * are skipped.
     */
    private void comPressPhoto(final ArrayList<GxZoneFileManage> list) throws Exception{
        for(GxZoneFileManage timeFile : list){
            if(timeFile != null 
                    && timeFile.getFilePath() != null
                    && new File(timeFile.getFilePath()).exists()){
            	comPressPhoto(timeFile);
            }
        }
    }
    
    /**
     * Writes a compressed copy, via BitmapUtil with size 200, into a new zone file named by a
     * random UUID. It then points the entry's name, path, size and thumbnail at the copy. If the
     * copy was not created, the entry keeps the original file.
     */
    private void comPressPhoto(GxZoneFileManage gxZoneFile) throws Exception{
   	 	File fromFile = new File(gxZoneFile.getFilePath());
        if (fromFile != null && fromFile.exists()) {
            String targetFilePath = application.getFileService().creatZoneFile(UUID.randomUUID().toString()).getAbsolutePath();
            int size = 200;

            BitmapUtil.compressFileToFile(fromFile, new File(targetFilePath), size);
            File targetFile = new File(targetFilePath);
            if (targetFile != null && targetFile.exists()) {
            	gxZoneFile.setFileName(targetFile.getName());
            	gxZoneFile.setFilePath(targetFile.getAbsolutePath());
            	gxZoneFile.setFileSize(targetFile.length());
            	gxZoneFile.setThumbnailPath(targetFile.getAbsolutePath());
            }
        }
   }

	// 获取动态地址
	private void getMyLocation() {
		Intent intentL = new Intent(this, LocationActivity.class);
		this.startActivityForResult(intentL, GET_LOC);
	}

    /**
     * Capture target is a .jpg named from a yyyyMMdd_HHmmss timestamp. Its path goes into picUrl,
     * replacing any unconsumed paths, and sendPhoto reads it when request 101 returns.
     */
    public void openCamera() {
		try {
			picUrl = new String[1];
			File out = new File(application.getFileService().creatImPhotoSendFile(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".jpg").getAbsolutePath());
			Uri uri = Uri.fromFile(out);
			if (uri == null) {
				ToastUtil.showToast(this, "操作失败");
			} else {
				picUrl[0] = uri.getPath();
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(cameraIntent, 101);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void openAlbum() {
    	// Asks the picker only for the remaining slots out of nine; for example, with 3 photos
    	// already chosen, maxCount is 6.
    	int count = 9;
    	if(listTemp !=null){
    		count -= listTemp.size();
    	}
    	Intent intent = new Intent(this, PhotoSelectActivity.class);
        // 最大可选择图片数量
        intent.putExtra("maxCount", count);
        startActivityForResult(intent, 2003);
        
    }
    
    
    public void removePhoto(final int position) {
		// The position indexes listTemp directly, which matches the grid because fileList mirrors
		// listTemp in order. The guard skips out-of-range positions and entries without a path.
		if(listTemp !=null && listTemp.size() > position && !TextUtils.isEmpty( listTemp.get(position).getFilePath())){
    		final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
    		dialogView.setCanceledOnTouchOutside(true);
    		dialogView.setTitle("提示");
    		dialogView.getTextTitle().setText("是否删除该相片?");
    		dialogView.setCancelable(false);
    		dialogView.showD();
    		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if(dialogView !=null && dialogView.isShowing()){
    					dialogView.dismiss();
    				}
    				//移除该照片
    				listTemp.remove(position);
    				// Removing the photo and rebuilding the grid also brings back the add cell
    				// once there are fewer than nine photos.
    				setFileView(listTemp);
    				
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
     * Offers album or camera; both results come back through onActivityResult and append to
     * listTemp.
     */
    public void selectPhotoOrCamera(){
    	ImSimpleDialog dialog = new ImSimpleDialog(this, "请选择");
		dialog.createItems(getDefaultTextShareItems2Zone()).showD();
    }
    
    private List<ImSimpleDialog.Item> getDefaultTextShareItems2Zone(){
		List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
		items.add(new ImSimpleDialog.Item("选择图片", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbum();
			}
		}));
		 
		items.add(new ImSimpleDialog.Item("拍照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
			}
		}));
		return items;
	}
    
    /**
     * Master list of chosen photos; it drives validation, the post type, the album's remaining
     * count and removal.
     */
    private ArrayList<GxZoneFileManage> listTemp = new ArrayList<GxZoneFileManage>();
    
    
    public class PhotoListAdapter extends BaseAdapter{
		
		private Activity activity;
		private int screenWid = 0; 
		private LayoutInflater layoutInflater;
		private ArrayList<GxZoneFileManage> mData;
		public PhotoListAdapter(Activity activity ,ArrayList<GxZoneFileManage> mData){
			this.activity = activity;
			layoutInflater = LayoutInflater.from(activity);
			this.mData = mData;
			screenWid = activity.getWindowManager().getDefaultDisplay().getWidth();  
			 bitmapCache = new BitmapCache(activity);
		}
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public GxZoneFileManage getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private BitmapCache bitmapCache;
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// A fresh view is inflated on every call instead of reusing convertView.
			View view = layoutInflater.inflate(R.layout.groupmenber_adapter_item, null);
	        ImageView imageViewIcon = (ImageView)view.findViewById(R.id.groupmenber_adapter_item_icon);
	        TextView textViewName = (TextView)view.findViewById(R.id.groupmenber_adapter_item_name);
	        
	        try{
	        	GxZoneFileManage item  = mData.get(position);
	        	if(item!= null){
	        		if (!TextUtils.isEmpty(item.getFilePath())) {
	 					 // The tag records which path this view should show; callback1 checks it
	 					 // before setting a bitmap.
	 					 imageViewIcon.setTag(item.getFilePath());
	 					// The path goes to bitmapCache with a 128*128 size, and the bitmap is set
	 					// later through callback1.
	 					bitmapCache.displayBmp(imageViewIcon, item.getFilePath(),128* 128, true,callback1);
	 				} else {
	 					// A photo entry without a path shows the default picture.
	 					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_item_photo_default);
	 					imageViewIcon.setImageBitmap(bitmap);
	 				}
	 				} else {
	 				//显示添加按钮
	 				if(mData.get(position) == null && position == mData.size() -1){
	 					Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),  R.drawable.icon_addpic_unfocused);
						imageViewIcon.setImageBitmap(bitmap);
	 				}
         			 
				}
				textViewName.setVisibility(View.GONE);;
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	         	
	 			
			return view;
		}
		/**
		 * Moves to the UI thread and sets the bitmap only if the view's tag still equals
		 * sourcePath, so a bitmap delivered for another path is dropped.
		 */
		BitmapCache.ImageCallback callback1 = new BitmapCache.ImageCallback() {

			@Override
			public void imageLoad(final View view, final Bitmap bitmap, final String sourcePath) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (view != null && view instanceof ImageView && bitmap != null && !TextUtils.isEmpty(sourcePath)) {
								String viewTag = (String) view.getTag();
								if (sourcePath.equals(viewTag)) {
									((ImageView) view).setImageBitmap(bitmap);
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

    /**
	 * 对话框界面重新对手机键盘进行了把控 
	 * 1.当编辑框是空的且没有图片时直接退出  否则弹出对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through exitActivity, so the draft is never dropped
		// without the check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void exitActivity() {
		// With blank text and no photos the activity closes at once; otherwise a dialog asks
		// before discarding the draft.
		if(TextUtils.isEmpty(user_add_content.getText().toString().trim()) && listTemp.size() <=0){
			finish();
		}else{
			final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
			dialogView.setCanceledOnTouchOutside(true);
			dialogView.setTitle("提示");
			dialogView.getTextTitle().setText("是否放弃编辑?");
			dialogView.setCancelable(false);
			dialogView.showD();
			dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogView.dismiss();
					finish();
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

    

}
