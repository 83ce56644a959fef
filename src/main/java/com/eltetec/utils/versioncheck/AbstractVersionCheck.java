/*
 * Asks the server whether a newer app build exists and lets subclasses react. The constructor
 * records the installed version name and code in static fields. A checkVerAsy task then posts to
 * the version endpoint off the UI thread, parses name, code, size and file name, and fetches the
 * release notes into the version_check preferences when the server code is higher. On the UI
 * thread, onPostExecute stops when nothing is new and otherwise calls handle if accept matches the
 * task's check type.
 */
package com.eltetec.utils.versioncheck;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class AbstractVersionCheck {

	/**
	 * Base for both the release-notes text (version plus .txt) and the APK download (server file
	 * name).
	 */
	public static final String LOAD_NEW_APP = "http://psn.appsite.example/syrenia/apk/";

	public static final String CHECK_VERNAME = "http://psn.appsite.example/syrenia/mobi/support.ext?cmd=getApkVersionCode";

	public static final String VERSION_CHECK = "version_check";

	/**
	 * Key for the stored local APK file name; BackgroundVersionCheck compares its suffix with the
	 * server version.
	 */
	public static final String VERSION_NAME = "nersion_name";
	public static final String CODE = "serviceCode";
	public static final String DESCRIPTION = "description";
	public static final String SIZE = "fileSize";

	/**
	 * Fixed notification id, so each new-version notification replaces the previous one instead of
	 * stacking.
	 */
	public static final int NOTIFICATION_VERSION = -4371;

	public Context getContext() {
		return context;
	}

	public SharedPreferencesUtil getSharedPreferencesUtil() {
		return this.sharedPreferencesUtil;
	}

	private Context context;
	private SharedPreferencesUtil sharedPreferencesUtil;

	/**
	 * Static, so all instances share the last installed version name read; if the package lookup
	 * fails it keeps the earlier value, or null on first use, which makes the check report no
	 * update.
	 */
	private static String clentVerName;

	protected AbstractVersionCheck(Context context) {
		this.context = context;
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			clentVerName = pi.versionName;
			clientVerCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Same preferences file that checkVerAsy writes the release notes into.
		sharedPreferencesUtil = new SharedPreferencesUtil(context,
				VERSION_CHECK);
	}


	protected void showNewVersionNotification(String serviceFileName,
			String serviceVersion, int serviceCode, int serviceFileSize) {
		// 声明一个通知
		NotificationManager mNotificationManager = (NotificationManager) getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.app_icon_small,
				"管信检测到有新版本！", // 通知的描述
				System.currentTimeMillis());// 通知的发送时间
		Intent notificationIntent = new Intent(getContext(),
				VersionDescriptionDialogActivity.class);
		this.setIntentExtra(notificationIntent, serviceFileName, serviceVersion, serviceCode, serviceFileSize);
		PendingIntent pendingIntent = PendingIntent.getActivity(getContext(),
				0, notificationIntent, 0);
		notification.setLatestEventInfo(getContext(), "管信检测到有新版本",
				"版本号:"+serviceVersion, pendingIntent);
		mNotificationManager.notify(NOTIFICATION_VERSION, notification);

	}


	protected void setIntentExtra(Intent intent, String serviceFileName, String serviceVersion,
			int serviceCode, int serviceFileSize) {
		intent.putExtra("title", "管信检测到新版本");
		// Reads the notes that invokeNewVersionDescription stored during the background check, or
		// an empty string if none were saved.
		intent.putExtra("content", new SharedPreferencesUtil(getContext(), "version_check").getString(DESCRIPTION, ""));
		intent.putExtra("serviceFileName", serviceFileName);
		intent.putExtra("serviceVersion", serviceVersion);
		intent.putExtra("serviceCode", serviceCode);
		intent.putExtra("serviceFileSize", serviceFileSize);
	}

	/**
	 * onPostExecute calls handle only when this returns true for the task's check type.
	 */
	protected abstract boolean accept(VersionCheckType versionType);

	/**
	 * Receives the parsed server file name, version name, version code and file size; any
	 * exception is caught and logged by onPostExecute.
	 */
	protected abstract void handle(String serviceFileName,
			String serviceVersion, int serviceCode, int serviceFileSize)
			throws Exception;


	/**
	 * Installed versionCode, static and shared like clentVerName, compared against the server
	 * versionCode.
	 */
	static int clientVerCode;
	public enum VersionCheckType {
		Foregaound, BackGround
	};

	/**
	 * Results reach onPostExecute both as the returned code and through the parsed fields below,
	 * so those fields must be set in doInBackground before it returns.
	 */
	class checkVerAsy extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				EltetecApplication application = (EltetecApplication) context
				.getApplicationContext();
				// invokeInternal throws when the reply's success flag is false, which ends here
				// with -1.
				JSONObject jsonObject = invokeInternal(CHECK_VERNAME+ "&userId=" + application.getContactService().getMyImNumber());
				Log.d("VersionCheck", "CHECK_VERNAME--"+jsonObject);
				if (jsonObject != null) {
					serviceVersion = JsonUtil.GetVersionName(jsonObject,
							"versionName");
					// A non-numeric versionCode or fileSize makes parseInt throw, giving -1 while
					// serviceFileName is still empty, so onPostExecute treats it as no update.
					serviceCode = Integer.parseInt(JsonUtil.GetVersionName(
							jsonObject, "versionCode"));// 以整形来返回
					serviceFileSize = Integer.parseInt(JsonUtil
							.GetVersionName(jsonObject, "fileSize"));
					serviceFileName = JsonUtil.GetVersionName(jsonObject,
							"fileName");// 返回的文件名称
					// 客户端的版本名和服务器的版本名都不能为空,否则视为无新版本
					if (TextUtils.isEmpty(serviceVersion)
							|| TextUtils.isEmpty(clentVerName)) {
						return 0;

					} else if (clientVerCode == serviceCode) {
						return 0;
					} else if (clientVerCode < serviceCode) {
						// If fetching the notes throws, the result is -1 but serviceFileName is
						// already set, so onPostExecute still goes on to handle.
						invokeNewVersionDescription(serviceVersion);

						// Compares the part before the first dot: server 3.2.0 against client
						// 2.9.1 gives 3 and 2 and returns 2, while equal majors return 1. A client
						// major above the server's falls through to 0, and a name with no dot
						// makes substring throw, giving -1.
						int ser1 = Integer.parseInt(serviceVersion.substring(0,
								serviceVersion.indexOf(".")));
						int cli1 = Integer.parseInt(clentVerName.substring(0,
								clentVerName.indexOf(".")));

						if (cli1 == ser1) { // 不比较客户端版本号(前面大版本号如果一样),直接提示用户升级。
							return 1;
						}
						if (cli1 < ser1) {// 如果次数客户端号取小数点前的数比服务器的也要小,就更新版本号。
							return 2;
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			// Also reached when the server code is lower than the installed one.
			return 0;
		}

		SharedPreferencesUtil util = new SharedPreferencesUtil(context,
				VERSION_CHECK);
		String serviceVersion;
		int serviceCode;
		int serviceFileSize;
		private String serviceFileName = "";
		private VersionCheckType versionCheckType;
		private boolean showToast;

		public checkVerAsy(VersionCheckType versionCheckType) {
			this.versionCheckType = versionCheckType;
		}

		private void invokeNewVersionDescription(String serviceVersion)
				throws Exception {
			if (TextUtils.isEmpty(serviceVersion)) {
				return;
			}
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append(LOAD_NEW_APP).append(serviceVersion)
					.append(".txt");
			String result = invokeDescription(urlBuffer.toString());
			// Stored under DESCRIPTION, where setIntentExtra later reads it for the dialog.
			util.initString(DESCRIPTION, result);

		}

		public checkVerAsy(VersionCheckType versionCheckType, boolean showToast) {
			this.versionCheckType = versionCheckType;
			this.showToast = showToast;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			try {
				// Only 0 or an empty file name stops here; 1, 2 and a late -1 all continue. The
				// toast needs both showToast and an Activity context.
				if (TextUtils.isEmpty(serviceFileName) || result == 0) {
					if (showToast && getContext() instanceof Activity) {
						ToastUtil.showToast(getContext(), Toast.LENGTH_SHORT, "没有新版本!");
					}
					return;
				}

				if (accept(versionCheckType)) {
					handle(serviceFileName, serviceVersion, serviceCode,
							serviceFileSize);
				}
			} catch (Exception e) {
				Logger.e(e.getMessage(), e);
			}

		}

	}

	/**
	 * Fetches raw text (the release notes) with an empty POST, using the same headers and
	 * 30-second timeouts as invokeInternal but returning the reply without JSON checks.
	 */
	public static String invokeDescription(String url) throws IOException {
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			URL serverUrl = new URL(url);
			conn = (HttpURLConnection) serverUrl.openConnection();
			StringBuffer datasb = new StringBuffer();
			// The body is always empty, so the fixed streaming length is 0 bytes.
			byte[] data = datasb.toString().getBytes("UTF-8");
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("x-requested-with", "XMLHttpRequest");
			conn.setRequestProperty("x-client", "Android");
			conn.setFixedLengthStreamingMode(data.length);
			conn.setDoOutput(true);
			conn.connect();
			out = conn.getOutputStream();
			out.write(data);
			out.flush();

			in = conn.getInputStream();
			String result = readFullString(in);
			return result;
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
	 * Same empty POST as invokeDescription, but the reply must be JSON with a true success flag. A
	 * false flag throws IOException carrying the errors text, and parse failures are rewrapped, so
	 * callers only ever see IOException.
	 */
	public static JSONObject invokeInternal(String url) throws IOException {
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			URL serverUrl = new URL(url);
			conn = (HttpURLConnection) serverUrl.openConnection();
			StringBuffer datasb = new StringBuffer();
			byte[] data = datasb.toString().getBytes("UTF-8");
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("x-requested-with", "XMLHttpRequest");
			conn.setRequestProperty("x-client", "Android");
			conn.setFixedLengthStreamingMode(data.length);
			conn.setDoOutput(true);
			conn.connect();
			out = conn.getOutputStream();
			out.write(data);
			out.flush();

			in = conn.getInputStream();
			String result = readFullString(in);
			try {
				JSONObject obj = new JSONObject(result);
				boolean success = JsonUtil.getBoolean(obj, "success");
				if (!success) {
					throw new IOException(JsonUtil.getString(obj, "errors"));
				}
				return obj;
			} catch (IOException e) {
				// Rethrown unchanged so the errors message is not wrapped again by the generic
				// catch below.
				throw e;
			} catch (Exception e) {
				throw new IOException(e.getMessage(), e);
			}

		} finally {
			// Streams and connection are closed on every path, including the throws above.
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
	 * 读取InputSteam到字符串
	 */
	public static String readFullString(InputStream data) throws IOException {
		// Copies 10 KB chunks until read returns -1, then decodes all bytes as UTF-8 at once, so a
		// multibyte character split across chunks stays intact.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[10 * 1024];
		int len = data.read(buff);
		while (len >= 0) {
			bos.write(buff, 0, len);
			len = data.read(buff);
		}
		return new String(bos.toByteArray(), "UTF-8");
	}
}
