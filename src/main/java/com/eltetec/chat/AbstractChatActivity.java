/*
 * Drives a chat screen for one conversation partner, named by the MSG_OWN intent extra and
 * resolved to a company id through the subclass hooks. Typed text, emoji, picked files, camera
 * photos and hold-to-record voice clips become messages sent through the message service. Service
 * callbacks (new, synced and offline messages, receipts and file transfers) update the shared
 * ChatMessageAdapter, and pull-to-refresh pages older history in from the entity store. Three
 * boolean flags track the "more", voice and emoji panels, and each handler keeps them mutually
 * exclusive. The lifecycle methods register and unregister the listeners, the active-chat marker
 * and the wake lock.
 */
package com.eltetec.chat;

import com.bradatro.oa.im.improvider.ChatEmoji;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessage;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.syrenia.im.protocol.v2.packets.v4.SynchronizeMessage;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageProperties;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.services.file.upload.OutgoingFile;
import com.eltetec.services.file.upload.OutgoingFileListener;
import com.eltetec.services.message.ActivityChatUser;
import com.eltetec.services.message.MessageListener;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.impl.MessageServiceImpl;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.ExpandChatWays;
import com.bradatro.oa.im.imwedgit.MsgListview;
import com.bradatro.oa.im.imwedgit.ViewPagerAdapter;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.FaceAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public abstract class AbstractChatActivity extends BaseActivity implements MessageListener, MsgListview.RequestListViewData, OutgoingFileListener, DownloadFileListener {

	/**
	 * Not read anywhere in this class; the request codes below are the ones onActivityResult
	 * switches on, and GET_LOC is not handled there.
	 */
	public static final int FIRST_COUNT = 50;
	public static final int OPEN_FILE = 1000;
	public static final int OPEN_CAMERA = 2001;
	public static final int GET_LOC = 2002;
	public static final int GET_IMG = 2003;
	//消息创建者
	public static  final String MSG_OWN = "msgOwn";
	/**
	 * Conversation partner id read from the intent; with compId it forms the PeerId for outgoing
	 * messages and the OWN_ID/OWN_CMP_ID filter for stored ones.
	 */
	protected String msgOwn;
	//消息创建者所属企业id
	protected String compId;
	protected MessageServiceImpl messageService;

	/**
	 * True while the "more" panel (ChatWaysLin) is hidden; every handler that hides or shows that
	 * panel also updates this flag and swaps the btn_more/btn_less icon.
	 */
	private boolean isChatWaysLinGone = true;//更多屏幕是否隐藏；
	/**
	 * True while the voice-record panel (bottomRelView) is shown; opening the emoji or "more"
	 * panel, touching the input or pressing a key resets it to false.
	 */
	private boolean btn_vocie = false;//输入框录音picture
	/**
	 * Recording state for myTouchEvent: 1 means idle and accepts ACTION_DOWN, 2 means a recording
	 * is running and accepts ACTION_UP or ACTION_CANCEL.
	 */
	private int flag = 1;  //长按事件的标志

	/**
	 * Created on the thread that builds the activity (the UI thread), so every runnable posted
	 * here touches views safely.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout mVUMeterLayout;
	/**
	 * Start and end times in milliseconds of the current voice clip; their difference decides
	 * whether the clip is too short to send.
	 */
	private long startVoiceT, endVoiceT;
	private SoundMeter mSensor;
	private File voiceFile;



	/**
	 * Held only while the record button is pressed; kept non-null only between acquireWakeLock and
	 * releaseWakeLock so a second acquire is skipped.
	 */
	private PowerManager.WakeLock wakeLock;
	private LinearLayout topLinView;
	private LinearLayout ChatWaysLin;
	private RelativeLayout bottomRelView;
	private ImageView recordBtn1, recordBtn2, recordBtn3, mImgIconRecord;
	private TextView topLinTxtTitle, topLinTxtTime;
	private InputMethodManager inputMethodManager;
	/**
	 * True while the emoji panel (faceView) is hidden.
	 */
	private boolean faceViewGone = true;
	private View faceView;
	private WindowManager.LayoutParams params;
	private List<List<ChatEmoji>> emojis;
	private List<FaceAdapter> faceAdapters;
	private ViewPager vp_face;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> pointViews;
	private LinearLayout layout_point;
	private ImageView imgFace;
	protected ChatMessageAdapter messageAdapter;
	/**
	 * Peak-hold level of the VU meter, 0 to 10; it jumps up to a louder reading and falls by one
	 * step per refresh.
	 */
	private int mPreviousVUMax;
	/**
	 * When true the VU meter refresh loop stops reposting itself; set by stop() and onPause,
	 * cleared by start() and onResume.
	 */
	private boolean mStopUiUpdate;
	protected EditText mEditTextInput;
	protected ExpandChatWays gridView;
	protected MsgListview mChatMsgListView;
	private Button mButtonSend;
	private ImageView mBackImg;
	private ImageView mChatWaysImg;

	/**
	 * Index into faceAdapters of the emoji page on screen, always the pager position minus one
	 * because page 0 is a blank padding page.
	 */
	private int current = 0;
	/**
	 * Path of the file the camera app was told to write; saved in onSaveInstanceState so a photo
	 * still gets sent if the activity is recreated while the camera is open.
	 */
	private String picUrl;

	/**
	 * Set once onRefresh finds nothing older to load; after that, further refreshes do nothing.
	 */
	private boolean allFetched = false;
	/**
	 * Wrapped listener instances are kept so onDestroy can remove exactly the objects that
	 * onCreate registered.
	 */
	private MessageListener messageListener;
	private OutgoingFileListener outgoingFileListener;
	private DownloadFileListener downloadFileListener;

	/**
	 * Controls whether typing swaps the "more" button for the send button; nothing in this class
	 * sets it to false.
	 */
	private boolean needVoice = true;

	/**
	 * 录音过程中，当前手指是否按住
	 */
	private boolean handCurrentPerss = false;

	/**
	 * Time of the last accepted press on the record button, used to ignore a second press within
	 * 600 ms.
	 */
	private long lastPressTime = 0;

	/**
	 * Posted on release of the record button; stops the recorder and cancels the timer and this
	 * task itself.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Seconds elapsed in the current recording, shown by setTime; reset to 0 in start() and
	 * stop().
	 */
	int progress = 0;

	/**
	 * One-second ticker: bumps progress, redraws the elapsed time and reposts itself until stop()
	 * removes it from mHandler.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			progress++;
			setTime(progress);
			mHandler.postDelayed(mPollTask, 1000);
		}
	};

	/**
	 * Re-entry point of the VU meter loop; updateVUMeterView posts this every 130 ms and it calls
	 * back only while mStopUiUpdate is false, so setting that flag breaks the cycle.
	 */
	private Runnable mUpdateVUMetur = new Runnable() {

		@Override
		public void run() {

			if (!mStopUiUpdate)
				updateVUMeterView();

		}
	};

	/**
	 * Compared against the subclass's orderMsg(); when they match, each incoming message triggers
	 * a throttled re-sort of the list by time.
	 */
	protected String ORDER_BY_TIME = "MSG_TIME asc ";

	/**
	 * Requires the MSG_OWN extra and finishes immediately without it. The views must be built in
	 * the order initView, initRecordView, initFaceView, because initRecordView hides mButtonSend
	 * and uses mEditTextInput, both of which initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!getIntent().hasExtra(MSG_OWN)) {
			ToastUtil.showFailToast(this);
			finish();
			return;
		}
		msgOwn = getIntent().getStringExtra(MSG_OWN);
		compId = getCompId(getApplicationContext(), msgOwn);

		messageService = application.getMessageService();
		setContentView(R.layout.aciticty_chat);
		
		// Emoji lists must be loaded before initFaceView, which builds one pager page per list.
		emojis = FaceConversionUtil.getInstace(this).emojiLists;
		initView();
		initRecordView();
		initFaceView();

		// On recreation with a pending camera path the photo is compressed and sent at once;
		// compressImg clears picUrl, so a later onActivityResult for the same photo finds nothing
		// to send.
		if (savedInstanceState != null) {
			if ((savedInstanceState.containsKey("picUrl"))) {
				picUrl = savedInstanceState.getString("picUrl");
				Logger.d("picUrl onCreate");
				compressImg();
			}
		}

		// Listeners are registered only after the views exist, since their callbacks write into
		// messageAdapter and the list view.
		messageListener = UIListenerWrapper.wrap(MessageListener.class, this);
		application.getMessageService().addMessageListener(messageListener);
		outgoingFileListener = UIListenerWrapper.wrap(OutgoingFileListener.class, this);
		ServiceUtils.addOutgoingFileListener(this, outgoingFileListener);

		downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class, this);
		ServiceUtils.addDownloadFileListener(this, downloadFileListener);

	}


	/**
	 * Stores the camera target path only while a capture is pending; onCreate reads it back under
	 * the same "picUrl" key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!TextUtils.isEmpty(picUrl)) {
			outState.putString("picUrl", picUrl);
		}
		
	}

	/**
	 * Order matters: init_View finds the pager and dot container, initViewPager builds the pages,
	 * initPoint adds one dot per page, and initFaceData attaches the adapter.
	 */
	private void initFaceView() {
		init_View();
		initViewPager();
		initPoint();
		initFaceData();
	}

	/**
	 * 隐藏输入框与功能钮
	 */
	public void hideBottomView() {
		// Hides both the "more" panel and the input bar; any failure, for example a missing view
		// id in a subclass layout, is only printed.
		try {
			((LinearLayout)this.findViewById(R.id.expand_chat_ways_lin)).setVisibility(View.GONE);
			((RelativeLayout)this.findViewById(R.id.activity_chat_inputBar)).setVisibility(View.GONE);
			isChatWaysLinGone = true;
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Wires the emoji toggle. Opening the emoji panel hides the keyboard and closes the "more" and
	 * voice panels; pressing again just hides it.
	 */
	private void init_View() {
		vp_face = (ViewPager) findViewById(R.id.vp_contains);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		imgFace = (ImageView) findViewById(R.id.activity_chat_msg_face);
		imgFace.setBackgroundResource(R.drawable.chat_inputface_normal_bg);
		imgFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// getCurrentFocus() may be null when nothing has focus; the resulting
					// exception is caught and the panel stays as it was.
					if (faceViewGone) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						faceView.setVisibility(View.VISIBLE);
						imgFace.setBackgroundResource(R.drawable.chat_inputface_press_bg);
						faceViewGone = false;
						if (!isChatWaysLinGone) {//更多被显示
							ChatWaysLin.setVisibility(View.GONE);
							isChatWaysLinGone = true;
							mChatWaysImg.setBackgroundResource(R.drawable.btn_more);
						}
						if (btn_vocie) {
							bottomRelView.setVisibility(View.GONE);
							btn_vocie = false;
							mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record);
							bottomRelView.getRootView().requestLayout();
						}

					} else {
						faceView.setVisibility(View.GONE);
						imgFace.setBackgroundResource(R.drawable.chat_inputface_normal_bg);
						faceViewGone = true;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// Looked up after the listener is set; this is fine because the listener only reads
		// faceView when clicked.
		faceView = findViewById(R.id.ll_facechoose);
	}

	/**
	 * Builds the emoji pages as a blank page, one 7-column grid per emoji list, and another blank
	 * page; for example, 3 lists give 5 pages at positions 0 to 4, with grids at 1 to 3.
	 */
	private void initViewPager() {
		pageViews = new ArrayList<View>();
		// 左侧添加空页
		View nullView1 = new View(this);
		// 设置透明背景
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);

		faceAdapters = new ArrayList<FaceAdapter>();
		// 中间添加表情页

		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(this);
			FaceAdapter adapter = new FaceAdapter(this, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The clicked item is read from the adapter of the page on screen (index
						// current), not from the grid that fired the event.
						ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
						// Delete key handling. If the text from one before the cursor to the end
						// is exactly "]" (the cursor sits right after a trailing "]"), everything
						// from the last "[" to the cursor goes. For example, "hi[smile]" with the
						// cursor at 9 has substring(8) equal to "]", lastIndexOf("[") is 2, and
						// deleting 2..9 leaves "hi".
						if (emoji.getId() == R.drawable.face_del_icon) {
							int selection = mEditTextInput.getSelectionStart();
							String text = mEditTextInput.getText().toString();
							// At cursor position 0 there is nothing before it to delete.
							if (selection > 0) {
								String text2 = text.substring(selection - 1);
								if ("]".equals(text2)) {
									int start = text.lastIndexOf("[");
									int end = selection;
									mEditTextInput.getText().delete(start, end);
									return;
								}
								// Any other case removes the single character before the cursor.
								mEditTextInput.getText().delete(selection - 1, selection);
							}
						}
						// The emoji is appended as a span built from its drawable id and text
						// code, so the sent text carries the code while the box shows the image.
						if (!TextUtils.isEmpty(emoji.getCharacter())) {
							SpannableString spannableString = FaceConversionUtil.getInstace(AbstractChatActivity.this).addFace(AbstractChatActivity.this, emoji.getId(), emoji.getCharacter(), 25);
							mEditTextInput.append(spannableString);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		// 右侧添加空页面
		View nullView2 = new View(this);
		// 设置透明背景
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * Adds one 8x8 dot per pager page; the dots for the two blank padding pages are hidden, and
	 * dot 1 starts highlighted to match the initial page.
	 */
	private void initPoint() {

		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {

			imageView = new ImageView(this);

			imageView.setBackgroundResource(R.drawable.d1);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);

			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}

			pointViews.add(imageView);
		}
	}

	/**
	 * Starts on page 1, the first real emoji grid, so current is 0.
	 */
	private void initFaceData() {
		vp_face.setAdapter(new ViewPagerAdapter(pageViews));
		// 设置为第1个item，即可以循环
		vp_face.setCurrentItem(1);
		current = 0;
		vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Maps the pager position to a faceAdapters index; while the pager sits on a
				// padding page the value is briefly -1 or out of range until the bounce below
				// fires.
				current = position - 1;
				// 描绘分页点
				draw_Point(position);
				// 如果是第一屏或者是最后一屏禁止滑动
				if (position == pointViews.size() - 1 || position == 0) {
					// Landing on a blank edge page jumps back one page inward, and that page
					// change calls this method again. For example, with 5 pages, reaching 4 sets
					// page 3 and current becomes 2.
					if (position == 0) {
						vp_face.setCurrentItem(position + 1);// 第二屏 会再次实现该回调方法实现跳转.
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						vp_face.setCurrentItem(position - 1);// 倒数第二屏
						pointViews.get(position - 1).setBackgroundResource(R.drawable.d2);
					}
				}
			}
		});
	}

	/**
	 * Highlights only the dot at index and dims the rest; the loop starts at 1, so the hidden
	 * first padding dot is never touched.
	 */
	public void draw_Point(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	/**
	 * Only RESULT_OK results are handled. The camera and image branches return on their normal
	 * path, so super is reached only after a file pick, an exception in those branches, or an
	 * unknown request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case OPEN_FILE:
					try {
						// The file picker hands back a File object under "selectFile"; a missing
						// extra simply sends nothing.
						File sendFile = (File) data.getSerializableExtra("selectFile");
						if (sendFile != null) {
							sendFile(sendFile, FileUtils.getMimeType(sendFile));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case OPEN_CAMERA:
					try {
						// The photo path comes from picUrl, set before the camera was launched,
						// because the capture intent wrote to that fixed location and returns no
						// path of its own.
						if (!TextUtils.isEmpty(picUrl)) {
							Logger.d("picUrl onActivityResult");
							compressImg();
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case GET_IMG:
					try {
						// The image picker returns paths under "img_select". Each path is
						// compressed first and sent only if both the source and the compressed
						// file exist, so one bad path is skipped without stopping the rest.
						if (data == null || data.getStringArrayListExtra("img_select") == null) {
							return;
						}
						ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
						if (imgList == null || imgList.size() == 0) {
							return;
						}
						for (String imgPath : imgList) {
							if (TextUtils.isEmpty(imgPath) || !new File(imgPath).exists()) {
								continue;
							}
							String newImgPath = BitmapUtil.compressChatImg(application, imgPath);
							if (TextUtils.isEmpty(newImgPath) || !new File(newImgPath).exists()) {
								continue;
							}
							File sendFile = new File(newImgPath);
							sendFile(sendFile, FileUtils.getMimeType(sendFile));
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
	 * Picks a short label from the MIME type ("audio/exsyschat" is the type voice clips use) and
	 * reuses it in the toasts. Missing or zero-length files are rejected before any message is
	 * built.
	 */
	private void sendFile(File file, String mimeType) {
		String shortDesc = "文件";
		if (mimeType != null && mimeType.startsWith("image/")) {
			shortDesc = "图片";
		} else if (mimeType != null && mimeType.equals("audio/exsyschat")) {
			shortDesc = "语音";
		}
		if (file == null || !file.exists() || file.length() == 0) {
			ToastUtil.showToast(this, shortDesc + "不存在");
			return;
		}
		try {
			// The message is built, customized by the subclass hook, then sent with the local
			// path; its display in the list comes later through onSendingMessage.
			Message message = messageService.getDefaultFileMessage(shortDesc, getMsgType(), new PeerId(msgOwn, compId), file, mimeType);
			setSpecialAttribute(message);
			messageService.sendFileMessage(message, file.getAbsolutePath());
		} catch (Exception ex) {
			Logger.e(ex.getMessage(), ex);
			ToastUtil.showToast(this, shortDesc + "发送失败");
		}
	}

	/**
	 * 处理拍摄照片返回的结果
	 *
	 * @param imgPath
	 */
	private void handOpenCameraResult(String imgPath) {
		// Sends the compressed photo, or shows a failure toast when the path is empty or the file
		// is gone.
		try {

			if (!TextUtils.isEmpty(imgPath)) {
				File pFile = new File(imgPath);
				if (pFile.exists()) {
					sendFile(pFile, FileUtils.getMimeType(pFile));
				} else {
					Toast.makeText(AbstractChatActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AbstractChatActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对拍照得到的图片进行压缩后发送
	 */
	private void compressImg() {
		// picUrl is cleared before compressing so the same photo cannot be processed twice, for
		// example once on recreation and again in onActivityResult.
		if (picUrl == null) {
			Logger.d("picUrl == null");
			return;
		}
		String tempPath = picUrl;
		picUrl = null;
		try {
			tempPath = BitmapUtil.compressChatImg(application, tempPath);
		} catch (Exception ex) {
			ToastUtil.showToast(this, 0, "拍照压缩失败");
			return;
		}
		handOpenCameraResult(tempPath);
	}
	/**
	 * Creates a timestamped .jpg target (for example 20240101_093000.jpg style names from
	 * yyyyMMdd_HHmmss), remembers its path in picUrl and asks the camera app to write there; the
	 * result arrives in onActivityResult under OPEN_CAMERA.
	 */
	public void startSystemCameraActivity() {
		try {

			// Cleared first, so a failure below leaves no stale path that a later result could
			// send.
			picUrl = null;
			File picFile = application.getFileService().creatImPhotoSendFile(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
			File file = new File(picFile.getAbsolutePath());
			Uri resultUri = Uri.fromFile(file);
			if (resultUri == null) {
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
				return;
			}
			picUrl = resultUri.getPath();

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// 指定照片保存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri);
			startActivityForResult(intent, OPEN_CAMERA);
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	/**
	 * Looks up the title bar, input, send button and message list, and installs the touch handlers
	 * that collapse the panels. It also creates the message adapter and requests the soft
	 * keyboard.
	 */
	private void initView() {

		params = getWindow().getAttributes();
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mBackImg = (ImageView) findViewById(R.id.chat_titlebar_backimg);
		mBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ChatWaysLin = (LinearLayout) findViewById(R.id.expand_chat_ways_lin);
		mChatWaysImg = (ImageView) findViewById(R.id.activity_chat_morehandler_btn);
		mChatWaysImg.setVisibility(View.VISIBLE);
		mChatWaysImg.setBackgroundResource(R.drawable.btn_more);
		mChatWaysImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏、显示更多
				setChatWaysLinVisibility();
			}
		});
		mEditTextInput = (EditText) findViewById(R.id.activity_chat_msg_et);
		// Touching the input shows the keyboard and closes the "more", voice and emoji panels;
		// returning false lets the EditText still place the cursor.
		mEditTextInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.showSoftInput(mEditTextInput, 0);
				//隐藏更多View
				ChatWaysLin.setVisibility(View.GONE);
				isChatWaysLinGone = true;
				mChatWaysImg.setBackgroundResource(R.drawable.btn_more);
				if (btn_vocie) {
					bottomRelView.setVisibility(View.GONE);
					btn_vocie = false;
					mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record);
					bottomRelView.getRootView().requestLayout();
				}
				ChatWaysLin.getRootView().requestLayout();
				try {
					if (!faceViewGone) {
						faceView.setVisibility(View.GONE);
						imgFace.setBackgroundResource(R.drawable.chat_inputface_normal_bg);
						faceViewGone = true;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return false;
			}
		});

		mButtonSend = (Button) findViewById(R.id.activity_chat_send_btn);
		// Empty input is ignored; the box is cleared at once and again when onSendingMessage
		// confirms the message.
		mButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mEditTextInput.getText().toString())) {
					sentTextMsg(mEditTextInput.getText().toString());
					mEditTextInput.setText("");
				}
			}
		});

		mChatMsgListView = (MsgListview) findViewById(R.id.activity_chat_msg_listView);
		mChatMsgListView.setRequestListViewData(this);

		// On ACTION_DOWN the list closes the keyboard and all panels. Both DOWN and UP actions are
		// forwarded to the adapter, and returning false keeps normal list scrolling.
		mChatMsgListView.setOnTouchListener(new View.OnTouchListener() {//添加touch事件关闭显示的更多及键盘

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						inputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
						ChatWaysLin.setVisibility(View.GONE);
						isChatWaysLinGone = true;
						mChatWaysImg.setBackgroundResource(R.drawable.btn_more);
						if (btn_vocie) {
							bottomRelView.setVisibility(View.GONE);
							btn_vocie = false;
							mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record);
							bottomRelView.getRootView().requestLayout();
						}
						if (!faceViewGone) {
							faceView.setVisibility(View.GONE);
							imgFace.setBackgroundResource(R.drawable.chat_inputface_normal_bg);
							faceViewGone = true;
						}
						ChatWaysLin.getRootView().requestLayout();

						if (mChatMsgListView.getAdapter() instanceof ChatMessageAdapter) {
							ChatMessageAdapter messageAdapter = (ChatMessageAdapter) mChatMsgListView.getAdapter();
							if (messageAdapter != null) {
								messageAdapter.setEvent(event.getAction());

							}

						}

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (mChatMsgListView.getAdapter() instanceof ChatMessageAdapter) {
							ChatMessageAdapter messageAdapter = (ChatMessageAdapter) mChatMsgListView.getAdapter();
							if (messageAdapter != null) {
								messageAdapter.setEvent(event.getAction());
							}

						}

					}
				} catch (Exception ex) {
					Logger.e(ex.getMessage(), ex);
				}
				return false;
			}

		});
		// 消息列表适配器
		if (messageAdapter != null) {
			messageAdapter = null;
		}
		// The adapter gets the subclass's view templates to render each message kind; it is filled
		// later by init() in onStart.
		messageAdapter = new ChatMessageAdapter(this, mChatMsgListView, getMessageViewTemplates());
		View listHeaderView = getListHeaderView(getApplicationContext());
		// A header must be added before setAdapter for ListView on older Android versions, so the
		// optional subclass header goes in first.
		if (listHeaderView != null) {
			mChatMsgListView.addHeaderView(listHeaderView);
		}
		mChatMsgListView.setAdapter(messageAdapter);
		mChatMsgListView.setSelection(messageAdapter.getCount());

		gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
		// 弹出软键盘
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks the input method to show the keyboard as the screen opens; onStart also requests
		// focus and shows it.
		inputMethodManager.toggleSoftInput(InputMethodManager.RESULT_SHOWN,0);

	}

	/**
	 * Sends plain text as a default message for this peer, with the subclass adding its own
	 * attributes; empty text is ignored.
	 */
	protected void sentTextMsg(String text) {
		if (!TextUtils.isEmpty(text)) {
			Message message = messageService.getDefaultMessage(text, getMsgType(), 0, new PeerId(msgOwn, compId));
			setSpecialAttribute(message);
			messageService.sendMessage(message);
		}
	}
	/**
	 * Closes only the "more" panel and resets its icon and flag.
	 */
	protected void hidChatView() {

		ChatWaysLin.setVisibility(View.GONE);
		isChatWaysLinGone = true;
		mChatWaysImg.setBackgroundResource(R.drawable.btn_more);

	}

	/**
	 * Sets up the record button stack, the top status bar with its title, time and VU meter, and
	 * the voice/keyboard toggle. It must run after initView because it uses mButtonSend and
	 * mEditTextInput.
	 */
	private void initRecordView() {
		mSensor = new SoundMeter();

		recordBtn1 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg1);
		recordBtn2 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg2);
		recordBtn3 = (ImageView) findViewById(R.id.activity_chat_bottom_record_bg3);
		bottomRelView = (RelativeLayout) findViewById(R.id.activity_chat_bottom_record_rel);

		topLinView = (LinearLayout) findViewById(R.id.activity_chat_top_record_rel);
		topLinTxtTitle = (TextView) findViewById(R.id.activity_chat_top_record_txt);
		topLinTxtTime = (TextView) findViewById(R.id.activity_chat_top_record_time);
		mVUMeterLayout = (LinearLayout) findViewById(R.id.activity_chat_top_record_pro);
		recordBtn1.setBackgroundResource(R.drawable.record_normal);
		recordBtn1.setVisibility(View.VISIBLE);
		recordBtn2.setVisibility(View.GONE);
		recordBtn3.setVisibility(View.GONE);
		mImgIconRecord = (ImageView) findViewById(R.id.activity_chat_send_record_voice);
		mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record);
		mImgIconRecord.setVisibility(View.VISIBLE);
		// The send button starts hidden; the text watcher below shows it once the input holds
		// non-blank text.
		mButtonSend.setVisibility(View.GONE);
		mEditTextInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Swaps send and "more": blank or whitespace-only text shows "more", anything else
				// shows send.
				if (needVoice) {
					if (TextUtils.isEmpty(mEditTextInput.getText().toString().trim())) {
						mButtonSend.setVisibility(View.GONE);
						mChatWaysImg.setVisibility(View.VISIBLE);

					} else {
						mButtonSend.setVisibility(View.VISIBLE);
						mChatWaysImg.setVisibility(View.GONE);
					}
				}

			}
		});
		// Toggles the voice panel. Opening it hides the keyboard and closes the "more" and emoji
		// panels, and the record icon switches to a keyboard icon so the next tap returns to
		// typing.
		mImgIconRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btn_vocie) {
					bottomRelView.setVisibility(View.GONE);
					btn_vocie = false;
					mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record);
					bottomRelView.getRootView().requestLayout();

				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
					bottomRelView.setVisibility(View.VISIBLE);
					recordBtn1.setVisibility(View.VISIBLE);
					mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record_keybord);
					btn_vocie = true;
					if (!isChatWaysLinGone) {//更多被显示
						ChatWaysLin.setVisibility(View.GONE);
						isChatWaysLinGone = true;
						mChatWaysImg.setBackgroundResource(R.drawable.btn_more);
						ChatWaysLin.getRootView().requestLayout();
					}
					if (!faceViewGone) {
						faceView.setVisibility(View.GONE);
						imgFace.setBackgroundResource(R.drawable.chat_inputface_normal_bg);
						faceViewGone = true;
					}
					bottomRelView.getRootView().requestLayout();
				}

			}
		});

		recordBtn1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch coordinates are turned into window coordinates so myTouchEvent can test
				// them against the window bounds of both the button and the top cancel area.
				int[] rc_location = new int[2];
				recordBtn1.getLocationInWindow(rc_location);
				return myTouchEvent(event, event.getX() + rc_location[0], event.getY() + rc_location[1]);
			}
		});
	}

	/**
	 * Press-and-hold recorder. eventX and eventY are window coordinates. It always returns true,
	 * consuming the gesture so move and up events keep arriving, except when storage is unusable,
	 * where it returns false.
	 */
	public boolean myTouchEvent(MotionEvent event, float eventX, float eventY) {
		try {
			if (!FileUtils.isStorageCardRd(this)) {
				return false;
			}
			// Nothing happens unless the voice panel is open.
			if (btn_vocie) {
				int[] rc_location = new int[2];
				recordBtn1.getLocationInWindow(rc_location);
				int btn_rc_Y = rc_location[1];
				int btn_rc_X = rc_location[0];
				int[] del_location = new int[2];
				topLinView.getLocationInWindow(del_location);
				int del_Y = del_location[1];
				int del_x = del_location[0];

				// A press starts recording only when flag is 1 and the point lies within the
				// record button's window bounds.
				if ((event.getAction() == MotionEvent.ACTION_DOWN) && (flag == 1)) {

					//点击的位置在录音按钮的范围中
					if ((eventY >= btn_rc_Y && eventY <= btn_rc_Y + recordBtn1.getHeight() && eventX > btn_rc_X && eventX <= (btn_rc_X + recordBtn1.getWidth()))) {
						acquireWakeLock();//保持屏幕唤醒

						// A press within 600 ms of the previous accepted press is ignored: the
						// wake lock is released and flag stays 1, so no recording starts and the
						// matching release does nothing.
						if ((new Date().getTime() - lastPressTime) < 600) {
							releaseWakeLock();
							handCurrentPerss = false;
							lastPressTime = new Date().getTime();
						} else {
							handCurrentPerss = true;
							lastPressTime = new Date().getTime();
							topLinView.setVisibility(View.VISIBLE);
							topLinTxtTitle.setText("手指上滑,取消发送");
							recordBtn2.setVisibility(View.VISIBLE);
							recordBtn3.setVisibility(View.VISIBLE);
							topLinView.setBackgroundResource(R.color.chat_bg);
							startVoiceT = new Date().getTime();

							// Each clip goes to a new UUID-named .amr file from the file service.
							voiceFile = application.getFileService().creatImRecord(UUID.randomUUID().toString() + ".amr");
							start(voiceFile);
							// Moving to 2 makes the release branch active and blocks new presses
							// until release.
							flag = 2;
						}
					}

				} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && (flag == 2)) {//松开手势时执行录制完成
					// On release or cancel while recording, the recorder is stopped through
					// mSleepTask.
					releaseWakeLock();//释放屏幕唤醒
					if (handCurrentPerss) {
						mHandler.post(mSleepTask);
						//松开时位于上方提示区域内则取消发送
						if (event.getAction() == MotionEvent.ACTION_CANCEL || (eventY >= del_Y && eventY <= del_Y + topLinView.getHeight() && eventX >= del_x && eventX <= (del_x + topLinView.getWidth()))) {
							// cancel
							flag = 1;
							//删除录制的语音文件
							if (voiceFile != null && voiceFile.exists()) {
								// A release over the top bar, or a cancelled gesture, counts as
								// cancel: the clip file is deleted and the UI resets after 100 ms.
								voiceFile.delete();
							}

							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									topLinView.setVisibility(View.GONE);
									recordBtn2.setVisibility(View.GONE);
									recordBtn3.setVisibility(View.GONE);
									recordBtn1.setBackgroundResource(R.drawable.record_normal);
								}
							}, 100);
						} else {
							// The length is measured in 1.2-second units, so any clip under 1200
							// ms gives 0 and is refused with an error sound. For example, 1000 ms
							// gives 1000 / 1200 = 0.
							endVoiceT = new Date().getTime();
							flag = 1;
							int time = (int) ((endVoiceT - startVoiceT) / 1200);
							if (time < 1) {
								new SoundPoolUtil().play(this, R.raw.record_error);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										topLinView.setVisibility(View.GONE);
										recordBtn2.setVisibility(View.GONE);
										recordBtn3.setVisibility(View.GONE);
										recordBtn1.setBackgroundResource(R.drawable.record_normal);
									}
								}, 100);
								return true;
							}
							// The path is copied and voiceFile cleared before the delayed send, so
							// a new recording cannot change which file gets sent.
							final String fp = voiceFile.getAbsolutePath();
							voiceFile = null;
							// The send is delayed 100 ms, after mSleepTask (posted earlier on the
							// same handler) has stopped the recorder and closed the file.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										new SoundPoolUtil().play(AbstractChatActivity.this, R.raw.record_finish);
										File sendFile = new File(fp);
										sendFile( sendFile, "audio/exsyschat");

										topLinView.setVisibility(View.GONE);
										recordBtn2.setVisibility(View.GONE);
										recordBtn3.setVisibility(View.GONE);
										recordBtn1.setBackgroundResource(R.drawable.record_normal);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}, 100);
						}
					}

				}

				// While the finger is down, the top bar turns red with a "release to cancel"
				// prompt whenever the point is over it, and returns to normal colors when the
				// point moves off.
				if (handCurrentPerss) {
					if ((eventY >= del_Y && eventY <= del_Y + topLinView.getHeight() && eventX >= del_x && eventX <= (del_x + topLinView.getWidth()))) {
						topLinView.setBackgroundResource(R.color.record_bg_red);
						recordBtn1.setBackgroundResource(R.drawable.record_cancel);
						topLinTxtTitle.setTextColor(Color.rgb(252, 100, 100));
						topLinTxtTime.setTextColor(Color.rgb(255, 53, 53));
						topLinTxtTitle.setText("手指离开,取消发送");

					} else {
						topLinView.setBackgroundResource(R.color.chat_bg);
						recordBtn1.setBackgroundResource(R.drawable.record_normal);
						topLinTxtTitle.setTextColor(Color.rgb(110, 171, 255));
						topLinTxtTime.setTextColor(Color.rgb(61, 143, 255));
						topLinTxtTitle.setText("手指上滑,取消发送");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Takes a dim-screen wake lock so the display stays on during a long press; an existing lock
	 * is kept rather than duplicated.
	 */
	public void acquireWakeLock() {
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				wakeLock =  pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SEND_VOICE");
				wakeLock.acquire();
			}
		} catch (Exception ex) {
			Logger.e(ex.getMessage(), ex);
		}

	}

	/**
	 * Releases and forgets the lock only if it is held; otherwise the field is left unchanged.
	 */
	public void releaseWakeLock() {
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception ex) {
			Logger.e(ex.getMessage(), ex);
		}

	}

	/**
	 * Any key first closes one open panel, checked in the order voice, "more", emoji, and consumes
	 * the event; only with all panels closed does the key reach the default handling, such as back
	 * finishing the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {

			if (btn_vocie) {
				bottomRelView.setVisibility(View.GONE);
				bottomRelView.getRootView().requestLayout();
				mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record);
				btn_vocie = false;
				return true;
			}

			if (!isChatWaysLinGone) {
				ChatWaysLin.setVisibility(View.GONE);
				isChatWaysLinGone = true;
				mChatWaysImg.setBackgroundResource(R.drawable.btn_more);
				ChatWaysLin.getRootView().requestLayout();
				return true;
			}

			if (!faceViewGone) {
				faceView.setVisibility(View.GONE);
				imgFace.setBackgroundResource(R.drawable.chat_inputface_normal_bg);
				faceViewGone = true;

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets the meter state before starting the recorder, then starts the one-second timer and
	 * the VU meter loop, and plays a start sound.
	 */
	private void start(File audioFile) {
		try {
			mStopUiUpdate = false;
			mPreviousVUMax = 0;
			mSensor.start(audioFile, AbstractChatActivity.this);
			progress = 0;
			mHandler.postDelayed(mPollTask, 10);
			updateVUMeterView();

			new SoundPoolUtil().play(this, R.raw.record_finish);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Safe to call when nothing is recording (onDestroy does this); it removes both timers and
	 * sets mStopUiUpdate so the VU loop ends at its next tick.
	 */
	private void stop() {
		try {
			progress = 0;
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			mSensor.stop();

			mStopUiUpdate = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Formats a count of seconds as hh:mm:ss with zero padding; for example, 75 gives hour "0",
	 * min "1" and sec "15", which becomes "00:01:15".
	 */
	private void setTime(int holdTime) {
		try {
			String hour = String.valueOf(holdTime / 60 / 60);
			String min = String.valueOf(holdTime / 60);
			String sec = String.valueOf(holdTime % 60);
			StringBuffer buffer = new StringBuffer();

			if(hour.length()==1){
				buffer.append("0").append(hour).append(":");
			}else if(hour.length()==2){
				buffer.append(hour).append(":");
			}

			if(min.length()==1){
				buffer.append("0").append(min).append(":");
			}else if(min.length()==2){
				buffer.append(min).append(":");
			}

			if(sec.length()==1){
				buffer.append("0").append(sec);
			}else if(sec.length()==2){
				buffer.append(sec);
			}
			topLinTxtTime.setText(buffer.toString());
		}catch (Exception ex) {}
	}

	/**
	 * Redraws the 11-segment VU meter from the recorder's peak amplitude and schedules the next
	 * pass in 130 ms; a missing recorder ends the loop.
	 */
	private void updateVUMeterView() {
		try {
			if (mSensor == null
					|| mSensor.getMediaRecorder() == null) {
				return;
			}

			boolean showVUArray[] = new boolean[11];

			// Scales an amplitude of 0 to 32767 into 0 to 10; for example, 16384 * 11 / 32768 = 5
			// (integer division), so segments 0 to 5 light.
			int vuSize = mSensor.getMediaRecorder().getMaxAmplitude() * 11 / 32768;

			if (vuSize >= 11)
				vuSize = 10;

			// Peak hold: a louder reading raises the marker at once, while a quieter one lowers it
			// by one per pass. For example, a peak of 8 followed by readings of 3 shows segments 0
			// to 3 plus 7, then 6, and so on.
			if (vuSize >= mPreviousVUMax) {
				mPreviousVUMax = vuSize;
			} else if (mPreviousVUMax > 0) {
				mPreviousVUMax--;
			}

			for (int i = 0; i < 11; i++) {
				if (i <= vuSize) {
					showVUArray[i] = true;
				} else {
					if (i == mPreviousVUMax) {
						showVUArray[i] = true;
					} else {
						showVUArray[i] = false;
					}
				}
			}

			// The next pass is posted before the views are rebuilt, so the loop continues even if
			// building them fails.
			mHandler.postDelayed(mUpdateVUMetur, 130);
			mVUMeterLayout.removeAllViews();
			for (boolean show : showVUArray) {
				ImageView vuImg = new ImageView(this);
				if (show)
					vuImg.setImageResource(R.drawable.record_progress_cancel);
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(PxUtil.dip2px(this, 15), PxUtil.dip2px(this, 7));
				para.setMargins(4, 0, 4, 0);
				vuImg.setLayoutParams(para);
				mVUMeterLayout.addView(vuImg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Undoes everything onCreate and the recorder set up: the wake lock, timers, the three
	 * listener registrations and the adapter; messageAdapter is nulled so a pending re-sort
	 * callback skips it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handCurrentPerss = false;
		lastPressTime = 0;
		//释放屏幕唤醒
		releaseWakeLock();
		stop();
		flag = 1;
		application.getMessageService().removeMessageListener(messageListener);
		ServiceUtils.removeOutgoingFileListener(this,outgoingFileListener);
		ServiceUtils.removeDownloadFileListener(this,downloadFileListener);
		if (messageAdapter != null) {
			messageAdapter.release();
		}
		messageAdapter = null;
	}

	/**
	 * Loads the adapter and marks this peer as the active chat in the recent-chat service, which
	 * onStop clears. It then resets the unread count and gives the input focus with the keyboard.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		messageAdapter.init();
		// Passing the message type lets the recent-chat service tell this conversation apart from
		// others with the same peer id.
		application.getRecentChatService().setActivityChatUser(new ActivityChatUser(msgOwn, compId, getMsgType()));
		updateRecentUnReadMsgCount();
		if (mEditTextInput != null) {
			mEditTextInput.setFocusableInTouchMode(true);
			mEditTextInput.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mEditTextInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mEditTextInput, 0);
		}
	}

	/**
	 * Looks up the recent-chat row by type, company and peer, and resets its unread count only
	 * when it is not already zero.
	 */
	private void updateRecentUnReadMsgCount() {

		RecentChatId recentChatId = new RecentChatId(getRecentTypeId(), compId, msgOwn);

		try {
			RecentChatEntity recentChatEntity = application.getEntityManager().get(RecentChatEntity.class, recentChatId);
			if (recentChatEntity != null && recentChatEntity.getUnreadMessageCount() != 0) {
				application.getRecentChatService().initUnreadMessageCountWithEvent(recentChatEntity);
			}
		} catch (Exception ex) {
			Logger.e(ex.getMessage(), ex);
		}

	}

	/**
	 * Clears the active-chat marker, so messages for this peer are treated as arriving while the
	 * chat is closed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		application.getRecentChatService().setActivityChatUser(null);
		messageAdapter.stop();
	}

	/**
	 * Clears any shown message notification because the user is now looking at the chat.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		application.getMsgNotificationUtil().cancelNotificationView();
		mStopUiUpdate = false;
	}

	/**
	 * Hides the keyboard, pauses the VU meter loop and stops the adapter; onStop stops the adapter
	 * again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 隐藏软键盘
		inputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
		mStopUiUpdate = true;
		messageAdapter.stop();
	}

	/**
	 * Pull-to-refresh loads older history ten messages at a time into the top of the list. A
	 * getCount() of -1 from the subclass means the total is counted in the entity store for this
	 * peer.
	 */
	@Override
	public void onRefresh() {
		int tempCount = 0;
		int count = 0;

		try {
			if (!allFetched) {
				count = getCount();
				if (count == -1) {
					count = application.getEntityManager().count(MessageProperties.class, QueryWhereUtil.toWhereClause("OWN_ID", "OWN_CMP_ID"), new Object[] { msgOwn, compId });
				}
				if (count == 0)
					return;
				// tempCount is how many stored messages are not yet shown. At 0 or below,
				// everything is loaded: the "no more messages" toast appears only when there are
				// over 10, and paging stops.
				tempCount = count - messageAdapter.getCount();
				if (tempCount <= 0) {
					if (count > 10)
						ToastUtil.showToast(this, 0, "没有更多消息");
					allFetched = true;
					return;
				}

				// Takes the 10 messages just before those shown, or all remaining ones when fewer
				// are left. For example, with 35 stored and 20 shown, tempCount 15 loads rows 5 to
				// 14; with 25 stored and 20 shown, tempCount 5 loads rows 0 to 4.
				if (tempCount >= 10)
					loadMessage(count - messageAdapter.getCount() - 10, 10, 10, true);
				else
					loadMessage(0, tempCount, tempCount, true);
			}

		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * Fetches rows firstResult..firstResult+count-1 from the subclass query, or from the default
	 * query with the subclass order when that returns null. With append true the rows go at the
	 * top of the list; otherwise they go at the end.
	 */
	private void loadMessage(int firstResult, int count, int top, boolean append) throws PersistException {
		List<MessageProperties> messagePropertiesesTemp = queryMessages(firstResult, count);
		if (messagePropertiesesTemp == null) {
			messagePropertiesesTemp = application.getEntityManager().query(MessageProperties.class, QueryWhereUtil.toWhereClause("OWN_ID", "OWN_CMP_ID"), new Object[] { msgOwn, compId }, orderMsg(), firstResult, count);
		}
		// Captured before inserting, so the selection below can keep the rows the user was looking
		// at in place after older rows are added above them.
		int loc = mChatMsgListView.getFirstVisiblePosition();
		if (messagePropertiesesTemp != null)
			if (append)
				messageAdapter.insertMessages(0, messagePropertiesesTemp, application.getMessageService().getMessageList(messagePropertiesesTemp));
			else
				messageAdapter.appendMessages(messagePropertiesesTemp, application.getMessageService().getMessageList(messagePropertiesesTemp));

		if (append)
			mChatMsgListView.setSelection(messagePropertiesesTemp.size() + loc + 1);
		else
			mChatMsgListView.setSelection(top);

	}

	/**
	 * Toggles the "more" panel. Opening it hides the keyboard and closes the voice and emoji
	 * panels; closing it only hides it. Errors are swallowed.
	 */
	public void setChatWaysLinVisibility() {
		try {
			if (isChatWaysLinGone) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				ChatWaysLin.setVisibility(View.VISIBLE);
				isChatWaysLinGone = false;
				mChatWaysImg.setBackgroundResource(R.drawable.btn_less);
				if (btn_vocie) {
					bottomRelView.setVisibility(View.GONE);
					btn_vocie = false;
					mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record);
					bottomRelView.getRootView().requestLayout();
				}
				if (!faceViewGone) {
					faceView.setVisibility(View.GONE);
					imgFace.setBackgroundResource(R.drawable.chat_inputface_normal_bg);
					faceViewGone = true;
				}
			} else {
				ChatWaysLin.setVisibility(View.GONE);
				isChatWaysLinGone = true;
				mChatWaysImg.setBackgroundResource(R.drawable.btn_more);
			}
			ChatWaysLin.getRootView().requestLayout();
		} catch (Exception ex) {

		}
	}

	/**
	 * Gatekeeper for all incoming callbacks. It returns the stored MessageProperties only when the
	 * message type matches this screen and the stored owner id and company id match this chat;
	 * otherwise, or if the lookup fails, it returns null.
	 */
	protected MessageProperties handMessage(Message msg) {
		MessageProperties messageProperties = null;

		if (msg != null && getMsgType() == msg.getMessageType()) {
			String messageId = msg.getId().toString();
			try {
				messageProperties = application.getEntityManager().get(MessageProperties.class, messageId);
			} catch (PersistException e) {
				return null;
			}
			if (messageProperties == null)
				return null;
			if (messageProperties.getOwnId().equals(msgOwn) && messageProperties.getOwnComponentId().equals(compId))
				return messageProperties;
			return null;
		}

		return null;
	}

	@Override
	public void onSendingMessage(Message message) {
		try {
			if (handMessage(message) != null) {
				// A message already in the adapter is not appended again, but the list still
				// scrolls to the end and the input is cleared.
				if (!contansMsg(message))
					messageAdapter.appendMessage(application.getEntityManager().get(MessageProperties.class, message.getId().toString()), message);
				mChatMsgListView.setSelection(messageAdapter.getCount());
				mEditTextInput.setText("");// 设置输入框内容为空，可以再次输入
			}
		} catch (PersistException ex) {
			Logger.e(ex.getMessage(), ex);
		}
	}

	/**
	 * Linear scan of the adapter's messages comparing stored ids with the message id as a string;
	 * a null message or id counts as absent.
	 */
	private boolean contansMsg(Message message) {
		if (message == null || message.getId() == null)
			return false;

		for (MessageProperties m : messageAdapter.getMessages()) {
			if (m != null && m.getId() != null && m.getId().equals(message.getId().toString()))
				return true;
		}

		return false;
	}

	@Override
	public void onReceiveMessage(Message message) {
		if (handMessage(message) != null) {
			try {
				messageAdapter.appendMessage(application.getEntityManager().get(MessageProperties.class, message.getId().toString()), message);
				mChatMsgListView.setSelection(messageAdapter.getCount());
				// When the subclass orders by time, appended messages may sit out of order, so a
				// throttled re-sort follows.
				if (ORDER_BY_TIME.equals(orderMsg())) {
					reSortAllMsgOrderByTime();
				}
				if (mStopUiUpdate) {
					return;
				}

			} catch (PersistException ex) {
				Logger.e(ex.getMessage(), ex);
			}
		}
	}

	@Override
	public void onReceiveSynchronizeMessage(Message message) {
		if (handMessage(message) != null) {
			try {
				messageAdapter.appendMessage(application.getEntityManager().get(MessageProperties.class, message.getId().toString()), message);
				// Unlike onReceiveMessage, this selects the last row (count - 1).
				mChatMsgListView.setSelection(messageAdapter.getCount() - 1);
				if (ORDER_BY_TIME.equals(orderMsg())) {
					reSortAllMsgOrderByTime();
				}
				if (mStopUiUpdate) {
					return;
				}

			} catch (PersistException ex) {
				Logger.e(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Marks that a message arrived during the 3-second throttle window and still needs a re-sort.
	 */
	private boolean newMsg = false;
	/**
	 * Time of the last immediate re-sort, -1 before the first one.
	 */
	private long lastReceiveMsg = -1;

	private void reSortAllMsgOrderByTime() {
		newMsg =true;
		// Re-sorts immediately at most once every 3 seconds. Messages arriving inside the window
		// only set newMsg, and the single delayed callback scheduled here re-sorts once for all of
		// them.
		if (lastReceiveMsg == -1 || System.currentTimeMillis() - lastReceiveMsg >= 3*1000 ) {
			messageAdapter.reSortAllMsgOrderByTime();
			mChatMsgListView.setSelection(messageAdapter.getCount());
			lastReceiveMsg = System.currentTimeMillis();
			// The delayed handler runs on the main looper; the message code 1000 has no meaning
			// beyond triggering it.
			newMsg = false;
			// 3秒后再处理这段时间内到达的新消息
			new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (newMsg) {
						if (messageAdapter != null) {
							messageAdapter.reSortAllMsgOrderByTime();
							mChatMsgListView.setSelection(messageAdapter.getCount());
							newMsg = false;
						}
					}
				};
			}.sendEmptyMessageDelayed(1000, 3*1000);
		}
	}


	/**
	 * Receipt callbacks only change the status of the adapter row whose id matches the message id.
	 */
	@Override
	public void onReceiveServerReceipt(Message message) {
		messageAdapter.refreshMessageStatus(message.getId().toString(), MessageStatus.SentToServer);

	}

	@Override
	public void onReceiveClientReceipt(Message message) {
		messageAdapter.refreshMessageStatus(message.getId().toString(), MessageStatus.SentToClient);
	}

	@Override
	public void onSendFailed(Message message) {
		messageAdapter.refreshMessageStatus(message.getId().toString(), MessageStatus.SendFailed);
	}

	/**
	 * Unpacks offline and sync packets, keeps only messages that pass handMessage, and inserts
	 * them as one batch at the top of the list, keeping the two lists aligned index for index.
	 * Other packet types and null packets are skipped.
	 */
	@Override
	public void onReceivedOfflineMessages(List<OfflinePacket> offlinePackets) {
		List<MessageProperties> messagePropertieses = new ArrayList<MessageProperties>();
		List<Message> messageList = new ArrayList<Message>();
		MessageProperties messageProperties;
		Message message;
		for (OfflinePacket p : offlinePackets) {
			if (p != null) {
				message = null;
				if (p.getType() == OfflinePacket.TYPE_OFFLINE_MESSAGE) {
					OfflineMessage om = (OfflineMessage) p;
					message = (Message) om.getMessage();
				} else if (p.getType() == OfflinePacket.TYPE_SYNC_MESSAGE) {
					SynchronizeMessage sm = (SynchronizeMessage) p;
					message = (Message) sm.getMessage();
				}
				if (message != null) {
					messageProperties = null;
					if ((messageProperties = handMessage(message)) != null) {
						messagePropertieses.add(messageProperties);
						messageList.add(message);
					}
				}
			}
		}
		messageAdapter.insertMessages(0, messagePropertieses, messageList);
		mChatMsgListView.setSelection(messageAdapter.getCount() - 1);

	}

	/**
	 * Upload results are keyed by the file's id, which the adapter matches against its message
	 * ids.
	 */
	@Override
	public void transferComplete(OutgoingFile outgoingFile) {
		messageAdapter.refreshMessageStatus(outgoingFile.getId(), MessageStatus.SentToServer);
	}

	@Override
	public void transferFailed(OutgoingFile outgoingFile) {
		messageAdapter.refreshMessageStatus(outgoingFile.getId(), MessageStatus.SendFailed);
	}

	@Override
	public void transferCanceled(OutgoingFile outgoingFile) {

	}

	@Override
	public void transferDataSending(OutgoingFile outgoingFile, long fileSize, long sent) {

	}

	/**
	 * A finished download is shown with the same SentToServer status as a finished upload, and a
	 * failed one as SendFailed.
	 */
	@Override
	public void transferComplete(DownloadFile downloadFile) {
		messageAdapter.refreshMessageStatus(downloadFile.getId(), MessageStatus.SentToServer);
	}

	@Override
	public void transferFailed(DownloadFile downloadFile) {
		messageAdapter.refreshMessageStatus(downloadFile.getId(), MessageStatus.SendFailed);
	}

	@Override
	public void transferCanceled(DownloadFile downloadFile) {

	}

	@Override
	public void transferDataSending(DownloadFile downloadFile, long fileSize, long received) {

	}

	/**
	 * Subclass hooks. setSpecialAttribute adjusts every outgoing message; getMessageViewTemplates
	 * feeds the adapter; getCount may return -1 to request a store count; a null from
	 * queryMessages means the default query is used; a null header view is skipped; orderMsg is
	 * both the sort clause and the re-sort trigger.
	 */
	protected abstract void setSpecialAttribute(Message message);
	protected abstract MessageViewTemplate[] getMessageViewTemplates();
	protected abstract int getCount();
	protected abstract List<MessageProperties> queryMessages(int firstResult, int count);
	protected abstract View getListHeaderView(Context context);
	protected abstract String orderMsg();
	/**
	 * getCompId resolves the partner's company in onCreate. getMsgType filters incoming messages
	 * and tags outgoing ones, and getRecentTypeId keys the recent-chat row.
	 */
	protected abstract String getCompId(Context context, String msgOwn);
	protected abstract int getMsgType();
	protected abstract String getRecentTypeId();

}
