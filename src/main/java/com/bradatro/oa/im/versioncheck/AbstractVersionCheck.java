/*
 * Checks a remote server for a newer app build and hands any newer one to a subclass. A concrete
 * subclass builds an instance, then starts a checkVerAsy task. The task's doInBackground fetches
 * the version JSON, compares it with the installed version and fetches the release text. Its
 * onPostExecute then calls the subclass's accept and handle on the main thread. All instances
 * share one preferences store under VERSION_CHECK, and the static HTTP helpers do the POST and
 * read the body.
 */
package com.bradatro.oa.im.versioncheck;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.bradatro.oa.util.ConfigUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.eltetec.utils.versioncheck.VersionDescriptionDialogActivity;
import com.bradatro.platform.service.JsonHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class AbstractVersionCheck {

    /**
     * The two modes a check can run in; each subclass's accept takes only its own mode, so a
     * task's result goes only to the subclass that matches it.
     */
    public enum VersionCheckType {
        Foregaound, BackGround
    }

    /**
     * Preference key for the release text: invokeNewVersionDescription writes it during the
     * background step, and setIntentExtra reads it back when building the dialog intent.
     */
    public static final String DESCRIPTION = "description";

    public static final String VERSION_CHECK = "version_check";

    /**
     * Preference keys that BackgroundVersionCheck uses for the local package file name, the
     * expected file size and the server code; ForegroundVersionCheck also writes CODE to the same
     * store.
     */
    public static final String VERSION_NAME = "nersion_name";
    public static final String SIZE = "fileSize";
    public static final String CODE = "serviceCode";
    private Context context;

    public Context getContext() {
        return context;
    }

    public SharedPreferencesUtil getSharedPreferencesUtil() {
        return sharedPreferencesUtil;
    }

    private SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * Static, so every instance shares these values; each constructor reloads them from ConfigUtil
     * before any task can read them.
     */
    private static String clentVerName;

    static int clientVerCode;

    /**
     * Sets context and the client version fields first, because checkVerAsy tasks read both and
     * can only be created after construction.
     */
    protected AbstractVersionCheck(Context context){
        this.context = context;
        clentVerName = ConfigUtil.getVerName(context);
        clientVerCode = ConfigUtil.getVerCode(context);
        sharedPreferencesUtil = new SharedPreferencesUtil(context, VERSION_CHECK);
    }

    /**
     * Runs on the main thread after a check finds a newer build; handle is called only when this
     * returns true for the task's mode.
     */
    protected abstract boolean accept(VersionCheckType versionCheckType);

    /**
     * Receives the server's file name, version name, version code and file size, parsed in
     * doGetUpdata; onPostExecute catches and logs anything it throws.
     */
    protected abstract void handle(String serviceFileName, String serviceVersion, int serviceCode, int serviceFileSize) throws Exception;

	/**
	 * 检查服务端是否有新版本
	 */
    class checkVerAsy extends AsyncTask<Void, Void, Integer> {
        /**
         * These fields are filled by doGetUpdata on the worker thread and read later in
         * onPostExecute.
         */
        private String serviceVersion;
        private int serviceCode;
        private int serviceFileSize;
        /**
         * Starts empty so that onPostExecute treats a failed or empty response as "no new
         * version".
         */
        private String serviceFileName = "";
        private SharedPreferencesUtil util;
        private VersionCheckType versionCheckType;
        /**
         * Stays false with the one-argument constructor, so that path never shows the "no new
         * version" toast.
         */
        private boolean showToast;

        public checkVerAsy(VersionCheckType versionCheckType){
            util = new SharedPreferencesUtil(context, VERSION_CHECK);
            this.versionCheckType = versionCheckType;
        }

        public checkVerAsy(VersionCheckType versionCheckType, boolean showToast){
            util = new SharedPreferencesUtil(context, VERSION_CHECK);
            this.versionCheckType = versionCheckType;
            this.showToast = showToast;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The request carries the current user's IM number; invokeInternal throws unless
                // the reply's "success" flag is true.
                JSONObject jsonObject = invokeInternal("http://app.example/syrenia/mobi/support.ext"+"?cmd=getApkVersionCode&userId="+ RosterService.newInstance(context).getMyImNumber());
                Log.d("VersionCheck", "CHECK_VERNAME--"+jsonObject);
                return doGetUpdata(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Only fetches when the name is non-empty; the text file is named after the server
         * version, and the result overwrites any earlier stored text.
         */
        private void invokeNewVersionDescription(String versionName) throws Exception {
            if(!TextUtils.isEmpty(versionName)){
                StringBuffer urlBuffer = new StringBuffer();
                urlBuffer.append("http://app.example/syrenia/apk/").append(versionName).append(".txt");
                String result = invokeDescription(urlBuffer.toString());
                util.initString(DESCRIPTION, result);
            }
        }

        /**
         * Returns 0 for no update, 1 when the first segment of the version name matches, and 2
         * when the server's first segment is higher. Example: client 7.0.3 with code 7, server
         * 8.0.3 with code 8, gives 7 < 8, then 7 < 8 on the first segment, so 2.
         */
        private int doGetUpdata(JSONObject data) throws Exception {
            if (data != null) {
                serviceVersion = JsonAnalysis.GetVersionName(data,"versionName");
                // Integer.parseInt throws on a missing or non-numeric field, and doInBackground
                // turns that into 0.
                serviceCode =  Integer.parseInt(JsonAnalysis.GetVersionName(data,"versionCode"));
                serviceFileSize = Integer.parseInt(JsonAnalysis.GetVersionName(data,"fileSize"));
                serviceFileName = JsonAnalysis.GetVersionName(data,"fileName");
                // An equal code means the same build, whatever the version names say.
                if (TextUtils.isEmpty(serviceVersion)||TextUtils.isEmpty(clentVerName)
						||clientVerCode== serviceCode){
					return 0;
				}
				// A server code lower than the client's falls through to 0, as does a higher code
				// whose first name segment is below the client's.
				if (clientVerCode<serviceCode){
                    invokeNewVersionDescription(serviceVersion);
					//8.0.3 = 8
					int ser1 = Integer.parseInt(serviceVersion.substring(0, serviceVersion.indexOf(".")));
                    //7.0.3 = 7
                    int cli1 = Integer.parseInt(clentVerName.substring(0,clentVerName.indexOf(".")));
                    if (cli1==ser1){//一级版本号相同
						return 1;
					} else if(cli1<ser1){ //客户端的一级版本号低于服务端的一级版本号
						return 2;
					}
				}
            }
			return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
				if (!TextUtils.isEmpty(serviceFileName)&&result!=0){
                    if(accept(versionCheckType)){
                        handle(serviceFileName, serviceVersion, serviceCode, serviceFileSize);
                    }
				} else {
					// The toast needs both the showToast flag and an Activity context, so
					// background checks started with an application context stay silent.
					if (showToast&&getContext() instanceof Activity){
						ToastUtil.showToast(getContext(), Toast.LENGTH_SHORT, "没有新版本!");
					}
				}
            } catch (Exception e){
                LogUtil.print(e);
            }
        }
    }

    /**
     * The notification opens the same description dialog that the foreground check launches
     * directly, carrying the extras from setIntentExtra.
     */
    protected void showNewVersionNotification(String serviceFileName, String serviceVersion, int serviceCode, int serviceFileSize) {
        NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // 定义Notification的各种属性
        Notification notification = new Notification(R.drawable.app_icon_small, "管信检测到有新版本！", System.currentTimeMillis());
        Intent notificationIntent = new Intent(getContext(), VersionDescriptionDialogActivity.class);
        setIntentExtra(notificationIntent, serviceFileName, serviceVersion, serviceCode, serviceFileSize);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, 0);
        // Posted under a fixed id, so a later new-version notification replaces this one rather
        // than adding another.
        notification.setLatestEventInfo(getContext(), "管信检测到有新版本", "版本号:" + serviceVersion, pendingIntent);
        // 把Notification传递给NotificationManager
        mNotificationManager.notify(-4371, notification);
    }

    /**
     * Reads the stored release text fresh from the VERSION_CHECK store, so it shows whatever the
     * last check saved, or an empty string if none was saved.
     */
    protected void setIntentExtra(Intent intent, String serviceFileName, String serviceVersion, int serviceCode, int serviceFileSize) {
        intent.putExtra("title", "管信检测到新版本");
        intent.putExtra("content", new SharedPreferencesUtil(getContext(), VERSION_CHECK).getString(DESCRIPTION, ""));
        intent.putExtra("serviceFileName", serviceFileName);
        intent.putExtra("serviceVersion", serviceVersion);
        intent.putExtra("serviceCode", serviceCode);
        intent.putExtra("serviceFileSize", serviceFileSize);
    }

    /**
     * @param url 版本说明文件地址:(版本名称).txt
     * @return
     * @throws IOException
     */
    public static String invokeDescription(String url) throws IOException {
        // Sends the same empty-body POST as invokeInternal but returns the raw response text
        // without parsing it.
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            URL serverUrl = new URL(url);
            conn = (HttpURLConnection) serverUrl.openConnection();
            StringBuffer sb = new StringBuffer();//空请求体
            // The body is empty, so the buffer has length 0 and setFixedLengthStreamingMode below
            // declares a zero-length body.
            byte[] buffer = sb.toString().getBytes("UTF-8");
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("x-requested-with", "XMLHttpRequest");
            conn.setRequestProperty("x-client", "Android");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();
            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();
            return readFullString(in);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns the parsed reply only when its "success" field is true; otherwise it throws an
     * IOException carrying the "errors" text.
     */
    public static JSONObject invokeInternal(String url) throws IOException {
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            URL serverUrl = new URL(url);
            conn = (HttpURLConnection) serverUrl.openConnection();
            StringBuffer sb = new StringBuffer();//空请求体
            byte[] buffer = sb.toString().getBytes("UTF-8");
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("x-requested-with", "XMLHttpRequest");
            conn.setRequestProperty("x-client", "Android");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();
            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();

            String s = readFullString(in);

            // Bad JSON and helper failures are wrapped in IOException so callers handle a single
            // exception type.
            try {
                JSONObject obj = new JSONObject(s);
                if (!JsonHelper.getBoolean(obj, "success")) {
                    throw new IOException(JsonHelper.getString(obj, "errors"));
                }
                return obj;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
        } finally {
            // Cleanup runs on success and on every throw; each resource is checked for null
            // because a failure can happen before it was opened.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads until read returns -1 in 10240-byte chunks; an empty stream gives an empty string.
     */
    public static String readFullString(InputStream data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[10240];
        for (int count = data.read(buffer); count >= 0; count = data.read(buffer)) {
            bos.write(buffer, 0, count);
        }
        // Decoding once at the end keeps a multi-byte UTF-8 character that spans two chunks
        // intact.
        return new String(bos.toByteArray(), "UTF-8");
    }

}
