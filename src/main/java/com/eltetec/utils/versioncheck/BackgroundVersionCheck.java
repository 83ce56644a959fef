/*
 * Checks for a new version in the background, shows a notification, then resumes downloading the
 * APK into a local file on a daemon thread. Shared preferences store the local file name (a random
 * UUID, "_" and the version), the version code and the file size. The same partial file is reused
 * across runs until the server's version, code or size changes.
 */
package com.eltetec.utils.versioncheck;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

/**
 * 后台检测升级版本拥有下载更新政策.
 */
public class BackgroundVersionCheck extends AbstractVersionCheck {


	/**
	 * Creating the object is enough to start the check with the BackGround type.
	 */
	public BackgroundVersionCheck(Context context) {
		super(context);
		new checkVerAsy(VersionCheckType.BackGround).execute();
	}

	protected boolean accept(VersionCheckType versionType) {
		return VersionCheckType.BackGround == versionType;
	}

	@Override
	protected void handle(String serviceFileName, String serviceVersion, int serviceCode, int serviceFileSize) throws Exception {
		// 发出新版本通知
		showNewVersionNotification(serviceFileName, serviceVersion, serviceCode, serviceFileSize);
		// 在后台开始下载新软件，存放到SD卡里
		SharedPreferencesUtil util = getSharedPreferencesUtil();
		// A new file name is made when the stored name's suffix, code or size differs from the
		// server's. For example, stored "x_2.1" against server version "2.2" gets a fresh file, so
		// bytes of an older build are never resumed.
		if (!util.getString(VERSION_NAME, "").endsWith("_"+serviceVersion) || util.getInt(CODE, 0) != serviceCode
				|| util.getInt(SIZE, 0) != serviceFileSize) {
			File f = FileUtils.creatApkFile(UUID.randomUUID().toString()+"_"+serviceVersion);
			util.initString(VERSION_NAME, f.getName());
			util.initInt(CODE, serviceCode);
			util.initInt(SIZE, serviceFileSize);
			if (f != null && !f.exists())
				f.createNewFile();
		}
		// Re-reads the stored name so both branches use the same file. The download runs only when
		// its length differs from the server size, for example 3 MB present of 5 MB.
		File localFile = FileUtils.creatApkFile(util.getString(VERSION_NAME, ""));
		if (localFile == null || !localFile.exists() || localFile.length() != serviceFileSize) {
			DownApkBackground(serviceFileName,  util.getString(VERSION_NAME, ""));
		}
	}

	/**
	 *  在后台偷偷的下载
	 */
	public void DownApkBackground(final String serviceFileName, final String locFileName) throws Exception {

		final File localFile = FileUtils.creatApkFile(locFileName);

		if (localFile != null) {

			if (!localFile.exists()) {
				localFile.createNewFile();
			}

			Thread t = new Thread() {
				public void run() {
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						// The existing length becomes the Range start "bytes=startSize-", asking
						// the server only for the missing tail.
						long startSize = localFile.length();
						InputStream in = null;
						RandomAccessFile out = null;
						HttpURLConnection conn = null;
						try {

							URL serverUrl = new URL(LOAD_NEW_APP+ serviceFileName);
							conn = (HttpURLConnection) serverUrl.openConnection();
							conn.setConnectTimeout(30 * 1000);
							conn.setReadTimeout(30 * 1000);
							conn.setRequestMethod("GET");
							conn.setRequestProperty("Connection", "close");
		 					conn.setRequestProperty("x-client", "Android");
							conn.setRequestProperty("range", "bytes=" + startSize
									+ "-");
							conn.setDoOutput(false);
							conn.setDoInput(true);
							conn.connect();
							Log.d("VersionCheck", "start:" + DateUtil.dateToString(new Date()));
							// Only a 206 Partial Content reply is written. Any other status, such
							// as 200, writes nothing.
							if (conn.getResponseCode() == 206) {
								in = conn.getInputStream();
								out = new RandomAccessFile(localFile, "rw");
								// Seeking to startSize appends after the bytes already on disk.
								out.seek(startSize);
								byte[] b = new byte[20 * 1024];
								int len = -1; // 返回长度
								while ((len = in.read(b)) != -1) {
									out.write(b, 0, len);
									try {
										// Pausing one second after each read of up to 20 KB limits
										// the rate to about 20 KB per second.
										sleep(1000);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								Log.d("VersionCheck", "end:" + DateUtil.dateToString(new Date()));
							}

						} catch (IOException ex) {
							if (conn != null) {
								conn.getHeaderField("x-time-out");
							}
						} finally {

							try {
								if (in != null)
									in.close();
								if (out != null)
									out.close();
								if (conn != null)
									conn.disconnect();

							} catch (Exception ex) {
							}
						}
					}
				}

			};
			// As a daemon, this thread does not keep the process alive.
			t.setDaemon(true);
			t.setName("DownApkBackground");
			t.start();
		}

	}
}
