/*
 * Shows one user's or one group's zone as a list of posts grouped by day, with a header that holds
 * the background image, the signature and either the user's photo or the group's name. onCreate
 * picks the mode from the intent and the matching server command. The first window focus starts a
 * refresh, which reloads page 1 into dayItemList. Scrolling to the end loads the next page and
 * appends it. The fields pageNo and totalRow, written by both loaders, decide whether more pages
 * remain. Results from the camera, the album and the contact screens come back through
 * onActivityResult and either change the background or reload the list.
 */
package com.eltetec.chat.zone.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.chat.groupchat.CompGroupDetialActivity;
import com.eltetec.chat.groupchat.DepartGroupDetialActivity;
import com.eltetec.chat.groupchat.PersonalGroupDetialActivity;
import com.eltetec.chat.zone.DayItems;
import com.eltetec.chat.zone.RefreshLayout;
import com.eltetec.chat.zone.RefreshLayout.OnLoadListener;
import com.eltetec.chat.zone.ZoneContentTool;
import com.eltetec.chat.zone.ZoneService;
import com.eltetec.chat.zone.ZoneSetSP;
import com.eltetec.chat.zone.adapter.GxZoneMyAdapter;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Group;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.ImSimpleDialog;
import com.eltetec.widgets.ImSimpleDialog.Item;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.ContactDetailsActivity;
import com.eltetec.widgets.activitys.PersonalInfoActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的空间
 */
