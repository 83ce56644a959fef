/*
 * Connects page scripts in a WebView to native screens and services. Each start method stores the
 * caller's callback id in a field for its flow and then launches an activity, the camera or a
 * location request. The matching on…Result method builds a JSON reply, stores it with
 * putCallbackResultValue under the id from HostAndCallback.parse, and calls EltetecApi.callback in
 * the page. Each flow has a single id field, so a new start overwrites an id that is still
 * pending. Uploads work differently: hosts register in fileTransferHostIds, and every progress,
 * complete or fail event goes to all of them on the UI thread.
 */
package com.eltetec.widgets.webapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.zxing.WriterException;
import com.eltetec.chat.noticechat.ChoiceOrgActivity;
import com.eltetec.entity.Contact;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.upload.OutgoingFile;
import com.eltetec.services.file.upload.OutgoingFileListener;
import com.eltetec.services.location.GetLocationUtil;
import com.eltetec.services.location.LocationResult;
import com.eltetec.services.location.OnLocationResult;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.StringUtils;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.cardscan.CaptureActivity;
import com.eltetec.utils.filemanage.FileListActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.sourceforge.ralsario.CameraUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridges native pickers, camera, location, QR and upload events back to page scripts. Each flow
 * stores one pending callback id, stores the result with putCallbackResultValue, then calls
 * EltetecApi.callback with that id, and clears the id when it is done.
 */
public class JsBridgeService implements OutgoingFileListener {

    private WebHostResult webHostResult;
    private Activity activity;
    private EltetecApplication application;
    /**
     * Each *CallbackId field holds the one pending callback id for its flow. A start call
     * overwrites it, and the result handler parses it with HostAndCallback.parse before replying.
     */
    private String resultCallbackId;
    private String scanCallbackId;
    private String locationCallbackId;
    private String photoCallbackId;
    private String fileCallbackId;
    private String usersCallbackId;
    private String outputCodeCallbackId;
    private String cameraCallbackId;
    /**
     * The file the camera is asked to write to. onCameraResult accepts a capture only when the
     * camera reports this file's absolute path.
     */
    private File captureFile;
    /**
     * Request codes passed to startActivityForResult. The user picker uses 100 and the QR scanner
     * 3334 as literals instead.
     */
    public static final int GET_LOCTION_WITHVIEW = 3332;
    public static final int ON_START_ACTIVITY = 3331;
    public static final int GET_START_SELECT_PHOTO_ACTIVITY = 3335;
    public static final int GET_START_SELECT_FILE_ACTIVITY = 3336;
    /**
     * This field is static, so a width set by startSelectPhotoActivity stays in effect for every
     * instance afterwards, until another positive width replaces it. It starts at 1000.
     */
    public static int imgSize = 1000;
    /**
     * Optional processing for the next camera capture; it is cleared after each camera result.
     */
    private PhotoAction photoAction;
    /**
     * Maps a web host id to the callback id that gets upload events for that host, one callback
     * per host, so adding the same host again replaces it. Iterating a ConcurrentHashMap never
     * throws ConcurrentModificationException, so registrations can change while events are being
     * delivered.
     */
    private ConcurrentMap<Integer, String> fileTransferHostIds = new ConcurrentHashMap<Integer, String>();

    /**
     * Passed on to launched web apps; only when it is true do accountId and accountDomain go along
     * too.
     */
    private boolean interEnt;
    private String accountId;
    private String accountDomain;
    private Serializable appId;

    public JsBridgeService(Activity activity, Serializable appId, boolean interEnt, String accountId,
                           String accountDomain, WebHostResult webHostResult) {
        this.activity = activity;
        // The Activity's Application must be an EltetecApplication; any other type fails here with
        // a ClassCastException.
        this.application = (EltetecApplication) activity.getApplication();
        this.interEnt = interEnt;
        this.accountId = accountId;
        this.accountDomain = accountDomain;
        this.appId = appId;
        this.webHostResult = webHostResult;
    }

