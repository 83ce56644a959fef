/*
 * Shows a list of reminder records (those whose remind flag is set) and lets the user add, edit,
 * delete and share them. load builds a DbSynchronizeHandler that supplies pages either from the
 * server (CmdUrl.findReminds) or from the local database, and appends the parsed records to mData.
 * mData is the same list the inner adapter renders. Before a record is shown or opened, setLocal
 * copies locally stored file paths and session ids onto it. Screens started with request code
 * 1001, and the refreshListener callback, both end in search, which clears mData and loads it
 * again online or offline depending on the IM connection.
 */
package com.eltetec.functions.recordtime;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.share.ShareBuilder;
import com.eltetec.utils.share.ShareService;
import com.eltetec.utils.share.ShareType;
import com.eltetec.widgets.CollapsibleTextView;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordTimeMemoActivity extends BaseActivity {
	private LinearLayout filesLin;
	private ListView mListView;
	/**
	 * Created in load and handed to RecordTimeAdapter as its data list, so clearing it in search
	 * or adding to it in synchronizeObject changes exactly what the rows render.
	 */
	private ArrayList<RecordTime> mData;
	private RecordTimeAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordtime);
		initTopView();
		initView();

		// Must run after initView, because load binds the adapter to mListView, which initView
		// looks up.
		load();
	}

	private void initView() {
		filesLin = (LinearLayout) this.findViewById(R.id.btnbar);
		filesLin.setVisibility(View.GONE);
		findViewById(R.id.syrenia_search_box_img).setVisibility(View.GONE);
        mListView=(ListView)this.findViewById(R.id.listView);
		EditText txtSearch = (EditText) this.findViewById(R.id.syrenia_search_box_input);
		txtSearch.setVisibility(View.GONE);
       // Row taps on the main list are routed here to setRemindAndShare, not to the adapter's own
       // onItemClick.
       mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        	setRemindAndShare(position);
        }});
   
	}

	/**
	 * Fills in local file state for the tapped record, then hands TEXT records to
	 * RecordTimeService with refreshListener so the service can trigger a reload; other types do
	 * nothing here. Any exception is printed and swallowed.
	 */
	private void setRemindAndShare(int position){
		if(mData!=null&&mData.size()>=position){
 			try {
 				RecordTime recordTime=mData.get(position);
 				setLocal(recordTime);
 				Intent intent=null;
				switch (recordTime.getType()) {
					case TEXT:
						new RecordTimeService(this, this).setListViewItemClick(recordTime, refreshListener);
						break;
						default:
							break;
				}
				
				if(intent!=null){
					startActivityForResult(intent, 1001);
				}
				} catch (Exception e) {
			       e.printStackTrace();
				}
             }
		
	}
    
	/**
	 * Wires paging: the adapter runs CmdUrl.findReminds or calls getLocalData, and feeds each
	 * resulting JSON array to synchronizeObject, which turns it into RecordTime entries in mData.
	 */
	private void load() {
		DbSynchronizeHandler book = new DbSynchronizeHandler() {
			// 从服务端返回的数据
			public void synchronizeObject(JSONArray array) {
				try {
					ArrayList<RecordTime> temp=new ArrayList<RecordTime>();
					// Only entries that parse to a non-null record with getRemind true are kept,
					// each with local file data merged in; for example, a page of 5 with 2
					// non-reminders adds 3 rows.
					for (int i = 0; i < array.length(); i++) {
						RecordTime mLog = JsonUtil.getItemRecord(array.getJSONObject(i));
						if(mLog!=null&&mLog.getRemind()){
							temp.add(mLog);
							setLocal(mLog);
						}
					}
					
					// A single-element array carrying an "addItem" key is treated as a newly added
					// record and put at the top; any other array is a page and goes at the end. If
					// parsing throws partway, temp is dropped and mData is left unchanged.
					if(array.length()==1&&((JSONObject)array.get(0)).has("addItem")){
						mData.addAll(0, temp);
					}else{
						mData.addAll(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// 获取本地的数据
			public JSONArray getLocalData(Activity activity, JSONObject obj, int page, int pageSize) {
				String hql=null;
				Object[] whereValue=null;
				// Search mode: the query text is wrapped for a substring LIKE match, so "abc"
				// becomes "%abc%", and the match is also restricted to REMIND = 1.
				if (obj != null && obj.has("query")) {// 是否在搜索
					hql="CONTENT like ? AND REMIND =? ";
					try {
						whereValue=new Object[]{"%"+obj.getString("query")+"%",1};
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Without a query, only rows whose REMIND column equals 1 are selected.
					hql=QueryWhereUtil.toWhereClause("REMIND");
					whereValue=new Object[]{1};
				}
				// page and pageSize are passed through unchanged to the service's query.
				return  RecordTimeService.getInstance(RecordTimeMemoActivity.this).getRecordJsonArr(hql,whereValue,page,pageSize);
			}
		};
		mData = new ArrayList<RecordTime>();
		m_adapter = new RecordTimeAdapter(this,mData, mListView, book, CmdUrl.findReminds, new JSONObject());
		m_adapter.setWork(false);// 本地搜索
		mListView.setAdapter(m_adapter);
		// The adapter also receives the list's scroll events.
		mListView.setOnScrollListener(m_adapter);

		// 如果不在线 重新搜索
		if (!application.getImService().isConnected()) {
			m_adapter.searchOffLine("");
		}
	
	}
 
  /**
   * Mutates the record in place: for each attached file, the stored RecordTimeFile with the same
   * id supplies path, status, upload and download session ids and thumbnail path. Files with no
   * stored row, or a null file list, are left as they are. Entity-manager errors propagate to the
   * caller.
   */
  private void setLocal(RecordTime recordTime)throws Exception {
	     if(recordTime.getFileList()!=null){
				for (RecordTimeFile file : recordTime.getFileList()) {
					RecordTimeFile locFile=application.getEntityManager().get(RecordTimeFile.class,file.getId());
					if(locFile!=null){
						file.setFilePath(locFile.getFilePath());
						file.setStatuse(locFile.getStatuse());
						file.setUploadSessionId(locFile.getUploadSessionId());
						file.setDownLoadSessionId(locFile.getDownLoadSessionId());
						file.setThumbnailPath(locFile.getThumbnailPath());
					}
				}
			}
	
  }

	/**
	 * The back image and the hardware back key both finish with RESULT_OK. The top-right button
	 * opens RecordTimeRemindActivity with request 1001, so an OK result from it reloads the list
	 * in onActivityResult.
	 */
	private void initTopView() {
		// 返回键
		ImageView topBackImgBtn = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		topBackImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecordTimeMemoActivity.this.setResult(Activity.RESULT_OK);
				RecordTimeMemoActivity.this.finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.syrenia_topview_title);
		tv_title.setText(getResources().getString(R.string.memo));
		TextView tv_ok = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		tv_ok.setText("新增");
		
		tv_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {// 添加
				Intent intent=new Intent(RecordTimeMemoActivity.this, RecordTimeRemindActivity.class);
 			    startActivityForResult(intent, 1001);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true so the default back handling is not run after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Given to RecordTimeService when opening a TEXT record and when deleting, so those operations
	 * can reload the list through search.
	 */
	private PriorityListener refreshListener = new PriorityListener() {
		@Override
		public void refreshPriorityUI() {
			search();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1001 is used both by the add button and by the adapter's file/voice edit screen,
		// because the adapter starts activities on this activity; only RESULT_OK responses trigger
		// a reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				 try {
					search();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    /**
     * Clears mData first, so the reload replaces the rows instead of appending to them. Then it
     * reloads with an empty query, from the local database when the IM service is disconnected and
     * from the server otherwise.
     */
    public void search(){
    	mData.clear();
    	String query="";
      if(!application.getImService().isConnected()){
    	  m_adapter.searchOffLine(query);
      }else{
    	  m_adapter.searchOnLine(query);
      }
    	
    }
   

	/**
	 * Renders mData through LazyLoadImAdapter's paging. Each row has two layouts: a photo layout
	 * for IMAGE records and a default layout for every other type. The row's own click handling
	 * lives in onItemClick and the photo grid listeners.
	 */
	class RecordTimeAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener{
		private Activity activity;
		private ArrayList<RecordTime> data;
		
		public RecordTimeAdapter(Activity activity, ArrayList<RecordTime> data,
				ListView mClientListView, DbSynchronizeHandler book,
				CmdUrl command, JSONObject params) {
			super(activity, mClientListView, book, command, params);
			this.activity=activity;
			this.data=data;
		}
		
		@Override
		protected View createItemView(View convertView, int position,
				ViewGroup parent) {
			// Views are inflated only for a new row; a recycled row keeps its ViewH tag and its
			// earlier visibility, which is why both branches of updateItemView set both
			// defaultView and photoView.
			if (convertView == null) {
				ViewH viewHold = new ViewH();
				convertView = activity.getLayoutInflater().inflate(R.layout.record_time_adapter, parent,false);

				viewHold.date = (TextView) convertView.findViewById(R.id.date);
				viewHold.photoDate = (TextView) convertView.findViewById(R.id.photo_time);
				viewHold.photo_remind_time_desc = (TextView) convertView.findViewById(R.id.photo_remind_time_desc);
			
				viewHold.img = (ImageView) convertView.findViewById(R.id.img);
				viewHold.title = (CollapsibleTextView) convertView.findViewById(R.id.title);
				viewHold.content = (TextView) convertView.findViewById(R.id.content);
				viewHold.remind_time_desc = (TextView) convertView.findViewById(R.id.remind_time_desc);
				viewHold.line =convertView.findViewById(R.id.foot_line);
				viewHold.defaultView = (LinearLayout) convertView.findViewById(R.id.default_rootview);
				viewHold.photoView = (LinearLayout) convertView.findViewById(R.id.photo_rootview);
				viewHold.gridView = (GroupMemberGridView) convertView.findViewById(R.id.gridview);
				viewHold.photoTitle = (TextView) convertView.findViewById(R.id.photo_title);
				convertView.setTag(viewHold);
			}
			return convertView;
		}

		/**
		 * Returns without touching the view when position is outside data, for example a bind that
		 * arrives while search has just cleared the list.
		 */
		protected void updateItemView(int position, JSONObject obj, View view) {
			if (data == null || data.size() <= position || data.size()==0)
				return;
			final RecordTime recordTime = data.get(position);
			try  {
				ViewH viewHold=(ViewH)view.getTag();
				
				String contentR="";
				String titleR="";
				
				if(TextUtils.isEmpty(recordTime.getContent())){
					titleR="无标题";
				}else{
					titleR=recordTime.getContent();
				}
				// 判断是否存文件
				
				if(recordTime.getType()==RecordTimeType.IMAGE){
					  setLocal(recordTime);
			        	viewHold.defaultView.setVisibility(View.GONE);
						viewHold.photoView.setVisibility(View.VISIBLE);
						viewHold.photoTitle.setText(titleR);
						viewHold.photoDate.setText(DateUtil.dateToString(recordTime.getCreateDate(), "HH:mm"));
						viewHold.photo_remind_time_desc.setVisibility(View.VISIBLE);
						// The leading spaces separate the text from the bell icon set on its left;
						// a remind time of 5 March 09:30 shows as "  3/05 9:30".
						viewHold.photo_remind_time_desc.setText(DateUtil.dateToString(recordTime.getRemindTime(), "  M/dd H:mm"));
						Drawable left = getResources().getDrawable(R.drawable.bell_min);
						viewHold.photo_remind_time_desc.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
						// A new grid adapter is created on every bind, so a recycled row always
						// shows the current record's files.
						viewHold.gridView.setAdapter(new NoScrollGridAdapter(activity,recordTime.getFileList()));
					    // 查看详情
						viewHold.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								try {
									// The whole record, not a list of URLs, goes under
									// "image_urls", together with the tapped cell index, so the
									// pager can pick its starting image.
									Intent intent = new Intent(activity,ImagePagerActivity.class);
									intent.putExtra("image_urls", recordTime);
									intent.putExtra("image_index",position);
									activity.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						
						// A long press compresses the file at that cell into a new randomly named
						// .jpg at quality 100 and shares its path. Returning true consumes the
						// press, so no click follows. A missing path or file does nothing.
						viewHold.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

							@Override
							public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
								
								try {
										if(recordTime!=null&&recordTime.getFileList()!=null){
											RecordTimeFile file= recordTime.getFileList().get(position);
											if(file!=null&&!TextUtils.isEmpty(file.getFilePath())){
												File originalFile = new File(file.getFilePath());
												if (originalFile != null&&originalFile.exists()) { 
														File thumbnailFile=application.getFileService().creatImRecordTime(UUID.randomUUID().toString()+".jpg");
														BitmapUtil.compressFileToFile(originalFile,thumbnailFile,100);
														if(thumbnailFile!=null&&thumbnailFile.exists()){
															ShareService.newShareService(activity).shareChatImg(thumbnailFile.getAbsolutePath());
														}
												}
											}
										}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return true;
							}
						
						});
						
					// Tapping the photo area uses only the first attached file: it copies it into
					// a new .jpg and opens the moreShare menu for that copy. If the file is
					// missing, it returns early.
					viewHold.photoView.setOnClickListener(new View.OnClickListener() {
				    	
				    	 @Override
				    	 public void onClick(View v) {
				    		 try {
				    			 new RecordTimeService(activity).setLocal(recordTime);
				    	    	if(recordTime!=null&&recordTime.getFileList()!=null){
									RecordTimeFile file= recordTime.getFileList().get(0);
									if(file!=null&&!TextUtils.isEmpty(file.getFilePath())){
										File originalFile = new File(file.getFilePath());
										if (originalFile == null || !originalFile.exists()) {return;}
										EltetecApplication application=(EltetecApplication)activity.getApplication();
										File thumbnailFile=application.getFileService().creatImRecordTime(UUID.randomUUID().toString()+".jpg");
										BitmapUtil.compressFileToFile(originalFile,thumbnailFile,100);
										if(thumbnailFile!=null&&thumbnailFile.exists()){
											 moreShare(recordTime,thumbnailFile.getAbsolutePath());
										}
				    	    	    }
				    	        }
				    		 } catch (Exception e) {
							}
				    	 }
				    });
			  }else{
					viewHold.defaultView.setVisibility(View.VISIBLE);
					viewHold.photoView.setVisibility(View.GONE);
					// Non-image rows pick an icon and a subtitle by type; the title stays the
					// content or the placeholder unless a case below replaces it.
					switch (recordTime.getType()) {
						case TEXT:
							viewHold.img.setImageResource(R.drawable.memo_remind);
							contentR=DateUtil.dateToString(recordTime.getCreateDate(),"HH:mm");
							break;
						case VOICE:///语音内容
							if(TextUtils.isEmpty(recordTime.getContent())){
								titleR=getResources().getString(R.string.file_voice);
							}
							viewHold.img.setImageResource(R.drawable.voice);
							// Needs at least one attached file. A record created at 14:05 with a
							// 12-second voice file shows "14:05 (12秒)".
							contentR=DateUtil.dateToString(recordTime.getCreateDate(),"HH:mm")+" ("+ recordTime.getFileList().get(0).getVoiceLength()+"秒)";
							break;
						case FILE:
							viewHold.img.setImageResource(R.drawable.expand_chat_ways_file);
							contentR=DateUtil.dateToString(recordTime.getCreateDate(),"HH:mm");
							// A file record with no text content is titled with the first file's
							// name.
							if(TextUtils.isEmpty(recordTime.getContent())	&& recordTime.getFileList() != null && recordTime.getFileList().size() > 0 ){
								titleR=recordTime.getFileList().get(0).getFileName();
							}
							break;
						// Other types get only the default icon; contentR stays empty, so the
						// subtitle is blank.
						default:
							viewHold.img.setImageResource(R.drawable.chat_item_photo_default);
							break;
					}
					viewHold.title.setContentText(activity, titleR,16);
					viewHold.content.setText(contentR);
					viewHold.remind_time_desc.setVisibility(View.VISIBLE);
					viewHold.remind_time_desc.setText(DateUtil.dateToString(recordTime.getRemindTime(), "  M/dd H:mm"));
					Drawable left = getResources().getDrawable(R.drawable.bell_min);
					viewHold.remind_time_desc.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
			  }
				
				// The date header appears on the first row and wherever the calendar day (year
				// included) differs from the previous row. Rows dated 1 May, 1 May, 2 May show
				// headers on rows 0 and 2. Only adjacent rows are compared.
				String currentTime=DateUtil.dateToString(recordTime.getCreateDate(), "yyyy-MM-dd");
				if(position==0){
					viewHold.date.setVisibility(View.VISIBLE);
					viewHold.date.setText(DateUtil.dateToString(recordTime.getCreateDate(), "M月d日"));
				}else if(position>0&&position<data.size()){
					String lastTime=DateUtil.dateToString(data.get(position-1).getCreateDate(), "yyyy-MM-dd");
					if(currentTime.equals(lastTime)){
						viewHold.date.setVisibility(View.GONE);
					}else{
						viewHold.date.setVisibility(View.VISIBLE);
						viewHold.date.setText(DateUtil.dateToString(recordTime.getCreateDate(), "M月d日"));
					}
					
					if(position==data.size()-1){
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		/**
		 * Returns with a toast if the copied image is gone. Otherwise it builds six actions: the
		 * two img_2_gx_* shares, which take the path in an array; delete; and three shares
		 * (img_2_wx_friends, img_2_wx, img_2_qq), which take the path alone.
		 */
		private void moreShare(final RecordTime recordTime,final String filePath){
			final List<ImageTextBaseDialog.Item> list=new ArrayList<ImageTextBaseDialog.Item>();
			
			if(TextUtils.isEmpty(filePath)||!new File(filePath).exists()){
				ToastUtil.showToast(activity, 2 ,"源文件不存在");
				return;
			}
			list.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.send_my_friend), R.drawable.share2friends, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareBuilder.share(ShareType.img_2_gx_chat, activity,new String []{filePath});
				}
			}));
			//获信圈
			list.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_gxzone), R.drawable.share2zone, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareBuilder.share(ShareType.img_2_gx_zone, activity,new String []{filePath});
				}
			}));
			//删除
	        list.add(new ImageTextBaseDialog.Item(activity.getString(R.string.delete), R.drawable.memo_delete, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deleting passes refreshListener so the service can reload the list through
				// search afterwards.
				RecordTimeService.getInstance(activity, activity).delRecordTime(recordTime, refreshListener);
			}}));
	  
		 //微信
			list.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_wx_friends), R.drawable.share2weixinfriends, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareBuilder.share(ShareType.img_2_wx_friends, activity,filePath);
				}
			}));
			
			//微信
			list.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_wx), R.drawable.share2weixin, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareBuilder.share(ShareType.img_2_wx, activity,filePath);
				}
			}));
			//qq
			list.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_qq), R.drawable.share2qq, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareBuilder.share(ShareType.img_2_qq, activity,filePath);
				}
			}));
			new ImageTextBaseDialog(activity,3).createItems(list).showN();
			}
	   
		/**
		 * TEXT and IMAGE records open the inline title editor. FILE and VOICE records open
		 * RecordTimeFileUpdateActivity with the serialized record under "RecordTime", started for
		 * result 1001 on the hosting activity so an OK result reloads the list.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if(data!=null&&data.size()>=position){
	 			try {
	 				RecordTime recordTime=data.get(position);
	 				setLocal(recordTime);
					Intent intent=null;
					switch (recordTime.getType()) {
						case TEXT:
						case IMAGE:
							showUpdateTitle(recordTime);
							break;
						case FILE:
						case VOICE:
							intent=new Intent(activity, RecordTimeFileUpdateActivity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("RecordTime", recordTime);
							intent.putExtras(bundle);
							break;
							default:
								break;
					}
					
					if(intent!=null){
						activity.startActivityForResult(intent, 1001);
					}
					} catch (Exception e) {
				       e.printStackTrace();
					}
             }
		}
		
		 /**
		  * Cached as each row view's tag; holds the views of both layouts, because one recycled
		  * row can show either an image record or another type.
		  */
		 class ViewH {
				CollapsibleTextView title;
				TextView content;
				
				TextView date;
				
				TextView photoDate;
				TextView photo_remind_time_desc;
				
				ImageView img;
				TextView remind_time_desc;
				View line;
				LinearLayout defaultView;
				
		     	LinearLayout photoView;
		     	
		     	GroupMemberGridView gridView;
		     	TextView photoTitle;
			
			}
		 
		 /**
		  * Pre-fills the editor with the current content and places the cursor at its end. On
		  * confirm, the dialog always closes, and updateTitle runs only if the text is non-empty
		  * and differs from the original: unchanged "abc" or an empty field sends nothing.
		  */
		 private void showUpdateTitle(final RecordTime recordTime) {
				// 修改内容对话框
				final String fTitle=TextUtils.isEmpty(recordTime.getContent())?"":recordTime.getContent();
				final EditInputDialog dialogView = new EditInputDialog(activity, R.style.Transparent);
				dialogView.setCanceledOnTouchOutside(true);
				dialogView.setTitle("修改内容");
				if(!TextUtils.isEmpty(recordTime.getContent())){
					dialogView.getEditCount().setText(recordTime.getContent());
					dialogView.getEditCount().setSelection(recordTime.getContent().length());
				}
				dialogView.showD();
				// 确定按钮
				dialogView.getBtnSure().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
								if (!TextUtils.isEmpty(dialogView.getEditCount().getText().toString()) && !dialogView.getEditCount().getText().toString().equals(fTitle)) {
									updateTitle(recordTime.getRecordId(),dialogView.getEditCount().getText().toString(),recordTime);
								}
							}
						});
			}
		 
		 /**
		  * Sends the id and the new content as strings to CmdUrl.updateFreeTips. Only a reply with
		  * success true updates the in-memory record, the local RecordTime row with the matching
		  * RECORD_ID, and the visible rows. A false reply or a failed call shows a toast and
		  * changes nothing locally; a reply without "success" throws inside the try and is only
		  * printed.
		  */
		 private void updateTitle(final Long id,final String title,final RecordTime recordTime){
				JSONObject parms = new JSONObject();
				JsonUtil.setString(parms, "id", String.valueOf(id));
				JsonUtil.setString(parms, "content", title);

				Invoke invoke = new Invoke(activity);
				// 调用更新操作
				invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.updateFreeTips,
						parms, new SuccessCallback<JSONObject>() {
							@Override
							public void onResult(JSONObject ret) {//数据返回
								try {
									boolean success = ret.getBoolean("success");
									if (success) {
										Toast.makeText(RecordTimeMemoActivity.this,getResources().getString(R.string.title_update_success), Toast.LENGTH_SHORT).show();
										recordTime.setContent(title);
										//本地更新数据库
										ContentValues values = new ContentValues();
										values.put("CONTENT", title);
										application.getEntityManager().update(RecordTime.class,values,QueryWhereUtil.toWhereClause("RECORD_ID"),new Object[]{recordTime.getRecordId()});
							        	notifyDataSetChanged();
									} else {
										Toast.makeText(activity, getResources().getString(R.string.title_update_fail), Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
							  		e.printStackTrace();
								}
							}
						}, new FailureCallback() {
							@Override
							public void onFailure(Throwable t) {
								Toast.makeText(activity,
										getResources().getString(R.string.title_update_fail),
										Toast.LENGTH_SHORT).show();
							}
						});
			}
	}
}
