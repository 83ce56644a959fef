/*
 * Base screen for a chat conversation: it builds the input bar, emoji pager, "more" panel and
 * hold-to-talk voice recorder, and hands the resulting text or files to abstract hooks. Subclasses
 * supply the title bar, sending, list refresh and every IM or file-transfer callback. Each
 * interface method only forwards to a matching abstract method ending in T. Three bottom panels
 * (more options, voice, emoji) share visibility flags, and each opener closes the others. Photos
 * move through picUrl: startSystemCameraActivity sets it, onActivityResult compresses it after a
 * delay, and handOpenCameraResult sends the file and clears it.
 */
package com.bradatro.oa.im.imactivity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.EventMsgHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ChatEmoji;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.SoundMeter;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imutil.NotificationUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.FaceAdapter;
import com.bradatro.oa.im.imwedgit.MsgListview;
import com.bradatro.oa.im.imwedgit.ViewPagerAdapter;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.PxUtil;
import com.bradatro.oa.util.SoundPoolUtil;
import com.bradatro.oa.util.ToastUtil;
import com.syrenia.im.protocol.packet.MessageReceipt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/***
 * 抽象Activity,聊天相关的基类
 */
public abstract class BaseChatActivity extends BaseActivity implements EventMsgHandler, MsgListview.RequestListViewData, FileTransferHandler {
    public static final int FIRST_COUNT = 50;

    /**
     * Touching this list closes every bottom panel and the keyboard, and forwards ACTION_DOWN and
     * ACTION_UP to a ChatMessageAdapter if one is set.
     */
    private MsgListview mChatMsgListView;
    //聊天内容输入框
    private EditText mEditTextInput;
    /**
     * The "more options" panel; its visibility must stay in step with isChatWaysLinGone, and
     * mChatWaysImg shows btn_more while it is hidden and btn_less while it is open.
     */
    private LinearLayout ChatWaysLin;
    private ImageView mChatWaysImg;
    //发送按钮
    private Button mButtonSend;
    //返回按钮
    private ImageView mBackImg;
    //录音提示区域
    private LinearLayout topLinView;
    private TextView topLinTxtTitle;
    private TextView topLinTxtTime;
    //录音动画
    private LinearLayout mVUMeterLayout;
    /**
     * recordBtn1 is the press target for recording and its window bounds are the hit area;
     * recordBtn2 and recordBtn3 are shown only while a recording runs.
     */
    private ImageView recordBtn1, recordBtn2, recordBtn3;
    /**
     * Voice panel that holds the record buttons; it is visible exactly when btn_vocie is true.
     */
    private RelativeLayout bottomRelView;
    //语音按钮
    private ImageView mImgIconRecord;
    //语音File
    private File voiceFile;
    /**
     * Millisecond timestamps from Date.getTime(), taken at press and release; their difference
     * decides whether a voice clip is long enough to send.
     */
    private long endVoiceT;
    private long startVoiceT;
    /**
     * True while ChatWaysLin is hidden; every handler that hides or shows the panel updates it
     * together with the view.
     */
    private boolean isChatWaysLinGone = true;
    /**
     * True while the voice panel is open; the record icon then shows the keyboard drawable.
     */
    private boolean btn_vocie = false;
    /**
     * Recording state machine: 1 means idle and accepts a new press, 2 means recording and waits
     * for release or cancel.
     */
    private int flag = 1;
    private InputMethodManager inputMethodManager;
    /**
     * When true, the VU meter stops rescheduling itself; set by stop() and onPause(), cleared by
     * start() and onResume().
     */
    private boolean mStopUiUpdate;
    /**
     * Created once in initRecordView; start() and stop() drive it, and updateVUMeterView reads its
     * MediaRecorder amplitude.
     */
    private SoundMeter mSensor;
    /**
     * Created on the UI thread, so every task posted here (timer, VU refresh, delayed UI resets
     * and sends) runs on the main thread.
     */
    private Handler mHandler = new Handler();
    private boolean faceViewGone = true;//表情布局是否可见
    private View faceView;
    private ViewPager vp_face;
    private LinearLayout layout_point;
    private ImageView imgFace;
    /**
     * One inner list per emoji page, taken from FaceConversionUtil in onCreate; it must be set
     * before initViewPager builds one grid per entry.
     */
    private List<List<ChatEmoji>> emojis;
    /**
     * Adapter i belongs to pager position i + 1, because position 0 is a blank padding page.
     */
    private List<FaceAdapter> faceAdapters;
    /**
     * Pager pages: a blank page, one GridView per emoji list, then a second blank page, so its
     * size is emojis.size() + 2.
     */
    private ArrayList<View> pageViews;
    /**
     * One indicator dot per entry in pageViews, so indexes match pager positions; the first and
     * last dots are hidden.
     */
    private ArrayList<ImageView> pointViews;
    /**
     * Index into faceAdapters of the page on screen, kept equal to the pager position minus one.
     */
    private int current = 0;