    public String getCameraCallbackId() {
        return this.cameraCallbackId;
    }

    public String getResultCallbackId() {
        return resultCallbackId;
    }

    public void setResultCallbackId(String resultCallbackId) {
        this.resultCallbackId = resultCallbackId;
    }

    public String getLocationCallbackId() {
        return locationCallbackId;
    }

    public String getScanCallbackId() {
        return scanCallbackId;
    }

    public String getPhotoCallbackId() {
        return photoCallbackId;
    }

    public String getFileCallbackId() {
        return fileCallbackId;
    }

    public String getUsersCallbackId() {
        return usersCallbackId;
    }

    public void setOutputCodeCallbackId(String callbackId) {
        this.outputCodeCallbackId = callbackId;
    }

    public String getOutputCodeCallbackId() {
        return outputCodeCallbackId;
    }

    private static String jsStringContent(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 启动其他应用程序
     */

    public void startWebAppActivity(String url, String callback, String launchOptions) {

        // Stores the caller so that onWebAppActivityResult, reached through ON_START_ACTIVITY, can
        // reply. The child gets this page's app id, dev flag and launch options.
        resultCallbackId = callback;
        Intent intent = new Intent(activity, WebAppActivity.class);
        intent.putExtra("launchOptions", launchOptions);
        intent.putExtra("id", appId);
        intent.putExtra("dev", application.isDevMode());
        intent.putExtra("url", url);
        intent.putExtra("interEnt", interEnt);
        if (interEnt) {
            intent.putExtra("accountId", accountId);
            intent.putExtra("accountDomain", accountDomain);
        }
        activity.startActivityForResult(intent, ON_START_ACTIVITY);

    }

    /**
     * Replies to the page that started a web app, if a callback is pending. resultCallbackId is
     * then cleared in every case, so a second result without a new start sends nothing.
     */
    public void onWebAppActivityResult(int resultCode, Intent data, WebHost webHost) {

        if (!StringUtils.isEmpty(resultCallbackId)) {

            HostAndCallback hostAndCallback = HostAndCallback.parse(resultCallbackId);
            JSONObject json = new JSONObject();
            if (resultCode == Activity.RESULT_OK) {
                JsonUtil.setBoolean(json, "success", false);
            } else {
                JsonUtil.setBoolean(json, "success", true);
                JsonUtil.set(json, "data", JsonUtil.fromString(data.getStringExtra("result")));
            }
            webHost.putCallbackResultValue(hostAndCallback.getCallbackId(), json.toString());

            // The result is stored under the id before the page is pinged with that same id. The
            // id is escaped so it cannot close the quoted JS string.
            webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + jsStringContent(hostAndCallback.getCallbackId()) + "');");
        }

        resultCallbackId = null;

    }

    /**
     * 选择文件
     */
    public void startSelectFileActivity(String callbackId) {
        // The result comes back through onFileResult under GET_START_SELECT_FILE_ACTIVITY.
        this.fileCallbackId = callbackId;
        Intent intent = new Intent(activity, FileListActivity.class);
        activity.startActivityForResult(intent, GET_START_SELECT_FILE_ACTIVITY);
    }