public class GxZoneMyActivity extends BaseActivity implements OnClickListener, OnRefreshListener, OnLoadListener {
    private ListView listView;
    private GxZoneMyAdapter adpter;
    private ImageView pathHeadImage;
    private TextView signatureText;
    private RefreshLayout pullToRefreshLayout;
    /**
     * Guards the one-time automatic refresh in onWindowFocusChanged, which otherwise would run on
     * every focus gain.
     */
    private boolean isFirstIn = true;
    /**
     * Last page number the server reported; getLoadMoreData asks for pageNo + 1.
     */
    private int pageNo;
    private int totalNo;
    /**
     * Set only in group mode; when it is non-empty, both loaders add it to the request.
     */
    private String groupId;
    /**
     * Whose zone is shown. In group mode it is the signed-in user's own number, so the owner-only
     * features follow that user.
     */
    private String imNumber;
    /**
     * Day groups backing the adapter. A refresh clears and refills it, and a load appends to it;
     * the same list object is handed to the adapter each time.
     */
    private List<DayItems> dayItemList = new ArrayList<DayItems>();
    /**
     * Server command chosen in onCreate, either the group-by-day or the user-by-day query; both
     * loaders send it.
     */
    private CmdUrl LOADGROUPORUSERZONES;
    /**
     * Total day count from the last refresh, compared with dayItemList.size() in onLoad to tell
     * when every page is loaded.
     */
    private long totalRow = 0;
    /**
     * Days per page sent as daySize; it is fixed at 7.
     */
    private int pageSize = 7;
    /**
     * Request code for the contact screens opened from the user photo; a RESULT_OK reply reloads
     * the list.
     */
    public static final int REF_VIEW = 106;
    private final int notBgPath = 1001;
    private final int hasBgPath = 1000;
    /**
     * Main-thread handler that receives the background result passed to
     * ZoneContentTool.setHeadImage: hasBgPath carries a Bitmap in msg.obj, and notBgPath falls
     * back to the default header drawable.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case hasBgPath:
                    pathHeadImage.setImageBitmap((Bitmap) msg.obj);
                    break;
                case notBgPath:
                    pathHeadImage.setImageResource(R.drawable.gx_zone_hend_bg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // groupId is checked first, so an intent with both extras opens group mode. An intent with
        // neither closes the screen before any layout is set.
        if (getIntent().hasExtra("groupId")) {
            groupId = getIntent().getStringExtra("groupId");
            // The group mode has no imNumber extra, so the signed-in user's own number is used for
            // the title, the owner checks and the userId request field.
            imNumber = application.getContactService().getMyImNumber();
            LOADGROUPORUSERZONES = CmdUrl.loadGroupZonesByDay;
        } else if (getIntent().hasExtra("imNumber")) {
            LOADGROUPORUSERZONES = CmdUrl.loadUserZonesByDay;
            imNumber = getIntent().getStringExtra("imNumber");
        } else {
            finish();
            return;
        }
        setContentView(R.layout.gx_zone_activity_modify);
        initTopView();
        initViews();
    }

    /**
     * Sets the title, which falls back to the raw number when the contact has no display name. It
     * shows the message button only on the user's own zone, and it creates the adapter that
     * initViews later attaches.
     */
    private void initTopView() {
        findViewById(R.id.topbar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (TextUtils.isEmpty(application.getContactService().getContactShowName(imNumber))) {
            ((TextView) findViewById(R.id.topbar_title)).setText(imNumber + "的空间");
        } else {
            ((TextView) findViewById(R.id.topbar_title)).setText(application.getContactService()
                    .getContactShowName(imNumber) + "的空间");
        }
        ImageView topbar_menu = (ImageView) findViewById(R.id.topbar_menu);
        topbar_menu.setVisibility(View.GONE);
        // The menu stays GONE for other users, but the click listener is set either way; onClick
        // routes R.id.topbar_menu to the message list.
        if (imNumber.equals(application.getContactService().getMyImNumber())) {
            topbar_menu.setImageResource(R.drawable.zone_message);
            topbar_menu.setPadding(PxUtil.dip2px(this, 9), 0, PxUtil.dip2px(this, 9), 0);
            topbar_menu.setVisibility(View.VISIBLE);
        }
        topbar_menu.setOnClickListener(this);
        // Paging starts at zero, and each successful response overwrites pageNo with the server's
        // value.
        pageNo = 0;
        adpter = new GxZoneMyAdapter(this);
    }

    /**
     * Builds the list header and wires the refresh layout to this activity for both
     * pull-to-refresh and load-more. The header must be added before setAdapter is called on the
     * ListView.
     */
    private void initViews() {
        pullToRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.content_view);
        View headView = LayoutInflater.from(this).inflate(R.layout.gx_zone_head_item, null);
        headView.setClickable(false);
        ImageView userPhoto = (ImageView) headView.findViewById(R.id.user_photo);
        pathHeadImage = (ImageView) headView.findViewById(R.id.path_head_image);
        // The background image arrives asynchronously through handler, so pathHeadImage must be
        // assigned before this call.
        ZoneContentTool.newInstance(this).setHeadImage(handler);
        TextView userName = (TextView) headView.findViewById(R.id.user_name);
        signatureText = (TextView) headView.findViewById(R.id.signature_tv);
        // Group mode hides the user photo and makes the group name open the group's detail screen.
        // User mode shows the name and icon and allows changing the background.
        if (getIntent().hasExtra("groupId")) {
            TextView groupName = (TextView) headView.findViewById(R.id.group_name_zone);
            groupName.setText(application.getGroupService().getGroupName(groupId) + ">>");
            userPhoto.setVisibility(View.INVISIBLE);
            groupName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        Group group = application.getEntityManager().get(Group.class, groupId);
                        Intent intent = null;
                        // The group's type decides which detail screen opens; for any other type,
                        // intent stays null and nothing starts.
                        switch (group.getType()) {
                            case D:
                                intent = new Intent(new Intent(GxZoneMyActivity.this, DepartGroupDetialActivity.class));
                                break;
                            case E:
                                intent = new Intent(new Intent(GxZoneMyActivity.this, CompGroupDetialActivity.class));
                                break;

                            case P:
                                intent = new Intent(new Intent(GxZoneMyActivity.this, PersonalGroupDetialActivity.class));
                                break;

                            default:
                                break;
                        }
                        if (intent != null) {
                            intent.putExtra("groupId", group.getId());
                            startActivity(intent);
                        }
                    } catch (PersistException e) {
                        Logger.e(e.getMessage(), e);
                    }
                }
            });

        } else {
            // The empty-string prefix turns a null display name into the text "null" instead of
            // passing null to setText.
            userName.setText("" + application.getContactService().getContactShowName(imNumber));
            application.getIconService().getIconLoader().requestIcon(imNumber, userPhoto);
            userPhoto.setOnClickListener(this);

            // A long press on the background opens the picker dialog; any exception it throws is
            // dropped, and the press is still reported as handled.
            pathHeadImage.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        selectPhotoOrCamera();
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
        }
        pullToRefreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
        listView.addHeaderView(headView);
        pullToRefreshLayout.setOnLoadListener(this);
        pullToRefreshLayout.setOnRefreshListener(this);
        listView.setAdapter(adpter);
    }

    /**
     * Pull-to-refresh always reloads from page 1; see getRefreshData.
     */
    @Override
    public void onRefresh() {
        getRefreshData();
    }

    @Override
    public void onLoad() {
        // Pages are counted in days: size equals totalRow once every day is loaded. For example,
        // with totalRow 20 and 7 days per page, loads run at sizes 7 and 14, and the toast appears
        // at size 20.
        if (dayItemList.size() == totalRow) {

            pullToRefreshLayout.setLoading(false);
            ToastUtil.showToast(GxZoneMyActivity.this, 2, "已经全部加载完成");
        } else {
            getLoadMoreData();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs the first refresh once the window has focus instead of in onCreate, and clears the
        // flag so later focus changes do not reload.
        if (isFirstIn) {
            pullToRefreshLayout.autoRefresh();
            isFirstIn = false;
        }
    }

    /**
     * Opens a dialog offering album or camera for the zone background.
     */
    public void selectPhotoOrCamera() {
        new ImSimpleDialog(this, "设置背景图片").createItems(getDefaultTextShareItems2Zone()).showD();
    }

    /**
     * Builds the two dialog entries; "选择图片" goes to openAlbum and "拍照" goes to openCamera.
     */
    private List<Item> getDefaultTextShareItems2Zone() {
        List<Item> items = new ArrayList<Item>();
        items.add(new ImSimpleDialog.Item("选择图片", new OnClickListener() {
            public void onClick(View v) {
                openAlbum();
            }
        }));
        items.add(new ImSimpleDialog.Item("拍照", new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        }));
        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch is skipped unless the result is RESULT_OK, including the super call at the
        // end.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    // Camera result: the photo was written to picUrl, set by openCamera, so the
                    // intent data is not read. The path is saved and then displayed.
                    case 101:
                        if (!TextUtils.isEmpty(picUrl)) {
                            File file = new File(picUrl);
                            if (file.exists()) {
                                // The chosen path is saved through ZoneSetSP before the header is
                                // updated, for both the camera and album branches.
                                new ZoneSetSP(this).saveZoneSetSP(file.getAbsolutePath());
                                setHeadImage(file.getAbsolutePath());
                            }
                        }
                        break;
                    // Coming back from a contact screen reloads the list. The decrement is
                    // overwritten when the refresh succeeds, because it reads totalDays again.
                    case REF_VIEW:
                        totalRow = totalRow - 1;
                        getRefreshData();
                        break;
                    // Album result: only the first selected path is used, and only if the file
                    // exists.
                    case 2003:
                        if (data != null && data.getStringArrayListExtra("img_select") != null) {
                            ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
                            if (imgList.size() > 0 && !TextUtils.isEmpty(imgList.get(0))) {
                                try {
                                    File file = new File(imgList.get(0));
                                    if (file.exists()) {
                                        new ZoneSetSP(this).saveZoneSetSP(file.getAbsolutePath());
                                        setHeadImage(file.getAbsolutePath());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The photo opens the own-profile screen for the signed-in user, and the contact detail
        // screen for anyone else. Either way, the contact must be a workmate or a friend.
        if (v.getId() == R.id.user_photo) {
            if (!(application.getContactService().workmate(imNumber) || application.getContactService().friend(imNumber))) {
                ToastUtil.showToast(this, 2, "抱歉，没有找到该好友");
                return;
            }
            Intent intent = null;
            if (imNumber.equals(application.getContactService().getMyImNumber())) {
                intent = new Intent(this, PersonalInfoActivity.class);
            } else {
                intent = new Intent(this, ContactDetailsActivity.class);
                intent.putExtra("imNumber", imNumber);
            }
            // Started for a result with REF_VIEW, so onActivityResult reloads the zone when the
            // screen returns RESULT_OK.
            startActivityForResult(intent, REF_VIEW);

        } else if (v.getId() == R.id.topbar_menu) {
            startActivity(new Intent(this, GxZoneAllMsgActivity.class));
        }

    }

    /**
     * Reloads page 1 and the signature, replaces dayItemList, and always ends the refresh spinner,
     * whether the call succeeds, fails or hits a parse error.
     */
    private void getRefreshData() {
        try {
            getSignature();
            JSONObject parms = new JSONObject();
            if (!TextUtils.isEmpty(groupId)) {
                JsonUtil.setString(parms, "groupId", groupId);
            }
            JsonUtil.setString(parms, "userId", imNumber);
            JsonUtil.setInt(parms, "pageNo", 1);
            JsonUtil.setInt(parms, "daySize", pageSize);
            ZoneService.getInstance(this).loadUserZonesByDay(this, parms, LOADGROUPORUSERZONES, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        boolean hasToday = false;
                        if (ret.getBoolean("success")) {
                            JSONObject object = ret.getJSONObject("messages");
                            // totalDays becomes totalRow, the paging limit that onLoad checks.
                            totalRow = object.getLong("totalDays");
                            totalNo = object.getInt("totalNo");
                            pageNo = object.getInt("pageNo");
                            if (object.has("days")) {
                                // The list is cleared only when the response has days, so a
                                // success with no days keeps the old entries.
                                dayItemList.clear();
                                for (int i = 0; i < object.getJSONArray("days").length(); i++) {
                                    JSONObject jObject = object.getJSONArray("days").getJSONObject(i);
                                    DayItems dayItem = new DayItems();
                                    // Days without a zoneList are skipped, so they are counted in
                                    // totalDays but never added to the list.
                                    if (jObject.has("zoneList")) {
                                        dayItem.setDate(DateUtil.stringToDate(jObject.getString("day"), "yyyy-MM-dd"));
                                        dayItem.setItemList(ZoneService.getInstance(GxZoneMyActivity.this).getZoneContent(jObject.getJSONArray("zoneList")));
                                        // On the user's own zone, a today marker item is placed
                                        // first in today's day group so the adapter can show an
                                        // entry point for a new post.
                                        if (imNumber.equals(application.getContactService().getMyImNumber()) && ZoneContentTool.areSameDay(dayItem.getDate(), new Date(System.currentTimeMillis()))) {
                                            hasToday = true;
                                            ZoneItemContent zoneItemContent = new ZoneItemContent();
                                            zoneItemContent.isToDay = true;
                                            dayItem.getItemList().add(0, zoneItemContent);
                                        }
                                        dayItemList.add(dayItem);
                                    }
                                }

                                // If no day from the server is today, the owner gets a separate
                                // day group dated now holding only the marker, placed at the top.
                                if (imNumber.equals(application.getContactService().getMyImNumber()) && !hasToday) {
                                    DayItems dayItemT = new DayItems();
                                    List<ZoneItemContent> listTemp = new ArrayList<ZoneItemContent>();
                                    ZoneItemContent zoneItemContent = new ZoneItemContent();
                                    zoneItemContent.isToDay = true;
                                    listTemp.add(zoneItemContent);
                                    dayItemT.setDate(new Date());
                                    dayItemT.setItemList(listTemp);
                                    dayItemList.add(0, dayItemT);
                                    // The injected day is counted so that size still matches
                                    // totalRow. For example, 7 server days plus this one give size
                                    // 8 and totalRow 21 when totalDays is 20.
                                    totalRow++;
                                }
                            }
                            refreshAdapterData();
                        } else {
                            ToastUtil.showToast(GxZoneMyActivity.this, 2, "获取失败");
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToast(GxZoneMyActivity.this, 2, "解析错误");
                        e.printStackTrace();
                    }
                    pullToRefreshLayout.setRefreshing(false);
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    // On network failure the list is left unchanged and only the spinner stops.
                    pullToRefreshLayout.setRefreshing(false);
                    ToastUtil.showToast(GxZoneMyActivity.this, 2, getResources().getString(R.string.toast_hand_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the current list to the adapter and redraws it; both loaders call this after changing
     * dayItemList.
     */
    private void refreshAdapterData() {
        adpter.setData(dayItemList);
        adpter.notifyDataSetChanged();
    }

    /**
     * Requests pageNo + 1 and appends the parsed days. Unlike a refresh, it never adds a today
     * marker and never updates totalRow.
     */
    private void getLoadMoreData() {
        try {
            JSONObject parms = new JSONObject();
            if (!TextUtils.isEmpty(groupId)) {
                JsonUtil.setString(parms, "groupId", groupId);
            }
            JsonUtil.setString(parms, "userId", imNumber);
            JsonUtil.setInt(parms, "pageNo", pageNo + 1);
            JsonUtil.setInt(parms, "daySize", pageSize);

            ZoneService.getInstance(this).loadUserZonesByDay(this, parms, LOADGROUPORUSERZONES, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        if (ret.getBoolean("success")) {
                            JSONObject object = ret.getJSONObject("messages");
                            // The server's pageNo replaces the local one, so the next load
                            // continues from whatever page the server confirms.
                            pageNo = object.getInt("pageNo");
                            totalNo = object.getInt("totalNo");
                            List<DayItems> itemsList = new ArrayList<DayItems>();

                            if (object.has("days")) {
                                for (int i = 0; i < object.getJSONArray("days").length(); i++) {
                                    JSONObject jObject = object.getJSONArray("days").getJSONObject(i);
                                    DayItems dayItem = new DayItems();
                                    if (jObject.has("zoneList")) {
                                        dayItem.setDate(DateUtil.stringToDate(jObject.getString("day"), "yyyy-MM-dd"));
                                        dayItem.setItemList(ZoneService.getInstance(GxZoneMyActivity.this).getZoneContent(jObject.getJSONArray("zoneList")));
                                        itemsList.add(dayItem);
                                    }

                                }
                            }

                            // New days are appended after the existing ones; the list is never
                            // cleared here.
                            if (dayItemList != null) {
                                dayItemList.addAll(itemsList);
                            }
                            refreshAdapterData();
                        } else {
                            ToastUtil.showToast(GxZoneMyActivity.this, 2, "获取失败");
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToast(GxZoneMyActivity.this, 2, "解析错误");
                        e.printStackTrace();
                    }
                    // The loading footer is reset on both success and failure, so another load can
                    // start.
                    pullToRefreshLayout.setLoading(false);
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    pullToRefreshLayout.setLoading(false);
                    ToastUtil.showToast(GxZoneMyActivity.this, 2, getResources().getString(R.string.toast_hand_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the signature for imNumber into the header. The text is shown only when it is
     * non-empty; otherwise the view keeps its existing visibility and text.
     */
    private void getSignature() {
        JSONObject parms = new JSONObject();
        JsonUtil.setString(parms, "userId", imNumber);
        ZoneService.getInstance(this).loadSignature2Zone(this, parms, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try {
                    if (ret.getBoolean("success")) {
                        String signature = ret.getString("messages");
                        if (!TextUtils.isEmpty(signature)) {
                            signatureText.setVisibility(View.VISIBLE);
                            signatureText.setText(signature);
                        }
                    } else {
                        ToastUtil.showToast(GxZoneMyActivity.this, 2, "获取签名失败");
                    }
                } catch (JSONException e) {
                    ToastUtil.showToast(GxZoneMyActivity.this, 2, "解析错误");
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                ToastUtil.showToast(GxZoneMyActivity.this, 2, "连接网络超时");
            }
        });
    }

    /**
     * Loads the file as a thumbnail limited by 512 * 512 and uses it as the background; any error
     * leaves the current image in place.
     */
    private void setHeadImage(String gxZoneBGPath) {
        try {
            // Wraps the bitmap in a BitmapDrawable using the constructor that takes only a Bitmap,
            // without Resources.
            pathHeadImage.setImageDrawable(new BitmapDrawable(BitmapUtil.createImageThumbnail(gxZoneBGPath, 512 * 512, false)));
        } catch (Exception e) {

        }
    }

    /**
     * Path where the camera writes its photo, read back in onActivityResult case 101; it is reset
     * at the start of each camera launch.
     */
    private String picUrl = null;

    /**
     * Creates a file named after the current time, for example 20240101_120000.jpg, through the
     * file service. It passes that file's Uri as EXTRA_OUTPUT so the camera writes the full image
     * there, and then waits for request code 101.
     */
    public void openCamera() {
        try {
            // Clearing picUrl first means a failed setup leaves it null, and case 101 then skips
            // it.
            picUrl = null;
            DateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date data = new Date();
            File file = application.getFileService().creatImPhotoSendFile(format.format(data) + ".jpg");
            File send = new File(file.getAbsolutePath());
            Uri photoUri = Uri.fromFile(send);

            if (photoUri == null) {
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            } else {
                picUrl = photoUri.getPath();
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                getImageByCamera.addCategory(Intent.CATEGORY_DEFAULT);
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(getImageByCamera, 101);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Files already chosen; openAlbum subtracts their number from the one-picture limit.
     */
    private ArrayList<GxZoneFileManage> listTemp = new ArrayList<GxZoneFileManage>();

    /**
     * Starts the photo picker with a maxCount of 1 minus the size of listTemp, which is 1 while
     * listTemp is empty. The result comes back as request code 2003.
     */
    private void openAlbum() {
        int sizeTemp = 1;
        if (listTemp != null) {
            sizeTemp = 1 - listTemp.size();
        }
        Intent intent = new Intent(this, PhotoSelectActivity.class);
        intent.putExtra("maxCount", sizeTemp);
        startActivityForResult(intent, 2003);
    }
}
