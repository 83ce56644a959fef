/*
 * Shows a feed of zone posts, for one group when the launching intent carries "groupId" and for
 * the current user otherwise, where the user can refresh, page, comment, like and delete. A
 * pull-down refresh fetches page 1 from the server when the IM service is connected and reads the
 * local store when it is not; a pull-up appends the next page until the list size reaches the
 * server's totalRow. The adapter reports user actions through the inner Myflush callbacks, which
 * edit zoneList in place and pass each change to ZoneContentTool. A main-thread Handler carries
 * the unread count and header background back to the views.
 */
package com.eltetec.chat.zone.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.chat.groupchat.CompGroupDetialActivity;
import com.eltetec.chat.groupchat.DepartGroupDetialActivity;
import com.eltetec.chat.groupchat.GroupListener;
import com.eltetec.chat.groupchat.PersonalGroupDetialActivity;
import com.eltetec.chat.zone.GxZoneReplyType;
import com.eltetec.chat.zone.ListDialog;
import com.eltetec.chat.zone.RefreshLayout;
import com.eltetec.chat.zone.ZoneContentTool;
import com.eltetec.chat.zone.ZoneService;
import com.eltetec.chat.zone.ZoneSetSP;
import com.eltetec.chat.zone.adapter.GxZoneActivityAdapter;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Group;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.entity.Reply;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.ImSimpleDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, refresh, load-more and group-change listener, so the same instance is
 * registered with the refresh layout and with the group service.
 */
public class GxZoneActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,GroupListener {