    /**
     * Reports state 1 with fullPath, fileName and fileSize only for RESULT_OK with a non-null
     * selectFile extra. A missing extra, a null file or a cancel all give state -1. The reply is
     * always sent and the id is cleared.
     */
    public void onFileResult(int resultCode, Intent data, WebHost webHost) {
        HostAndCallback hostAndCallback = HostAndCallback.parse(fileCallbackId);
        JSONObject json = new JSONObject();
        if (data != null && data.hasExtra("selectFile")) {
            File selectFile = (File) data.getSerializableExtra("selectFile");
            if (resultCode == Activity.RESULT_OK && selectFile != null) {
                JsonUtil.setInt(json, "state", 1);
                JSONObject result = new JSONObject();
                JsonUtil.setString(result, "fullPath", selectFile.getAbsolutePath());
                JsonUtil.setString(result, "fileName", selectFile.getName());
                JsonUtil.setLong(result, "fileSize", selectFile.length());
                JsonUtil.set(json, "result", result);
            } else {
                JsonUtil.setInt(json, "state", -1);
            }
        } else {
            JsonUtil.setInt(json, "state", -1);
        }
        webHost.putCallbackResultValue(hostAndCallback.getCallbackId(), json.toString());
        webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + jsStringContent(hostAndCallback.getCallbackId()) + "');");
        fileCallbackId = null;
    }

    /**
     * 选择用户
     */
    public void startSelectUsersActivity(String callbackId, String[] users) {
        // A null users array becomes an empty list. The copy into a new ArrayList is needed
        // because Arrays.asList returns a fixed-size list that is not a java.util.ArrayList, and
        // the cast for putStringArrayListExtra requires one.
        this.usersCallbackId = callbackId;
        List<String> currentIds = new ArrayList<>();
        if (users != null) {
            currentIds = new ArrayList<>(Arrays.asList(users));
        }
        Intent intent = new Intent(activity, ChoiceOrgActivity.class);
        intent.putStringArrayListExtra("currentIds", (ArrayList<String>) currentIds);
        // The result returns under request code 100 and is handled by onUsersResult.
        activity.startActivityForResult(intent, 100);
    }

    /**
     * On RESULT_OK with a list extra, replies with state 1 and an array of each contact's
     * getImNumber, in list order. Any other outcome gives state -1.
     */
    public void onUsersResult(int resultCode, Intent data, WebHost webHost) {
        HostAndCallback hostAndCallback = HostAndCallback.parse(usersCallbackId);
        JSONObject json = new JSONObject();
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("list")) {
            ArrayList<Contact> list = (ArrayList<Contact>) data.getSerializableExtra("list");
            List<String> ids = new ArrayList<>();
            for (Contact contact : list) {
                ids.add(contact.getImNumber());
            }
            JsonUtil.setInt(json, "state", 1);
            JsonUtil.set(json, "result", new JSONArray(ids));
        } else {
            JsonUtil.setInt(json, "state", -1);
        }
        webHost.putCallbackResultValue(hostAndCallback.getCallbackId(), json.toString());
        webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + jsStringContent(hostAndCallback.getCallbackId()) + "');");
        usersCallbackId = null;
    }

    /**
     * 选择图片
     */
    public void startSelectPhotoActivity(String callbackId, int maxCount, int width) {
        // A width of 0 or less keeps the current static imgSize. A positive width replaces it for
        // all later uses.
        this.photoCallbackId = callbackId;
        if (width > 0) {
            imgSize = width;
        }
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra("maxCount", maxCount);
        activity.startActivityForResult(intent, GET_START_SELECT_PHOTO_ACTIVITY);
    }

    /**
     * State 1 comes with one entry per non-empty path, 0 means the returned list was empty, and -1
     * means the picker was cancelled or img_select was absent. Empty paths are skipped, so three
     * paths with one empty give state 1 and two entries.
     */
    public void onPhotoResult(int resultCode, Intent data, WebHost webHost) {
        HostAndCallback hostAndCallback = HostAndCallback.parse(photoCallbackId);

        JSONObject json = new JSONObject();
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("img_select")) {
            ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
            JSONArray jsonArrayFile = new JSONArray();
            for (String filePath : imgList) {
                if (!TextUtils.isEmpty(filePath)) {
                    try {
                        File fromFile = new File(filePath);
                        JSONObject result = new JSONObject();
                        JsonUtil.setString(result, "fullPath", fromFile.getAbsolutePath());
                        JsonUtil.setString(result, "fileName", fromFile.getName());
                        JsonUtil.setLong(result, "fileSize", fromFile.length());
                        jsonArrayFile.put(result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (imgList == null || imgList.size() == 0) {
                JsonUtil.setInt(json, "state", 0);
            } else {
                JsonUtil.setInt(json, "state", 1);
                JsonUtil.set(json, "result", jsonArrayFile);
            }

        } else {
            JsonUtil.setInt(json, "state", -1);
        }
        webHost.putCallbackResultValue(hostAndCallback.getCallbackId(), json.toString());
        webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + jsStringContent(hostAndCallback.getCallbackId()) + "');");
        photoCallbackId = null;
    }

    /**
     * 拍照
     */

    public void onCameraResult(int resultCode, Intent data, WebHost webHost) {
        // Accepts the capture only for RESULT_OK when CameraUtil.cameraResult returns the same
        // absolute path as captureFile; any other outcome gives state -1. With a PhotoAction, the
        // processed bitmap is written back over captureFile, and a save exception gives state 0.
        // Without one, the file is reported as it was taken. All camera state is cleared at the
        // end.
        HostAndCallback hostAndCallback = HostAndCallback.parse(cameraCallbackId);
        JSONObject json = new JSONObject();
        String path = CameraUtil.cameraResult(data);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(path) && captureFile != null
                && captureFile.getAbsolutePath().equals(path)) {
            boolean suc = false;
            if (photoAction != null) {
                Bitmap bitmap = photoAction.handlePhoto(captureFile);
                try {
                    BitmapUtil.saveBitmap(bitmap, captureFile);
                    suc = true;
                } catch (Exception e) {
                }
            } else {
                suc = true;
            }
            if (suc) {
                JsonUtil.setInt(json, "state", 1);
                JSONObject result = new JSONObject();
                JsonUtil.setString(result, "fullPath", captureFile.getAbsolutePath());
                JsonUtil.setString(result, "fileName", captureFile.getName());
                JsonUtil.setLong(result, "fileSize", captureFile.length());
                JsonUtil.set(json, "result", result);

                // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
                // allocating pixels, so the saved image's size is read cheaply.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(captureFile.getAbsolutePath(), options);
                JsonUtil.setInt(result, "width", options.outWidth);
                JsonUtil.setInt(result, "height", options.outHeight);

            } else {
                JsonUtil.setInt(json, "state", 0);
            }

        } else {
            JsonUtil.setInt(json, "state", -1);
        }
        webHost.putCallbackResultValue(hostAndCallback.getCallbackId(), json.toString());
        webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + jsStringContent(hostAndCallback.getCallbackId()) + "');");
        photoAction = null;
        cameraCallbackId = null;
        captureFile = null;
    }

    /**
     * The action, id and target file are stored before the camera opens, because onCameraResult
     * compares the returned path against captureFile.
     */
    public void startSystemCameraActivity(String callbackId, String fileName, PhotoAction photoAction) {
        this.photoAction = photoAction;
        this.cameraCallbackId = callbackId;
        File file = application.getFileService().createExtPhotoFile(fileName);
        captureFile = file;
        CameraUtil.openCamera(activity, file);
    }

    /**
     * 获取地理位置
     */

    public void startLocationWithMapview(String callBackId, boolean withView, final WebHost webHost) {
        // An empty callBackId makes this call do nothing. With a view, the map screen returns
        // through onLocationResult under GET_LOCTION_WITHVIEW. Without one, GetLocationUtil
        // answers asynchronously and the reply is sent from its callback.
        if (!TextUtils.isEmpty(callBackId)) {
            locationCallbackId = callBackId;
            if (withView) {

                // 有界面
                activity.startActivityForResult(new Intent(activity, LocationForWebActivity.class),
                        GET_LOCTION_WITHVIEW);

            } else {
                // 没界面
                new GetLocationUtil(activity).requestLocation(new OnLocationResult() {
                    @Override
                    public void onLocationGet(final LocationResult locationResult) {
                        JSONObject json = new JSONObject();
                        // In this flow state 1 means failure (a null result, reported as a
                        // timeout) and 0 means success, the reverse of the picker flows.
                        if (locationResult == null) {
                            JsonUtil.setInt(json, "state", 1);
                            JsonUtil.setString(json, "errors", "获取位置信息已超时");
                        } else {
                            JsonUtil.setInt(json, "state", 0);
                            JSONObject result = new JSONObject();
                            JsonUtil.setDouble(result, "lat", locationResult.getLatitude());
                            JsonUtil.setDouble(result, "lng", locationResult.getLongitude());
                            JsonUtil.setString(result, "address", locationResult.getAddress() != null ? locationResult.getAddress() : "");
                            JsonUtil.setString(result, "accuracy", String.valueOf(locationResult.getAccuracy()));
                            JsonUtil.setString(result, "country", locationResult.getCountry() != null ? locationResult.getCountry() : "");
                            JsonUtil.setString(result, "province", locationResult.getProvince() != null ? locationResult.getProvince() : "");
                            JsonUtil.setString(result, "city", locationResult.getCity() != null ? locationResult.getCity() : "");
                            JSONArray jsonArray = new JSONArray();
                            if (locationResult.getPoiInfoList() != null) {
                                // 最多返回 10 个周边点
                                for (int i = 0; i < locationResult.getPoiInfoList().size() && i != 10; i++) {
                                    JSONObject poi = new JSONObject();
                                    PoiInfo poiInfo = (PoiInfo) locationResult.getPoiInfoList().get(i);
                                    double lat = poiInfo.location.latitude;
                                    double lon = poiInfo.location.longitude;
                                    JsonUtil.setDouble(poi, "lat", lat);
                                    JsonUtil.setDouble(poi, "lng", lon);
                                    StringBuffer stringBuffer = new StringBuffer();
                                    // Joins the parts as name,address and drops whichever part is
                                    // empty. Park and Main St give Park,Main St; an empty name
                                    // gives Main St; an empty address gives Park, with a trailing
                                    // comma.
                                    stringBuffer.append(TextUtils.isEmpty(poiInfo.name) ? "" : poiInfo.name + ",")
                                            .append(TextUtils.isEmpty(poiInfo.address) ? "" : poiInfo.address);
                                    JsonUtil.setString(poi, "address", stringBuffer.toString());
                                    jsonArray.put(poi);
                                }
                            }
                            JsonUtil.set(result, "poi", jsonArray);
                            JsonUtil.set(json, "msg", result);
                        }
                        // locationCallbackId is read when the location arrives, not when the
                        // request started, so a later start in between changes which callback gets
                        // this reply.
                        HostAndCallback hostAndCallback = HostAndCallback.parse(locationCallbackId);
                        webHost.putCallbackResultValue(hostAndCallback.getCallbackId(), json.toString());
                        webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + jsStringContent(hostAndCallback.getCallbackId()) + "');");

                    }
                });
            }
        }
    }

    /**
     * Handles the map screen's result. A non-OK result gives state -1. OK with a loc extra gives
     * state 0 with the first point as the location, or state 1 with an error when there is no
     * first point.
     */
    public void onLocationResult(int resultCode, Intent data, WebHost webHost) {
        JSONObject json = new JSONObject();
        if (resultCode != Activity.RESULT_OK) {
            JsonUtil.setInt(json, "state", -1);

        } else {
            if (data.hasExtra("loc")) {
                // With no pending callback, the result is dropped and nothing is sent.
                if (StringUtils.isEmpty(locationCallbackId)) {
                    return;
                }

                WebLocationInfo info = (WebLocationInfo) data.getSerializableExtra("loc");
                if (info.getFirstPoint() != null) {
                    JSONObject result = new JSONObject();
                    JsonUtil.setInt(json, "state", 0);
                    JSONObject location = new JSONObject();
                    WebLocationPoint firstPoint = info.getFirstPoint();
                    JsonUtil.setDouble(location, "lat", firstPoint.getLatitude());
                    JsonUtil.setDouble(location, "lng", firstPoint.getLongitude());
                    JsonUtil.setString(location, "address", firstPoint.getAddress() != null ? firstPoint.getAddress() : "");
                    JsonUtil.setString(location, "accuracy", String.valueOf(info.getAccuracy()));
                    JsonUtil.set(result, "location", location);
                    // selectedPoi is the point the user chose, or the first point when none was
                    // chosen, so a successful reply always includes the field.
                    WebLocationPoint selectPoint = info.getSelectPoint();
                    if (selectPoint != null) {
                        JSONObject poi = new JSONObject();
                        JsonUtil.setDouble(poi, "lat", selectPoint.getLatitude());
                        JsonUtil.setDouble(poi, "lng", selectPoint.getLongitude());
                        JsonUtil.setString(poi, "address", selectPoint.getAddress() != null ? selectPoint.getAddress() : "");
                        JsonUtil.set(result, "selectedPoi", poi);
                    } else {
                        JSONObject poi = new JSONObject();
                        JsonUtil.setDouble(poi, "lat", firstPoint.getLatitude());
                        JsonUtil.setDouble(poi, "lng", firstPoint.getLongitude());
                        JsonUtil.setString(poi, "address", firstPoint.getAddress() != null ? firstPoint.getAddress() : "");
                        JsonUtil.set(result, "selectedPoi", poi);
                    }
                    JsonUtil.setString(result, "country", info.getCountry() != null ? info.getCountry() : "");
                    JsonUtil.setString(result, "province", info.getProvince() != null ? info.getProvince() : "");
                    JsonUtil.setString(result, "city", info.getCity() != null ? info.getCity() : "");
                    JsonUtil.set(json, "msg", result);
                } else {
                    JsonUtil.setInt(json, "state", 1);
                    JsonUtil.setString(json, "errors", "定位失败");
                }
            }
        }

        HostAndCallback hostAndCallback = HostAndCallback.parse(locationCallbackId);
        webHost.putCallbackResultValue(hostAndCallback.getCallbackId(), json.toString());
        webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + jsStringContent(hostAndCallback.getCallbackId()) + "');");
        locationCallbackId = null;
    }

    /**
     * 扫描二维码
     */
    public void discernCode(String callbackId) {
        // The result returns under request code 3334 and is handled by onQrCodeResult.
        this.scanCallbackId = callbackId;
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(intent, 3334);
    }

    /**
     * Sends state 0 with the scanned text as description only for RESULT_OK with a result extra;
     * every other outcome gives state 1. Without a pending scan id, nothing is sent.
     */
    public void onQrCodeResult(int resultCode, Intent data, WebHost webHost) {
        if (!StringUtils.isEmpty(scanCallbackId)) {
            JSONObject json = new JSONObject();
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("result")) { // 成功
                    JsonUtil.setInt(json, "state", 0);
                    JsonUtil.setString(json, "description", data.getStringExtra("result"));
                } else { // !成功
                    JsonUtil.setInt(json, "state", 1);
                }
            } else {
                JsonUtil.setInt(json, "state", 1);
            }

            HostAndCallback hostAndCallback = HostAndCallback.parse(scanCallbackId);
            webHost.putCallbackResultValue(hostAndCallback.getCallbackId(), json.toString());
            webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + jsStringContent(hostAndCallback.getCallbackId()) + "');");
            scanCallbackId = null;
        }
    }

    /**
     * 输出二维码
     */
    public void outputCode(String description, String callbackId, WebHost webHost) {
        // Runs synchronously: it draws a QR bitmap of description with a 200dp side converted to
        // pixels, saves it as a timestamped .jpg and replies at once, so the id is set and cleared
        // within this call. State 0 carries the file name, and any exception, WriterException
        // included, gives state 1.
        this.outputCodeCallbackId = callbackId;
        JSONObject json = new JSONObject();
        try {
            Bitmap bitmap = BitmapUtil.createQRCode(description, PxUtil.dip2px(activity, 200));
            File file = application.getFileService().createExtPhotoFile(
                    DateUtil.dateToString(new Date(), "yyyyMMddHHmmss") + ".jpg");
            BitmapUtil.saveBitmap(bitmap, file);
            JsonUtil.setInt(json, "state", 0);
            JsonUtil.setString(json, "fileName", file.getName());
        } catch (WriterException e) {
            JsonUtil.setInt(json, "state", 1);
        } catch (Exception e) {
            JsonUtil.setInt(json, "state", 1);
        }

        HostAndCallback hostAndCallback = HostAndCallback.parse(outputCodeCallbackId);
        webHost.putCallbackResultValue(hostAndCallback.getCallbackId(), json.toString());
        webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + jsStringContent(hostAndCallback.getCallbackId()) + "');");
        outputCodeCallbackId = null;
    }

    /**
     * Registers a host for upload events until removeFileTransferCallback drops it. Each event
     * goes to every host in the map.
     */
    public void addFileTransferCallback(int hostId, String callback) {
        fileTransferHostIds.put(hostId, callback);
    }

    public void removeFileTransferCallback(int hostId) {
        fileTransferHostIds.remove(hostId);
    }

    /**
     * Sends a complete event with the file id to every registered host. The JSON is built once on
     * the calling thread, and the WebView work is posted with runOnUiThread because WebView
     * methods must run on the UI thread. The map is read when the runnable runs, so hosts added or
     * removed before then are included or skipped.
     */
    @Override
    public void transferComplete(final OutgoingFile outgoingFile) {
        if (!fileTransferHostIds.isEmpty()) {
            JSONObject json = new JSONObject();
            JsonUtil.setString(json, "type", "complete");
            JsonUtil.setString(json, "id", outgoingFile.getId());
            final String s = json.toString();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<Integer, String> entry : fileTransferHostIds.entrySet()) {
                        // webHostResult.find turns the registered host id into its WebHost.
                        WebHost webHost = webHostResult.find(entry.getKey());
                        webHost.putCallbackResultValue(entry.getValue(), s);
                        webHost.getWebView().loadUrl(
                                "javascript:EltetecApi.callback('" + jsStringContent(entry.getValue()) + "');");
                    }
                }
            });
        }
    }

    /**
     * Delivers the same way as transferComplete, with type fail.
     */
    @Override
    public void transferFailed(final OutgoingFile outgoingFile) {
        if (!fileTransferHostIds.isEmpty()) {
            JSONObject json = new JSONObject();
            JsonUtil.setString(json, "type", "fail");
            JsonUtil.setString(json, "id", outgoingFile.getId());
            final String s = json.toString();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<Integer, String> entry : fileTransferHostIds.entrySet()) {
                        WebHost webHost = webHostResult.find(entry.getKey());
                        webHost.putCallbackResultValue(entry.getValue(), s);
                        webHost.getWebView().loadUrl(
                                "javascript:EltetecApi.callback('" + jsStringContent(entry.getValue()) + "');");
                    }
                }
            });
        }
    }

    /**
     * A cancelled upload sends nothing to any page.
     */
    @Override
    public void transferCanceled(OutgoingFile outgoingFile) {
    }

    /**
     * Progress events carry the total and sent byte counts, for example fileSize 2048 and sent 512
     * at a quarter done. Each call posts one message per registered host.
     */
    @Override
    public void transferDataSending(final OutgoingFile outgoingFile, final long fileSize,
                                    final long sent) {
        if (!fileTransferHostIds.isEmpty()) {
            JSONObject json = new JSONObject();
            JsonUtil.setString(json, "type", "progress");
            JsonUtil.setString(json, "id", outgoingFile.getId());
            JsonUtil.setLong(json, "fileSize", fileSize);
            JsonUtil.setLong(json, "sent", sent);
            final String s = json.toString();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<Integer, String> entry : fileTransferHostIds.entrySet()) {
                        WebHost webHost = webHostResult.find(entry.getKey());
                        webHost.putCallbackResultValue(entry.getValue(), s);
                        webHost.getWebView().loadUrl(
                                "javascript:EltetecApi.callback('" + jsStringContent(entry.getValue()) + "');");
                    }
                }
            });
        }

    }
}