    /*打开系统相机和相册*/
    public static final int OPEN_CAMERA = 2001;
    /**
     * Request code for the file picker, whose result carries a File in the "selectFile" extra.
     */
    public static final int OPEN_FILE = 1000;
    /**
     * GET_LOC has no case in onActivityResult below, so its result reaches only onActivityResultT
     * and super.
     */
    public static final int GET_LOC = 2002;
    public static final int GET_IMG = 2003;

    //拍照图片存储地址
    private String picUrl;
    private WindowManager.LayoutParams params;
    /**
     * Every message on this handler, whatever its what value, sends the photo at picUrl;
     * compressImg posts to it once compression finishes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handOpenCameraResult();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: emojis must be loaded before initFaceView, and initView must run before
        // initRecordView, which uses mButtonSend and mEditTextInput.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aciticty_chat);
        emojis = FaceConversionUtil.getInstace(this).emojiLists;
        initView();
        initRecordView();
        initFaceView();
        // If the activity was recreated while the camera was open, the saved photo path is
        // restored and sent at once, without the delayed compression step.
        if (savedInstanceState != null && savedInstanceState.containsKey("picUrl")) {
            picUrl = savedInstanceState.getString("picUrl");
            handOpenCameraResult();
        }
    }

    /**
     * Called from initView before any view lookup, so a subclass can set up its title bar on the
     * already inflated layout.
     */
    protected abstract void initTopView(BaseChatActivity activity);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the pending photo path lets onCreate finish the camera flow if the system kills
        // and recreates the activity during capture.
        if (!TextUtils.isEmpty(picUrl)) {
            outState.putString("picUrl", picUrl);
        }
    }

    /**
     * Receives the input text only when it is non-empty; clearing the field afterwards is left to
     * the subclass.
     */
    protected abstract void clickSendBtn(String str);

    /**
     * The steps run in order: views first, then pages, then dots sized from pageViews, then the
     * adapter and page listener that need both lists.
     */
    private void initFaceView() {
        init_View();
        initViewPager();
        initPoint();
        initFaceData();
    }

    /**
     * 刷新页面的时候隐藏底部的layout
     */
    public void hideBottomView() {
        // Exceptions are swallowed, so calling this before the views exist only prints a stack
        // trace.
        try {
            ChatWaysLin.setVisibility(View.GONE);
            isChatWaysLinGone = true;
            ChatWaysLin.getRootView().requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called through onRefresh when MsgListview asks for more data.
     */
    protected abstract void onRefreshT();

    /**
     * When false, the text watcher stops switching between the send button and the record icon;
     * set through setVoiceImgVisibility.
     */
    private boolean needVoice = true;
    //是否正在按住录音
    private boolean handCurrentPerss = false;
    //上一次按下录音按钮的时间
    private long lastPressTime = 0L;

    /**
     * Wires the emoji toggle button; the click listener reads faceView only when clicked, so
     * assigning it at the end of this method is enough.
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
                    // Opening the emoji panel also closes the more panel and the voice panel, so
                    // at most one bottom panel is open at a time.
                    if (faceViewGone) {
                        faceView.setVisibility(View.VISIBLE);
                        imgFace.setBackgroundResource(R.drawable.chat_inputface_press_bg);
                        faceViewGone = false;
                        if (!isChatWaysLinGone) {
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Looked up after the listener is set; the listener only dereferences it on a click, by
        // which time it is assigned.
        faceView = (View) findViewById(R.id.ll_facechoose);
    }

    /**
     * Blank pages at both ends let a swipe past the first or last emoji page land on a real
     * position, which onPageSelected then bounces back.
     */
    private void initViewPager() {
        pageViews = new ArrayList<View>();
        // 左侧添加空页
        View nullView1 = new View(this);
        // 设置透明背景
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        // 中间添加表情页
        faceAdapters = new ArrayList<FaceAdapter>();
        // Each emoji page gets its own grid and adapter; the adapter list order matches pager
        // order shifted by one.
        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(this);
            FaceAdapter adapter = new FaceAdapter(this, emojis.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The click is resolved through faceAdapters.get(current), so it relies on
                        // current having been updated by onPageSelected for the visible page.
                        ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
                        if (emoji.getId() == R.drawable.face_del_icon) {
                            int selection = mEditTextInput.getSelectionStart();
                            String text = mEditTextInput.getText().toString();
                            // Backspace: when the cursor is at the end and the last character is
                            // ']', the whole bracketed token is removed. Example: "hi[smile]" with
                            // cursor 9 gives text2 "]", start 2, and deleting 2 to 9 leaves "hi".
                            // Otherwise one character before the cursor is removed.
                            if (selection > 0) {
                                String text2 = text.substring(selection - 1);
                                if ("]".equals(text2)) {
                                    int start = text.lastIndexOf("[");
                                    int end = selection;
                                    mEditTextInput.getText().delete(start, end);
                                    return;
                                }
                                mEditTextInput.getText().delete(selection - 1, selection);
                            }
                        }
                        // Emojis with a character code are appended at the end of the field as a
                        // spannable image at size 25.
                        if (!TextUtils.isEmpty(emoji.getCharacter())) {
                            SpannableString spannableString = FaceConversionUtil.getInstace(BaseChatActivity.this).addFace(BaseChatActivity.this, emoji.getId(), emoji.getCharacter(), 25);
                            mEditTextInput.append(spannableString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Seven columns per row; with STRETCH_COLUMN_WIDTH the columns share the pager width.
            view.setNumColumns(7);
            // 设置GridView属性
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
        // 页末添加空页
        View nullView2 = new View(this);
        // 设置透明背景
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    /**
     * Builds one 8x8 dot per page inside layout_point, with 10 px side margins.
     */
    private void initPoint() {
        pointViews = new ArrayList<ImageView>();
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            layout_point.addView(imageView, layoutParams);
            // Dots for the two blank padding pages stay hidden, so only real emoji pages show an
            // indicator.
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            // Position 1 is the first real emoji page and the one initFaceData opens, so its dot
            // starts highlighted.
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);
        }
    }

    /**
     * Starts on position 1 (the first emoji page) and sets current to 0 to match its adapter
     * index.
     */
    private void initFaceData() {
        vp_face.setAdapter(new ViewPagerAdapter(pageViews));

        vp_face.setCurrentItem(1);
        current = 0;
        vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Maps pager position to adapter index; on a blank page it is briefly -1 or
                // faceAdapters.size(), until the bounce below selects a real page again.
                current = arg0 - 1;
                // 更新页码指示点
                draw_Point(arg0);
                // Landing on a blank end page jumps back one step inward, and the dot of that real
                // page is lit by hand because draw_Point highlighted the hidden one.
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        vp_face.setCurrentItem(arg0 + 1);// 滑到首个空页则跳回第一个表情页
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        vp_face.setCurrentItem(arg0 - 1);// 滑到末尾空页则跳回最后一个表情页
                        pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.d2);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 绘制游标背景
     */
    public void draw_Point(int index) {
        // Starts at 1 because dot 0 belongs to the hidden blank page; exactly the dot at index is
        // set to d2 and all the others to d1.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }

    }

    /**
     * Runs on every resume: it resets the static counters in NotificationUtil and cancels the one
     * notification id this screen posts, so opening the chat clears pending alerts.
     */
    private void removeNotif() {
        try {
            NotificationUtil.magNotifMap = new HashMap<>();
            NotificationUtil.msgCountMap = 0;
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(-4370);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped entirely; neither the subclass hook nor super
        // sees them.
        if (resultCode == RESULT_OK) {
            try {
                // The subclass sees every successful result first, including the codes handled
                // below.
                onActivityResultT(requestCode, resultCode, data);
                switch (requestCode) {
                    case OPEN_FILE:
                        // The picker returns a Serializable File; a null extra is skipped
                        // silently.
                        File sendFile = (File) data.getSerializableExtra("selectFile");
                        if (sendFile != null) {
                            Log.d("Feee", sendFile.getAbsolutePath());
                            sendFile(sendFile, "[发送文件]", FileUtils.getMimeType(sendFile));
                        }
                        break;
                    case OPEN_CAMERA://打开照相机
                        // The photo is compressed one second later on the UI thread, and only if
                        // picUrl still holds a path; compressImg then schedules the actual send.
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (!TextUtils.isEmpty(picUrl)) {
                                    compressImg();
                                }
                            }
                        };
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                        return;
                    // Each picked path that exists is compressed by
                    // SendImPicActivity.compressChatImg and sent as its own file, in list order;
                    // paths whose compressed copy is missing are skipped.
                    case GET_IMG:
                        if (data != null && data.getStringArrayListExtra("img_select") != null) {
                            ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
                            if (imgList != null && imgList.size() != 0) {
                                for (String path : imgList) {
                                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                        String newPath = SendImPicActivity.compressChatImg(path);
                                        if (!TextUtils.isEmpty(newPath) && new File(newPath).exists()) {
                                            File file = new File(newPath);
                                            sendFile(file, "[图片]", FileUtils.getMimeType(file));
                                        }
                                    }
                                }
                            }
                        }
                        // The camera and gallery cases return here, so super.onActivityResult runs
                        // only for OPEN_FILE, unknown codes, or after an exception.
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hook for request codes the base class does not handle, such as GET_LOC; it runs before the
     * base switch for every successful result.
     */
    protected abstract void onActivityResultT(int requestCode, int resultCode, Intent data);

    /**
     * Single exit for all outgoing files: picked files, gallery images, camera photos and voice
     * clips all arrive here with a label and a MIME type.
     */
    protected abstract void sendFile(File sendFile, String sendText, String mimeType);

    /**
     * Sends the photo at picUrl, or shows a failure toast when the path is empty or the file is
     * missing.
     */
    private void handOpenCameraResult() {
        try {
            if (!TextUtils.isEmpty(picUrl)) {
                File pFile = new File(picUrl);
                // picUrl is cleared before sending, so a second trigger (the handler or a restore
                // in onCreate) finds it empty and shows a toast instead of sending twice.
                picUrl = null;
                if (pFile.exists()) {
                    sendFile(pFile, "图片", FileUtils.getMimeType(pFile));
                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩拍照图片
     */
    private void compressImg() {
        try {
            // On success picUrl points to the compressed copy; on failure it keeps the original
            // path, so the uncompressed photo is still sent.
            picUrl = SendImPicActivity.compressChatImg(picUrl);
        } catch (Exception e) {
            LogUtil.print(e);
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, "拍照压缩失败");
        } finally {
            // Runs even when compression throws; 666 ms later the class handler calls
            // handOpenCameraResult to send whatever picUrl holds.
            Message message = handler.obtainMessage(10);
            handler.sendMessageDelayed(message, 666);
        }
    }

    /**
     * 启动手机相机拍照
     */
    public void startSystemCameraActivity() {
        // Prepares a file named from the current timestamp for the camera app to write into, and
        // remembers its path in picUrl for onActivityResult.
        try {
            picUrl = null;
            // The name uses the pattern yyyyMMdd_HHmmss, so two captures within the same second
            // share a file name.
            String savePath = FileUtils.creatImPhotoSendFile(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg").getAbsolutePath();
            File file = new File(savePath);
            Uri fileUri = Uri.fromFile(file);
            if (fileUri == null) {
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            } else {
                // picUrl is set before the camera starts, so onSaveInstanceState can keep it if
                // the activity is destroyed while the camera runs.
                picUrl = fileUri.getPath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//启动拍照应用的intent
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, OPEN_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the window attributes and the input method service, then wires the title bar, the
     * more panel, the input field, the send button and the message list.
     */
    private void initView() {
        params = getWindow().getAttributes();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called before the findViewById calls below, so the subclass must not depend on fields
        // this method has not yet assigned.
        initTopView(this);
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
                setChatWaysLinVisibility();
            }
        });
        mEditTextInput = (EditText) findViewById(R.id.activity_chat_msg_et);
        // Touching the input shows the keyboard and closes the more, voice and emoji panels, so
        // the keyboard never overlaps an open panel.
        mEditTextInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputMethodManager.showSoftInput(mEditTextInput, 0);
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });
        mButtonSend = (Button) findViewById(R.id.activity_chat_send_btn);
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored; the raw text, not trimmed, is passed to the subclass.
                if (!TextUtils.isEmpty(mEditTextInput.getText().toString())) {
                    clickSendBtn(mEditTextInput.getText().toString());
                }
            }
        });
        mChatMsgListView = (MsgListview) findViewById(R.id.activity_chat_msg_listView);
        // Returns false so the list keeps scrolling and clicking; the panel closing happens only
        // on ACTION_DOWN.
        mChatMsgListView.setOnTouchListener(new View.OnTouchListener() {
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
                        // The adapter learns the down and up actions so it can react to press
                        // state; other adapters are not told.
                        if (mChatMsgListView.getAdapter() instanceof ChatMessageAdapter) {
                            ChatMessageAdapter adapter = (ChatMessageAdapter) mChatMsgListView.getAdapter();
                            if (adapter != null) {
                                adapter.setEvent(event.getAction());
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (mChatMsgListView.getAdapter() instanceof ChatMessageAdapter) {
                            ChatMessageAdapter adapter = (ChatMessageAdapter) mChatMsgListView.getAdapter();
                            if (adapter != null) {
                                adapter.setEvent(event.getAction());
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.print(e);
                }
                return false;
            }
        });
    }

    /**
     * Stores the flag, then always hides the record icon and shows the send button, whatever value
     * is passed; the text watcher keeps them switching only when the flag is true.
     */
    public void setVoiceImgVisibility(boolean needVoice) {
        try {
            this.needVoice = needVoice;
            mImgIconRecord.setVisibility(View.GONE);
            mButtonSend.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the more panel and resets its icon without requesting a relayout.
     */
    protected void hidChatView() {
        ChatWaysLin.setVisibility(View.GONE);
        isChatWaysLinGone = true;
        mChatWaysImg.setBackgroundResource(R.drawable.btn_more);
    }

    /**
     * Binds the record views, starts with only recordBtn1 visible, and shows the record icon in
     * place of the send button until text is typed.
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
        // Needs mButtonSend, which initView assigns, so initRecordView must run after initView.
        mButtonSend.setVisibility(View.GONE);
        mEditTextInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With voice enabled, whitespace-only input counts as empty and shows the record
                // icon; any other text swaps in the send button.
                if (needVoice) {
                    if (TextUtils.isEmpty(mEditTextInput.getText().toString().trim())) {
                        mButtonSend.setVisibility(View.GONE);
                        mImgIconRecord.setVisibility(View.VISIBLE);
                        mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record);
                    } else {
                        mButtonSend.setVisibility(View.VISIBLE);
                        mImgIconRecord.setVisibility(View.GONE);
                    }
                }

            }
        });
        // Toggles the voice panel; opening it hides the keyboard and closes the more and emoji
        // panels.
        mImgIconRecord.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (btn_vocie) {
                    bottomRelView.setVisibility(View.GONE);
                    btn_vocie = false;
                    mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record);
                    bottomRelView.getRootView().requestLayout();
                } else {
                    inputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
                    bottomRelView.setVisibility(View.VISIBLE);
                    recordBtn1.setVisibility(View.VISIBLE);
                    mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record_keybord);
                    btn_vocie = true;
                    if (!isChatWaysLinGone) {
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
        recordBtn1.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                recordBtn1.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                // Touch coordinates are converted to window coordinates by adding the button's
                // window offset, so myTouchEvent can hit-test against several views in one
                // coordinate space.
                return myTouchEvent(event, event.getX() + location[0], event.getY() + location[1]);
            }
        });
    }

    /**
     * Runs hold-to-talk recording from the touch stream. A press on recordBtn1 starts recording
     * (flag 1 to 2), and a release or cancel ends it: it sends, rejects as too short, or discards
     * when released over the top hint area. It returns false only when the storage check fails;
     * otherwise it consumes the event.
     */
    public boolean myTouchEvent(MotionEvent event, float x, float y) {
        try {
            // With no usable storage card nothing is recorded and the touch is not consumed.
            if (!FileUtils.isStorageCardRd(this)) {
                return false;
            }
            // Touches are ignored unless the voice panel is open.
            if (btn_vocie) {
                float eventY = y;
                float eventX = x;
                int[] location = new int[2];
                recordBtn1.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                int btn_rc_Y = location[1];
                int btn_rc_X = location[0];
                int[] del_location = new int[2];
                topLinView.getLocationInWindow(del_location); //获取在当前窗口内的绝对坐标
                int del_Y = del_location[1];
                int del_x = del_location[0];
                // A new recording starts only from the idle state and only when the press falls
                // inside recordBtn1's window bounds.
                if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                    if (eventY >= btn_rc_Y && eventY <= btn_rc_Y + recordBtn1.getHeight() && eventX > btn_rc_X && eventX <= btn_rc_X + recordBtn1.getWidth()) {
                        acquireWakeLock();
                        // A press within 600 ms of the previous press is rejected: the wake lock
                        // taken just above is released and the press flag cleared, so rapid taps
                        // do not start overlapping recordings.
                        if (new Date().getTime() - lastPressTime < 600) {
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
                            // Each recording gets a fresh random file name with the .amr
                            // extension.
                            voiceFile = FileUtils.creatImRecord(UUID.randomUUID().toString() + ".amr");
                            start(voiceFile);
                            flag = 2;
                        }
                    }
                } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && flag == 2) {
                    releaseWakeLock();
                    if (handCurrentPerss) {
                        // Recording is stopped through mSleepTask on the handler, so it runs after
                        // this event finishes, before the delayed UI tasks posted below.
                        mHandler.post(mSleepTask);
                        // Releasing the finger over the top hint area, or a cancelled touch,
                        // cancels: the partial recording is deleted and nothing is sent.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL || (eventY >= del_Y && eventY <= del_Y + topLinView.getHeight() && eventX >= del_x && eventX <= del_x + topLinView.getWidth())) {
                            // Back to idle; the discarded clip is deleted and the hint UI is reset
                            // 100 ms later.
                            flag = 1;
                            if (voiceFile != null && voiceFile.exists()) {
                                voiceFile.delete();
                            }
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    topLinView.setVisibility(View.GONE);
                                    recordBtn2.setVisibility(View.GONE);
                                    recordBtn3.setVisibility(View.GONE);
                                    recordBtn1.setBackgroundResource(R.drawable.record_normal);
                                }
                            }, 100);
                        } else {
                            endVoiceT = new Date().getTime();
                            flag = 1;
                            // Elapsed milliseconds are divided by 1200; for example 1100 ms gives
                            // 0 and is rejected with an error sound, while 2000 ms gives 1 and is
                            // sent.
                            int time = (int) ((endVoiceT - startVoiceT) / 1200);
                            if (time < 1) {
                                new SoundPoolUtil().play(this, R.raw.record_error);
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        topLinView.setVisibility(View.GONE);
                                        recordBtn2.setVisibility(View.GONE);
                                        recordBtn3.setVisibility(View.GONE);
                                        recordBtn1.setBackgroundResource(R.drawable.record_normal);
                                    }
                                }, 100);
                                // Too-short clips return here, with the UI reset 100 ms later and
                                // nothing passed to sendFile.
                                return true;
                            }
                            // The path is captured and voiceFile cleared before the delayed send,
                            // so a new recording started within the delay cannot change which file
                            // is sent.
                            final String fp = voiceFile.getAbsolutePath();
                            voiceFile = null;
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        new SoundPoolUtil().play(BaseChatActivity.this, R.raw.record_finish);
                                        File f = new File(fp);
                                        sendFile(f, "[语音]", "audio/exsyschat");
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
                // While a press is tracked, every event restyles the hint: red with "finger
                // released, cancel send" over the top area, blue with "slide up to cancel"
                // elsewhere.
                if (handCurrentPerss) {
                    if (eventY >= del_Y && eventY <= del_Y + topLinView.getHeight() && eventX >= del_x && eventX <= del_x + topLinView.getWidth()) {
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

    private PowerManager.WakeLock wakeLock;

    /**
     * Keeps the screen from sleeping during a recording; a lock is created and acquired only when
     * none is held by this field.
     */
    public void acquireWakeLock() {

        try {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SEND_VOICE");
                wakeLock.acquire();
            }
        } catch (Exception e) {
            LogUtil.print(e);
        }
    }

    /**
     * Releases only a lock that is actually held, then drops the reference so the next
     * acquireWakeLock creates a new one.
     */
    public void releaseWakeLock() {

        try {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        } catch (Exception e) {
            LogUtil.print(e);
        }
    }

    /**
     * Any key first closes one open panel, in the order voice, more, emoji, and is consumed; only
     * with no panel open does it reach the default handling, such as finishing on back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDone = true;
        try {
            if (btn_vocie) {
                bottomRelView.setVisibility(View.GONE);
                bottomRelView.getRootView().requestLayout();
                mImgIconRecord.setBackgroundResource(R.drawable.syrenia_record);
                btn_vocie = false;
                return isDone;
            }
            if (!isChatWaysLinGone) {
                ChatWaysLin.setVisibility(View.GONE);
                isChatWaysLinGone = true;
                mChatWaysImg.setBackgroundResource(R.drawable.btn_more);
                ChatWaysLin.getRootView().requestLayout();
                return isDone;
            }
            if (!faceViewGone) {
                faceView.setVisibility(View.GONE);
                imgFace.setBackgroundResource(R.drawable.chat_inputface_normal_bg);
                faceViewGone = true;
                return isDone;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isDone = super.onKeyDown(keyCode, event);
        return isDone;
    }

    /**
     * 开始
     */
    private void start(File file) {
        // Resets the peak and the second counter, starts recording into the file, schedules the
        // timer after 10 ms, and starts the self-repeating VU meter refresh.
        try {
            // Cleared so the VU refresh chain started by updateVUMeterView keeps rescheduling
            // itself.
            mStopUiUpdate = false;
            mPreviousVUMax = 0;
            mSensor.start(file, this);
            progress = 0;
            mHandler.postDelayed(mPollTask, 10);
            updateVUMeterView();
            new SoundPoolUtil().play(this, R.raw.record_finish);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止
     */
    private void stop() {
        try {
            progress = 0;
            // Removes the pending timer and stop tasks, so the elapsed-time display freezes, and
            // sets mStopUiUpdate so the next VU refresh does not reschedule.
            mHandler.removeCallbacks(mSleepTask);
            mHandler.removeCallbacks(mPollTask);
            mSensor.stop();
            mStopUiUpdate = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 时间改变
     */
    private void setTime(int holdTime) {
        // Formats a second count as hh:mm:ss with two-digit parts; for example 125 gives hour "0",
        // min "2", sec "5", shown as "00:02:05". A part longer than two digits is left out.
        try {
            String hour = String.valueOf(holdTime / 60 / 60);
            String min = String.valueOf(holdTime / 60);
            String sec = String.valueOf(holdTime % 60);
            StringBuffer timeBuffer = new StringBuffer();
            if (hour.length() == 1) {
                timeBuffer.append("0").append(hour).append(":");
            } else if (hour.length() == 2) {
                timeBuffer.append(hour).append(":");
            }

            if (min.length() == 1) {
                timeBuffer.append("0").append(min).append(":");
            } else if (min.length() == 2) {
                timeBuffer.append(min).append(":");
            }

            if (sec.length() == 1) {
                timeBuffer.append("0").append(sec);
            } else if (sec.length() == 2) {
                timeBuffer.append(sec);
            }
            topLinTxtTime.setText(timeBuffer.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Seconds elapsed in the current recording, advanced by mPollTask and reset by start() and
     * stop().
     */
    int progress = 0;
    /**
     * Counter
     */
    private Runnable mPollTask = new Runnable() {
        // Repeats itself every second until stop() removes it, showing the new count each time.
        public void run() {
            progress++;
            setTime(progress);
            mHandler.postDelayed(mPollTask, 1000);
        }
    };

    /**
     * Posted on release so that stop() runs on the handler after the touch event is handled.
     */
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    /**
     * Posted every 130 ms by updateVUMeterView; the chain ends as soon as mStopUiUpdate is true or
     * the recorder is gone.
     */
    private Runnable mUpdateVUMetur = new Runnable() {
        public void run() {
            if (!mStopUiUpdate) {
                updateVUMeterView();
            }
        }
    };

    //上一次音量高度
    private int mPreviousVUMax;
    //总像素分段
    private final static int VU_PIECE = 11;

    /**
     * 设置音量高度
     */
    private void updateVUMeterView() {
        try {
            // Skips the update, and so ends the refresh chain, when there is no active
            // MediaRecorder.
            if (mSensor != null && mSensor.getMediaRecorder() != null) {
                boolean vu_show[] = new boolean[VU_PIECE];
                //分段
                int vu = mSensor.getMediaRecorder().getMaxAmplitude() * VU_PIECE / 32768;
                // Amplitude 0 to 32767 is scaled to 0 to 10 segments, for example 16384 * 11 /
                // 32768 = 5; the clamp guards the top of the range. The peak marker then holds the
                // highest level and falls one segment per refresh.
                if (vu >= VU_PIECE)
                    vu = 10;
                //保留峰值并逐步回落
                if (vu >= mPreviousVUMax)
                    mPreviousVUMax = vu;
                else if (mPreviousVUMax > 0)
                    mPreviousVUMax--;

                // Segments up to the current level are lit, plus the single segment at the held
                // peak.
                for (int i = 0; i < VU_PIECE; i++) {
                    if (i <= vu)
                        vu_show[i] = true;
                    else if (i == mPreviousVUMax)
                        vu_show[i] = true;
                    else
                        vu_show[i] = false;
                }
                // Scheduled before the views are rebuilt, so the next refresh is queued even if
                // building them throws.
                mHandler.postDelayed(mUpdateVUMetur, 130);
                // The meter is rebuilt from scratch each time: 11 image views of 15x7 dp, with lit
                // ones using record_progress_cancel and the rest left empty.
                mVUMeterLayout.removeAllViews();
                for (boolean show : vu_show) {
                    ImageView imageView = new ImageView(this);
                    if (show)
                        imageView.setImageResource(R.drawable.record_progress_cancel);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PxUtil.dip2px(this, 15), PxUtil.dip2px(this, 7));
                    lp.setMargins(4, 0, 4, 0);
                    imageView.setLayoutParams(lp);
                    mVUMeterLayout.addView(imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a protocol Message into an ImMessage for local display: ids come from the packet, and
     * msgOwn is set to the recipient id.
     */
    public static ImMessage getImMessage(com.syrenia.im.protocol.packet.Message msg) {
        ImMessage item = new ImMessage();
        item.setMsgId(msg.getId().toString());
        item.setMsgComponentId(msg.getTo().getComponentId());
        item.setMsgType(msg.getMessageType());
        item.setMsgBusinessType(msg.getBusinessType());
        item.setMsgBody(msg.getMessageBody());
        item.setMsgFrom(msg.getFrom().getId());
        item.setMsgTo(msg.getTo().getId());
        // The sender id is read from the packet's string attribute with key 1.
        item.setMsgSenderId(msg.getStringAttribute(1));
        item.setMsgOwn(msg.getTo().getId());
        item.setMsgReceive(false);
        // The new item starts as not received and in the Sending state, stamped with the local
        // time of creation.
        item.setMsgSendStatus(MessageSendStatusEnum.Sending.toString());
        item.setMsgTime(new Date());//消息插入到的开始的时间
        return item;
    }

    @Override
    protected void onDestroy() {
        // Clears press and recording state, releases the wake lock and stops the recorder and
        // timers, so nothing keeps running after the screen closes.
        super.onDestroy();
        handCurrentPerss = false;
        lastPressTime = 0;
        releaseWakeLock();
        stop();
        flag = 1;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears chat notifications each time the screen returns to the foreground, and lets the
        // VU refresh run again.
        removeNotif();
        mStopUiUpdate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard and stops the VU meter from rescheduling while the screen is not
        // visible.
        inputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
        mStopUiUpdate = true;
    }

    @Override
    public boolean onReceiveMessage(Object ms) {
        // The subclass's return value is passed back unchanged to the caller of the
        // EventMsgHandler.
        return onReceiveMessageT(ms);
    }

    protected abstract boolean onReceiveMessageT(Object ms);

    @Override
    public void onClientReceiptMessage(MessageReceipt message) {
        // 别人收到了消息。
        onClientReceiptMessageT(message);
    }

    protected abstract void onClientReceiptMessageT(MessageReceipt message);

    @Override
    public void onRefresh() {
        // MsgListview calls this when it wants more data; the base class only forwards it.
        onRefreshT();
    }

    /***
     * 设置发送其他
     */
    public void setChatWaysLinVisibility() {
        // Toggles the more panel; opening it closes the voice and emoji panels, closing it only
        // resets the icon. Any exception is swallowed.
        try {
            if (isChatWaysLinGone) {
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
        } catch (Exception e) {

        }

    }

    @Override
    public void onServerReceiptMessage(com.syrenia.im.protocol.packet.Message message) {
        // Server receipt, client receipt and delivery-failure callbacks all forward directly to
        // the matching subclass hooks.
        onServerReceiptMessageT(message);

    }

    protected abstract void onServerReceiptMessageT(com.syrenia.im.protocol.packet.Message message);

    @Override
    public void onDeliverFailedMessage(com.syrenia.im.protocol.packet.Message message) {
        // Called with the packet that could not be delivered; the subclass decides how to mark it.
        onDeliverFailedMessageT(message);
    }

    protected abstract void onDeliverFailedMessageT(com.syrenia.im.protocol.packet.Message message);

    @Override
    public void onComplete(FileTransferInfo info) {
        // File transfer callbacks (complete, cancel, data, error) forward to subclass hooks with
        // no base-class handling.
        onCompleteT(info);
    }

    protected abstract void onCompleteT(FileTransferInfo info);

    @Override
    public void onCancel(FileTransferInfo info) {
        onCancelT(info);
    }

    protected abstract void onCancelT(FileTransferInfo info);

    @Override
    public void onData(FileTransferInfo info, long fileSize, long sent) {
        // Progress reports pass the total size and the amount sent so far through unchanged.
        onDataT(info, fileSize, sent);
    }

    protected abstract void onDataT(FileTransferInfo info, long fileSize, long sent);

    @Override
    public void onError(FileTransferInfo info) {
        onErrorT(info);
    }

    protected abstract void onErrorT(FileTransferInfo info);
}