    /**
     * Request code for the personal zone screen; a RESULT_OK reply either inserts the returned
     * post or reloads page 1.
     */
    public static final int REF_VIEW = 105;
    private ListView listView;
    private PopupWindow window;
    private PopupWindow editWindow;
    /**
     * Anchor view for the comment input popup, which showDiscuss pins to its bottom edge.
     */
    private RelativeLayout topLayout;// 整个窗口布局
    private GxZoneActivityAdapter zoneAdapter;// 适配器
    /**
     * Backing list shared by the adapter and every callback; refresh replaces its contents,
     * load-more appends to it, and Myflush edits it in place.
     */
    private List<ZoneItemContent> zoneList;// 数据集合
    /**
     * Set to myImNumber in both launch modes; it is used as the userId request parameter and as
     * the author of new replies and likes.
     */
    private String imNumber;// 个人ID
    private String myImNumber;//我的IMNUMBER
    private String groupId;// 群组ID
    private RefreshLayout pullToRefreshLayout;// 刷新布局
    private View headView;// 头部布局
    /**
     * Starts at 1 and is overwritten by each server response; it is incremented when a post is
     * added and decremented when one is deleted, so that onLoad's size check stays in step with
     * the list.
     */
    private long totalRow = 1;// 总共的条数
    private int totalNo;
    /**
     * Last page number the server reported; load-more asks for this value plus one.
     */
    private int pageNo;// 页码
    /**
     * Page size sent with both the refresh request and the load-more request.
     */
    private int pageSize = 12;// 每页最多的的条数
    private Button sendBtn;// 发送按钮
    private EditText replyEdit; // 发送内容
    private TextView newsNum;// 未读消息数量
    private LinearLayout gx_zone_new_msg ;//最新消息
    private ImageView pathHeadImage;// 头部背景
    /**
     * Message codes for the Handler below: 100 and 101 show or hide the unread banner, while 1000
     * and 1001 choose between a loaded bitmap and the default header drawable.
     */
    private final int hasMsg = 100;// 有消息
    private final int notMsg = 101;// 没有消息
    private final int notBgPath = 1001;
    private final int hasBgPath = 1000;
    private Handler handler;
    /**
     * Path of the file the camera was told to write to; it is read back when request code 101
     * returns.
     */
    private String picUrl;//设置背景
    /**
     * Chosen in onCreate: group endpoint in group mode and user endpoint otherwise; both the
     * refresh and the load-more request use it.
     */
    public CmdUrl LOADGROUPORUSERZONES;//获取群或个人空间的接口
    /**
     * Starts empty; openAlbum subtracts its size from 1 to get the album's selection limit.
     */
    private ArrayList<GxZoneFileManage> listTemp = new ArrayList<>();
    /**
     * One list dialog reused for every reply action menu; handReply re-initialises it with new
     * items each time.
     */
    private ListDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setContentView, but it reads views that only initView assigns, so no
        // message may be sent to it before initView has run.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // arg1 holds the unread count; the banner also gets this activity as click
                    // listener, which onClick routes to the unread list.
                    case hasMsg:
                        gx_zone_new_msg.setVisibility(View.VISIBLE);
                        gx_zone_new_msg.setOnClickListener(GxZoneActivity.this);
                        newsNum.setText(msg.arg1 + "");
                        break;
                    case notMsg:
                        gx_zone_new_msg.setVisibility(View.GONE);
                        break;
                    case notBgPath:
                        pathHeadImage.setImageResource(R.drawable.gx_zone_hend_bg);
                        break;
                    case hasBgPath:
                        // msg.obj must be a Bitmap for this code; the cast throws for any other
                        // type.
                        pathHeadImage.setImageBitmap((Bitmap) msg.obj);
                        break;
                }
            }
        };
        setContentView(R.layout.gx_zone_activity_modify);
        myImNumber=application.getContactService().getMyImNumber();
        // The "groupId" extra selects group mode; without it groupId stays null, and the later
        // TextUtils.isEmpty checks use that to leave groupId out of requests and queries.
        if (getIntent().hasExtra("groupId")) {
            groupId = getIntent().getStringExtra("groupId");
            imNumber = myImNumber;
            LOADGROUPORUSERZONES=CmdUrl.loadGroupZones;
        } else {
            LOADGROUPORUSERZONES=CmdUrl.loadZones;
            imNumber = myImNumber;
        }
        dialog = new ListDialog(this);
        initView();
        // Registered here and removed in onDestroy, so group changes reach onGroupsChanged only
        // while the activity exists.
        application.getGroupService().addContactListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getGroupService().removeContactListener(this);
    }

    /**
     * Wires the header, refresh layout, popup and adapter. The order matters: pathHeadImage must
     * be assigned before setHeadImage posts to the handler, and the popup must exist before the
     * adapter receives it.
     */
    private void initView() {
        findViewById(R.id.topbar_back).setOnClickListener(this);
        ImageView topbar_menu=((ImageView) findViewById(R.id.topbar_menu));
        if (getIntent().hasExtra("groupId")) {
            ((TextView) findViewById(R.id.topbar_title)).setText("群空间");
        }
        topbar_menu.setOnClickListener(this);
        pageNo = 1;
        pullToRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.content_view);
        headView = LayoutInflater.from(this).inflate(R.layout.gx_zone_head_item, null);
        headView.setClickable(false);
        ImageView userPhoto = (ImageView) headView.findViewById(R.id.user_photo);
        FrameLayout ll_img= (FrameLayout) headView.findViewById(R.id.ll_img);
        pathHeadImage = (ImageView) headView.findViewById(R.id.path_head_image);
        gx_zone_new_msg = (LinearLayout) headView.findViewById(R.id.gx_zone_new_msg);
        // Asks ZoneContentTool to post the header background result to the handler as one of the
        // two background messages.
        ZoneContentTool.newInstance(this).setHeadImage(handler);
        TextView userName = (TextView) headView.findViewById(R.id.user_name);
        newsNum = (TextView) headView.findViewById(R.id.news_num);
        // In group mode the header shows the group name as a link and hides the user photo; in
        // personal mode it shows the user's name and photo instead.
        if (getIntent().hasExtra("groupId")) {
            TextView groupName = ((TextView) headView.findViewById(R.id.group_name_zone));
            groupName.setText(application.getGroupService().getGroupName(groupId) + ">>");
            userPhoto.setVisibility(View.INVISIBLE);
            ll_img.setVisibility(View.INVISIBLE);
            groupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Looks the group up again by the intent extra on each tap, so the detail
                        // screen opened matches the group's stored type at that moment.
                        Group group=application.getEntityManager().get(Group.class,getIntent().getStringExtra("groupId"));
                        if(group!=null&&group.getType()!=null){
                            Intent intent=null;
                            // Types D, E and P each map to their own detail activity; any other
                            // type leaves intent null and the tap does nothing.
                            switch (group.getType()){
                                case D:
                                    intent = new Intent(new Intent(GxZoneActivity.this, DepartGroupDetialActivity.class));
                                    break;
                                case E:
                                    intent = new Intent(new Intent(GxZoneActivity.this, CompGroupDetialActivity.class));
                                    break;
                                case P:
                                    intent = new Intent(new Intent(GxZoneActivity.this, PersonalGroupDetialActivity.class));
                                    break;
                            }
                            if(intent!=null){
                                intent.putExtra("groupId",group.getId());
                                startActivity(intent);
                            }
                        }
                    } catch (PersistException e) {
                        Logger.e(e.getMessage(),e);
                    }
                }
            });
        } else {
            userName.setText(""+application.getContactService().getContactShowName(imNumber));
            application.getIconService().getIconLoader().requestIcon(imNumber, userPhoto);
            userPhoto.setOnClickListener(this);
            // Only the personal header lets a long press change the background; returning true
            // consumes the press, and any exception from the chooser is ignored.
            pathHeadImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        selectPhotoOrCamera();
                    } catch (Exception e) {}
                    return true;
                }
            });
        }
        // The header becomes list row 0, which is why showDiscussDialog adds 1 to an item's
        // position when scrolling to it.
        listView.addHeaderView(headView);
        pullToRefreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
        pullToRefreshLayout.setOnRefreshListener(this);
        pullToRefreshLayout.setOnLoadListener(this);
        topLayout = (RelativeLayout) findViewById(R.id.friend_circle);
        initPopWindow();
        zoneAdapter = new GxZoneActivityAdapter(this, window, new Myflush());
        listView.setAdapter(zoneAdapter);
        zoneList = new ArrayList<>();
        // Asks the refresh layout to start a refresh as soon as the view is built.
        pullToRefreshLayout.autoRefresh();
    }


    @Override
    public void onRefresh() {
        initNewMsg();
        if (application.getImService().isConnected()) {
            getRefreshData();
        } else {
            loadLocal();
        }
    }

    @Override
    public void onLoad() {
        // An int size is compared with the long totalRow. For example, with totalRow 30 and 30
        // items loaded, the spinner stops and a "all loaded" toast appears; with 24 loaded, page
        // pageNo+1 is requested.
        if (zoneList.size() == totalRow) {
            pullToRefreshLayout.setLoading(false);
            ToastUtil.showToast(this, 2,"已经全部加载完成");
        } else {
            getLoadMoreData();
        }
    }

    /**
     * Builds the focusable, wrap-content action popup that the adapter receives; the transparent
     * background with outside touch lets a tap elsewhere dismiss it.
     */
    private void initPopWindow() {
        View view = getLayoutInflater().inflate(R.layout.gx_zone_up_layout, null);
        window = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        window.setAnimationStyle(R.style.reply_window_anim);
        window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        window.setOutsideTouchable(true);

    }

    /**
     * Built lazily on the first comment or reply; it holds the shared input field and send button,
     * whose click listener is replaced for each new target.
     */
    private void initFaceView() {
        View editView = getLayoutInflater().inflate(R.layout.gx_zone_reply_face_layout, null);
        editWindow = new PopupWindow(editView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        editWindow.setOutsideTouchable(true);
        replyEdit = (EditText) editView.findViewById(R.id.et_sendmessage);
        sendBtn = (Button) editView.findViewById(R.id.btn_send);
    }

    /**
     * Reads the unread count off the main thread and reports it by message code; a count of 0 or
     * below hides the banner.
     */
    private void initNewMsg(){
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                int count=ZoneService.getInstance(GxZoneActivity.this).getUnReadMsgCount();
                if(count>0){
                    Message msg=new Message();
                    msg.what=hasMsg;
                    msg.arg1=count;
                    handler.sendMessage(msg);
                }else{
                    handler.sendEmptyMessage(notMsg);
                }
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View v) {
        // Opening the unread list hides the banner at once, without waiting for the next count
        // check.
        if (v.getId() == R.id.gx_zone_new_msg) {
            Intent intentMsgList= new Intent(this, GxZoneUnReadMsgActivity.class);
            startActivity(intentMsgList);
            gx_zone_new_msg.setVisibility(View.GONE);
        } else if (v.getId() == R.id.user_photo) {
            Intent intent = new Intent(this, GxZoneMyActivity.class);
            intent.putExtra("imNumber", imNumber);
            startActivityForResult(intent, REF_VIEW);
        } else if (v.getId() == R.id.topbar_back) {
            finish();
        } else if (v.getId() == R.id.topbar_menu) {
            // groupId is null in personal mode; the send dialog receives it either way.
            new ZoneSendSelectDialog(this,groupId).showN();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only on RESULT_OK; a cancelled camera, album or profile screen
        // changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REF_VIEW:
                    try {
                        // Counts the returned post ahead of time, so load-more does not treat the
                        // enlarged list as complete too early.
                        totalRow++;
                        if (data.hasExtra("msgContent")) {
                            ZoneItemContent zoneItemContentT = (ZoneItemContent) data.getSerializableExtra("msgContent");
                            // A returned post is inserted at the top without a network call; when
                            // no post comes back, page 1 is fetched instead.
                            zoneList.add(0, zoneItemContentT);
                            zoneAdapter.setData(zoneList);
                            zoneAdapter.notifyDataSetChanged();
                        } else {
                            getRefreshData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Camera result: picUrl was set by openCamera before launch, and the file is used
                // only if the camera actually wrote it.
                case 101:
                    try {
                        if (!TextUtils.isEmpty(picUrl)) {
                            File file = new File(picUrl);
                            if (file.exists()) {
                                // Stores the image path as the zone background and then reloads
                                // the header image through the handler.
                                new ZoneSetSP(GxZoneActivity.this).saveZoneSetSP(file.getAbsolutePath());
                                ZoneContentTool.newInstance(this).setHeadImage(handler);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Album result: only the first path in "img_select" is used, and only if that file
                // exists.
                case 2003:
                    try {
                        if (data != null && data.getStringArrayListExtra("img_select") != null) {
                            ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
                            if (imgList.size() > 0 && !TextUtils.isEmpty(imgList.get(0))) {
                                try {
                                    File file = new File(imgList.get(0));
                                    if (file.exists()) {
                                        new ZoneSetSP(GxZoneActivity.this).saveZoneSetSP(file.getAbsolutePath());
                                        ZoneContentTool.newInstance(this).setHeadImage(handler);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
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
     * 刷新数据
     */
    private void getRefreshData() {
        try {
            JSONObject parms = new JSONObject();
            if (!TextUtils.isEmpty(groupId)) {
                JsonUtil.setString(parms, "groupId", groupId);
            }
            JsonUtil.setString(parms, "userId", imNumber);
            JsonUtil.setInt(parms, "pageNo", 1);
            JsonUtil.setInt(parms, "pageSize", pageSize);
            ZoneService.getInstance(this).loadUserZones(this, parms,LOADGROUPORUSERZONES, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        if (ret.getBoolean("success")) {
                            JSONObject object = ret.getJSONObject("messages");
                            // totalRow, totalNo and pageNo all come from the "messages" object, so
                            // a later load-more continues from whatever page the server reports
                            // here.
                            totalRow = object.getLong("totalRow");
                            totalNo = object.getInt("totalNo");
                            pageNo = object.getInt("pageNo");
                            if (object.has("zoneList")) {
                                // The list is cleared only when the response carries "zoneList"; a
                                // success response without that key keeps the old items but still
                                // saves and redraws them.
                                zoneList.clear();
                                List<ZoneItemContent> tempList=ZoneService.getInstance(GxZoneActivity.this).getZoneContent(object.getJSONArray("zoneList"));
                                // Each item goes through setLocal before it joins the list, the
                                // same as in the load-more and local paths.
                                updateFileInfo(tempList);
                                zoneList.addAll(tempList);
                            }
                            ZoneService.getInstance(GxZoneActivity.this).saveZoneContent(zoneList);
                            zoneAdapter.setData(zoneList);
                            zoneAdapter.notifyDataSetChanged();
                            ToastUtil.showToast(GxZoneActivity.this, 2,"刷新成功");
                        } else {
                            ToastUtil.showToast(GxZoneActivity.this, 2,"获取失败");
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToast(GxZoneActivity.this, 2,"解析错误");
                        e.printStackTrace();
                    }
                    // Runs after both a success and a JSON error, so the spinner stops either way;
                    // onFailure stops it for network errors.
                    pullToRefreshLayout.setRefreshing(false);
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    ToastUtil.showToast(GxZoneActivity.this, 2,getResources().getString(R.string.toast_hand_fail));
                    pullToRefreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline path: it replaces the list with stored rows, passing offset 0 and count 10, filtered
     * on TO_TYPEID in group mode. The finally block stops the spinner even when loading throws.
     */
    private void loadLocal(){
        try{
            ToastUtil.showToast(this, 2,"获取网络数据失败");
            zoneList.clear();
            if(TextUtils.isEmpty(groupId)){
                JSONArray array = ZoneService.getInstance(this).getZoneArray(null,null, 0,10);
                zoneList.addAll(ZoneService.getInstance(this).getZoneContent(array));
            }else{
                JSONArray array = ZoneService.getInstance(this).getZoneArray(QueryWhereUtil.toWhereClause("TO_TYPEID"),new Object[]{groupId}, 0,10);
                zoneList.addAll(ZoneService.getInstance(this).getZoneContent(array));
            }
            updateFileInfo(zoneList);
            refreshAdapterData();
        }catch (Exception e){
            return;
        }finally {
            pullToRefreshLayout.setRefreshing(false);
        }

    }
    private void refreshAdapterData(){
        zoneAdapter.setData(zoneList);
        zoneAdapter.notifyDataSetChanged();
    }
    /**
     * 加载更多
     */
    private void getLoadMoreData() {
        try {
            JSONObject parms = new JSONObject();
            if (!TextUtils.isEmpty(groupId)) {
                JsonUtil.setString(parms, "groupId", groupId);
            }
            JsonUtil.setString(parms, "userId", imNumber);
            JsonUtil.setInt(parms, "pageNo", pageNo + 1);
            JsonUtil.setInt(parms, "pageSize", pageSize);
            ZoneService.getInstance(this).loadUserZones(this, parms,LOADGROUPORUSERZONES, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        if (ret.getBoolean("success")) {
                            JSONObject object = ret.getJSONObject("messages");
                            totalRow = object.getLong("totalRow");
                            totalNo = object.getInt("totalNo");
                            pageNo = object.getInt("pageNo");
                            if (object.has("zoneList")) {
                                List<ZoneItemContent> tempList=ZoneService.getInstance(GxZoneActivity.this).getZoneContent(object.getJSONArray("zoneList"));
                                updateFileInfo(tempList);
                                zoneList.addAll(tempList);
                            }
                            refreshAdapterData();
                        } else {
                            ToastUtil.showToast(GxZoneActivity.this, 2,"获取失败");
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToast(GxZoneActivity.this, 2,"获取失败");
                        e.printStackTrace();
                    }
                    // Clears the loading state after a success or a JSON error; onFailure below
                    // does the same for network errors.
                    pullToRefreshLayout.setLoading(false);
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    pullToRefreshLayout.setLoading(false);
                    ToastUtil.showToast(GxZoneActivity.this, 2,getResources().getString(R.string.toast_hand_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes each item through ZoneContentTool.setLocal before it reaches the adapter.
     */
    private void updateFileInfo(List<ZoneItemContent> list){
        ZoneContentTool tool=ZoneContentTool.newInstance(this);
        for(ZoneItemContent content:list){
            tool.setLocal(content);
        }
    }
    /**
     * listView 刷新自己
     */
    public class Myflush implements GxZoneActivityAdapter.FlushListView {
        @Override
        public void flush() {
        }

        @Override
        public void getReplyByTrendId(Object tag) {
        }

        /**
         * v's tag must be the ZoneItemContent being commented on. The Reply is filled in up front
         * and captured by the send listener, so one tap of send posts it to that item.
         */
        @Override
        public void showDiscussDialog(View v) {
            if (editWindow == null) {
                initFaceView();
            }
            final ZoneItemContent zoneItemContent = (ZoneItemContent) v.getTag();
            final Reply reply = new Reply();
            reply.setZoneId(zoneItemContent.getZoneId());
            reply.setCreateUserId(imNumber);
            reply.setCreateUserName(application.getContactService().getMyName());
            // Adds 1 because the header view occupies list row 0.
            listView.setSelection(zoneItemContent.position + 1);
            showDiscuss();
            if (replyEdit != null) {
                replyEdit.setHint("评论：");
            }
            if (sendBtn != null) {
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The 500-character limit is checked on the untrimmed text, while
                        // emptiness is checked on the trimmed text. For example, 501 characters
                        // give the length toast, and three spaces give the "please enter content"
                        // toast.
                        if (!TextUtils.isEmpty(replyEdit.getEditableText().toString().trim()) && replyEdit.getText().toString().length() > 500) {
                            ToastUtil.showToast(getApplicationContext(), 2,"文字超过500个");
                        } else if (!TextUtils.isEmpty(replyEdit.getEditableText().toString().trim())) {
                            reply.setContentText(replyEdit.getEditableText().toString());
                            reply.setReplyType(GxZoneReplyType.COMMENT);
                            saveReply(reply);
                            editWindow.dismiss();
                            replyEdit.setText("");
                            replyEdit.setHint("");
                            InputMethodManager imm = (InputMethodManager) GxZoneActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);

                        } else {
                            ToastUtil.showToast(GxZoneActivity.this, 2,"请输入内容");
                        }
                    }
                });
            }
        }

        @Override
        public void saveReply(Reply reply) {
            // Sends the reply first and then adds it locally to the first item whose zoneId
            // matches; the replyList is created when it is null.
            ZoneContentTool.newInstance(GxZoneActivity.this).sendReply(reply);
            for (int i = 0; i < zoneList.size(); i++) {
                ZoneItemContent itemContent = zoneList.get(i);
                if (reply.zoneId.equals(itemContent.getZoneId())) {
                    if (itemContent.replyList == null) {
                        itemContent.replyList = new ArrayList<>();
                    }
                    itemContent.replyList.add(reply);
                    zoneList.set(i, itemContent);
                    break;
                }
            }
            zoneAdapter.notifyDataSetChanged();
        }

        @Override
        public void addTrendParise(Long zoneId) {
            for (int i = 0; i < zoneList.size(); i++) {
                ZoneItemContent itemContent = zoneList.get(i);
                if (zoneId.equals(itemContent.getZoneId())) {
                    Reply reply = new Reply();
                    if (itemContent.replyUpList == null) {
                        itemContent.replyUpList = new ArrayList<>();
                    }
                    reply.createUserId = imNumber;
                    reply.zoneId = zoneId;
                    reply.createUserName = application.getContactService().getMyName();
                    reply.replyType = GxZoneReplyType.UP;
                    itemContent.replyUpList.add(reply);
                    itemContent.isFavour = true;
                    zoneList.set(i, itemContent);
                    ZoneContentTool.newInstance(GxZoneActivity.this).addUp2Zone(reply);
                    break;
                }
            }
            zoneAdapter.notifyDataSetChanged();
        }

        @Override
        public void delTrendById(Long zoneId) {
            ZoneContentTool.newInstance(GxZoneActivity.this).delZoneContent(zoneId);
            for (ZoneItemContent zoneItemContent : zoneList) {
                if (zoneItemContent.getZoneId().equals(zoneId)) {
                    zoneList.remove(zoneItemContent);
                    totalRow--;
                   // Stopping right after the remove keeps the for-each loop from advancing over
                   // the modified list, which would throw ConcurrentModificationException.
                   break;
                }
            }
            zoneAdapter.notifyDataSetChanged();
        }

        @Override
        public void getViewPosition(int position) {
        }

        @Override
        public void handReply(final Reply reply) {
            String[] items=new String[]{"复制","回复"};
            if(reply.createUserId.equals(myImNumber)){
                   items=new String[]{"复制","回复","删除"};
            }
            dialog.init(items, new ListDialog.ListDialogItemOnclick() {
                @Override
                public void onClick(View v) {
                  TextView v2=(TextView)v;
                    if("复制".equals(v2.getText())){
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(reply.contentText);
                        ToastUtil.showToast(GxZoneActivity.this, 2,"复制成功");
                    }else if("回复".equals(v2.getText())){
                        if (editWindow == null) {
                            initFaceView();
                        }
                        if (replyEdit != null) {
                            if (!imNumber.equals(reply.createUserId)) {
                                // Replying to someone else sets a "reply to <name>" hint; replying
                                // to one's own comment uses the plain comment hint.
                                replyEdit.setHint("回复" + reply.createUserName + "：");
                            } else {
                                replyEdit.setHint("评论：");
                            }
                        }
                        showDiscuss();
                        if (sendBtn != null) {
                            sendBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!TextUtils.isEmpty(replyEdit.getEditableText().toString().trim()) && replyEdit.getText().toString().length() > 500) {
                                        ToastUtil.showToast(getApplicationContext(), 2,"文字超过500个");
                                    } else if (!TextUtils.isEmpty(replyEdit.getEditableText().toString().trim())) {
                                        // A new Reply is built for each send. replyUserId and
                                        // replyUserName are set only when replying to another
                                        // user, so a reply to oneself is stored as a plain
                                        // comment.
                                        final Reply reply1 = new Reply();
                                        reply1.setZoneId(reply.zoneId);
                                        reply1.setCreateUserId(imNumber);
                                        reply1.setReplyType(GxZoneReplyType.COMMENT);
                                        reply1.setCreateUserName(application.getContactService().getMyName());
                                        if (!imNumber.equals(reply.createUserId)) {
                                            reply1.setReplyUserId(reply.createUserId);
                                            reply1.setReplyUserName(reply.createUserName);
                                        }
                                        reply1.setContentText(replyEdit.getEditableText().toString());
                                        saveReply(reply1);
                                        editWindow.dismiss();
                                        replyEdit.setText("");
                                        replyEdit.setHint("");
                                    } else {
                                        ToastUtil.showToast(GxZoneActivity.this, 2,"请输入内容");
                                    }

                                }
                            });
                        }
                    }else if("删除".equals(v2.getText())){
                        delReply(reply);
                    }
                    // Runs after every choice, so the menu closes whether the user copied, replied
                    // or deleted.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        @Override
        public void delReply(Reply reply) {
                for (int i = 0; i < zoneList.size(); i++) {
                    ZoneItemContent itemContent = zoneList.get(i);
                    if (reply.zoneId.equals(itemContent.getZoneId())) {
                        itemContent.replyList.remove(reply);
                        ZoneContentTool.newInstance(GxZoneActivity.this).delReply(reply.replyId);
                        break;
                    }
                }
                zoneAdapter.notifyDataSetChanged();
        }

        @Override
        public void delReplyUp(ZoneItemContent itemContent) {
            for (final Reply reply : itemContent.replyUpList) {
                if (reply.createUserId.equals(myImNumber)) {
                    ZoneContentTool.newInstance(GxZoneActivity.this).delReply(reply.replyId);
                    itemContent.replyUpList.remove(reply);
                    itemContent.setFavour(false);
                    break;
                }
            }
            zoneAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onGroupsChanged() {
       try{
           if (getIntent().hasExtra("groupId")) {
               Group group=application.getEntityManager().get(Group.class,getIntent().getStringExtra("groupId"));
               if(group!=null&&group.getAvailable()){
                   TextView groupName = ((TextView) headView.findViewById(R.id.group_name_zone));
                   groupName.setText(group.getName() + ">>");
               }else{
                   finish();
               }
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * 评论输入弹出框
     */
    private void showDiscuss() {
        editWindow.setFocusable(true);
        editWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editWindow.showAtLocation(topLayout, Gravity.BOTTOM, 0, 0);
        final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                manager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        window.dismiss();
    }

    public void selectPhotoOrCamera() {
        // Offers album or camera as the source for the header background.
        new ImSimpleDialog(this, "设置背景图片").createItems(getDefaultTextShareItems2Zone()).showD();
    }

    private List<ImSimpleDialog.Item> getDefaultTextShareItems2Zone() {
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
     * 拍摄照片
     */
    public void openCamera() {
        try {
            // Cleared first, so a failed launch leaves no stale path for the request code 101
            // result.
            picUrl = null;
            // Names the file from the current time as a "yyyyMMdd_HHmmss" stamp plus ".jpg", so
            // two photos taken in the same second share a name.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String filename = timeStampFormat.format(new Date());
            final File path = application.getFileService().creatImPhotoSendFile(filename + ".jpg");
            final File file = new File(path.getAbsolutePath());
            Uri outputFileUri = Uri.fromFile(file);
            if (outputFileUri == null) {
                Toast.makeText(GxZoneActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
            } else {
                picUrl=outputFileUri.getPath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // The camera writes to outputFileUri, and onActivityResult with code 101 reads
                // that file back through picUrl.
                startActivityForResult(intent, 101);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // The album limit is 1 minus the size of listTemp; with listTemp empty, as it starts, one
        // image can be chosen, and the result returns as code 2003.
        int tempCount = 1;
        if (listTemp != null) {
            tempCount = tempCount - listTemp.size();
        }
        Intent intent = new Intent(GxZoneActivity.this, PhotoSelectActivity.class);
        intent.putExtra("maxCount", tempCount);
        startActivityForResult(intent, 2003);
    }
}
