/*
 * Downloads a newer APK in the background after a version check reports one, resuming any partial
 * file. Constructing the class starts the asynchronous check, accept limits it to background
 * checks, and handle shows a notification, records the version's file name, code and size in
 * shared preferences, then starts a download if the local file is incomplete. DownApkBackground
 * runs the transfer on a daemon thread, requesting only the bytes beyond the file's current
 * length.
 */
package com.bradatro.oa.im.versioncheck;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.bradatro.oa.util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

public class BackgroundVersionCheck extends AbstractVersionCheck {

    public BackgroundVersionCheck(Context context) {
        super(context);
        // The check starts as soon as the object is built, after super has set up the context.
        new checkVerAsy(VersionCheckType.BackGround).execute();
    }

    @Override
    protected boolean accept(VersionCheckType versionCheckType) {
        // Only background checks reach handle in this subclass.
        return VersionCheckType.BackGround == versionCheckType;
    }

    @Override
    protected void handle(String serviceFileName,String serviceVersion, int serviceCode, int serviceFileSize) throws Exception {
        showNewVersionNotification(serviceFileName, serviceVersion, serviceCode, serviceFileSize);
        SharedPreferencesUtil util = getSharedPreferencesUtil();
        // Stored names have the form UUID_version, so a stored "x_1.2" against server version
        // "1.3", or any code or size mismatch, means the record belongs to another build.
        if (!util.getString(VERSION_NAME,"").endsWith("_"+serviceVersion)||util.getInt(CODE,0)!=serviceCode||util.getInt(SIZE,0)!=serviceFileSize){
            // A fresh random prefix gives the new build its own file, so bytes from an older build
            // are never resumed into it.
            File f = FileUtils.creatApkFile(UUID.randomUUID().toString() + "_" + serviceVersion);
            util.initString(VERSION_NAME,f.getName());
            util.initInt(CODE,serviceCode);
            util.initInt(SIZE,serviceFileSize);
            if (f != null) {
                if(!f.exists()) {
                    f.createNewFile();
                }
            }
        }
        // The name is read again so both branches use the current record.
        File localFile = FileUtils.creatApkFile(util.getString(VERSION_NAME,""));
        // A length equal to the server size means the download is complete; 400 of 1000 bytes
        // resumes at byte 400.
        if (localFile == null || !localFile.exists() || localFile.length() !=  serviceFileSize) {
            //如果文件不存在或者文件大小与新版本的文件大小不相等,就重新下载
            DownApkBackground(serviceFileName, util.getString(VERSION_NAME,""));
        }
    }

    public void DownApkBackground(final String serviceFileName,final String locFileName) throws Exception {
        final File localFile = FileUtils.creatApkFile(locFileName);
		/*如果文件不存在就建立文件*/

        if (localFile != null) {
            if(!localFile.exists()) {
                localFile.createNewFile();
            }
            Thread t = new Thread() {
                @Override
                public void run() {
                    // Without mounted external storage the thread ends without downloading.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        HttpURLConnection conn = null;
                        RandomAccessFile out = null;
                        InputStream in = null;
                        // 要下载的地址
                        try {
                            // The existing length is the resume offset sent in the range header.
                            long startSize = localFile.length();
                            URL serverUrl = new URL("http://app.example/syrenia/apk/" + serviceFileName);
                            conn = (HttpURLConnection) serverUrl.openConnection();
                            conn.setConnectTimeout(30 * 1000);
                            conn.setReadTimeout(30 * 1000);
                            conn.setRequestMethod("GET");
                            conn.setRequestProperty("Connection", "close");
                            conn.setRequestProperty("x-client", "Android");
                            // 开始下载的起始位置
                            conn.setRequestProperty("range", "bytes=" + startSize + "-");
                            conn.setDoOutput(false);
                            conn.setDoInput(true);
                            conn.connect();
                            Log.d("VersionCheck", "start:"+ DateUtil.dateToString(new Date()));
                            // 206 means the server honoured the range; any other status leaves the
                            // file untouched.
                            if(conn!=null&&conn.getResponseCode()==206){
                                in = conn.getInputStream();
                                out = new RandomAccessFile(localFile, "rw");
                            }
                            if(conn!=null&&conn.getResponseCode()==206){
                                // Seeking to the old length appends new bytes after those already
                                // stored.
                                out.seek(startSize);
                                byte[] buffer = new byte[1024 * 20];
                                int len = -1;
                                while ((len = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, len);
                                    try {
                                        // Sleeping a second after each read of at most 20 KiB
                                        // keeps the rate to roughly 20 KiB per second.
                                        sleep(1000);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("VersionCheck", "end:"+DateUtil.dateToString(new Date()));
                            }
                        } catch (IOException e) {
                            if (conn != null) {
                                conn.getHeaderField("x-time-out");
                            }
                        } finally {
                            // Resources close in reverse order of opening, and close errors are
                            // ignored.
                            try {
                                if (in != null) in.close();
                                if (out != null) out.close();
                                if (conn != null) conn.disconnect();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            };
            // As a daemon, the download does not keep the process alive.
            t.setDaemon(true);
            t.setName("DownApkBackground");
            t.start();
        }
    }
}
