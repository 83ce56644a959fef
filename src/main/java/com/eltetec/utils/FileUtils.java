/*
 * Static helpers for the files the app handles: checking downloads and storage state, formatting
 * sizes, mapping a file to a MIME type and then to a list icon, picking a file name that is not
 * taken, locating shared directories under FileService.ROOT_NODE without a user segment, reading
 * the emoji asset list, encoding bitmaps, deleting directory trees and copying files.
 * getMimeBgFile chains getMimeType into getMimeBgType. The directory helpers reuse FileService's
 * node constants, so their paths line up with FileService's shared file and H5 temp directories.
 * Several helpers catch their own exceptions and report failure through null, an empty string or
 * an unchanged argument.
 */
package com.eltetec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.eltetec.res.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 文件操作类
 */
public class FileUtils {

    public final static String RECORD_MIMTYPE = "audio/exsyschat";
    public final static String RECORD_END = "amr";
    public final static String MIME_TEXT = "text/";
    public final static String MIME_IMAGE = "image/";
    public final static String MIME_DOC1 = "application/msword";
    public final static String MIME_DOC2 = "application/vnd.ms-works";
    public final static String MIME_XLC = "application/vnd.ms-excel";
    public final static String MIME_PPT = "application/vnd.ms-powerpoint";
    public final static String MIME_PDF = "application/pdf";
    public final static String MIME_APK = "application/vnd.android.package-archive";


    // 判断文件是否完整下载成功
    public static boolean validFile(String absPath, Long fileLength) {
        // True only when the path is non-null, the expected length is positive and the file on
        // disk holds exactly that many bytes. An expected length of 0 always gives false. Example:
        // expected 2048, file holding 1024 bytes gives false.
        boolean ret=false;
        if ((absPath != null) && (fileLength != null) && (fileLength > 0))
        {
            File file = new File(absPath);

            if (file.exists() && (file.length() == fileLength))
            {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 判断SDcard是否可用
     *
     * @return
     */
    public static boolean isStorageCardRd(Context mContext) {
        boolean flag = false;
        String status = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED, including a read-only mount, counts as unavailable.
        // That case also shows a toast, so call this only where showing UI is allowed.
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            ToastUtil.showToast(mContext, 0, mContext.getResources().getString(R.string.toast_sdcard_hasexc));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public static String FormetFileSize(long fileS) {
        // "#.00" always prints two decimals, and units step by powers of 1024. Example: 1536
        // becomes 1.5, printed as "1.50KB"; 500 becomes "500.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeStr = "0B";
        if (fileS == 0) {
            return fileSizeStr;
        }
        if (fileS < 1024) {
            fileSizeStr = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            // The thresholds compare raw byte counts, so rounding can print a value at the next
            // unit's boundary: 1048575 bytes is 1023.999… KB, printed as "1024.00KB".
            fileSizeStr = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeStr = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeStr = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeStr;
    }

    /**
     * 得到文件的类型
     *
     * @param file
     * @return
     */
    public static String getMimeType(File file) {
        String MimeT = "";
        try {
            // The JDK file-name map is tried first, and Android's MimeTypeMap, keyed by the
            // extension, is the fallback. The return in finally yields "" instead of null when
            // neither knows the type or an exception occurs.
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            MimeT = fileNameMap.getContentTypeFor(file.getAbsolutePath());
            if (TextUtils.isEmpty(MimeT)) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                MimeT = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return TextUtils.isEmpty(MimeT) ? "" : MimeT;
        }
    }

    public static int getMimeBgFile(File file) {
        // A null file maps straight to the unknown-file icon without calling getMimeType.
        return file != null ? getMimeBgType(getMimeType(file)) : R.drawable.filelist_unknowfile;
    }

    public static int getMimeBgType(String sMimeType) {
        int imgType = R.drawable.filelist_unknowfile;
        // Only "text/" is matched as a prefix; every other type must equal a constant exactly.
        // Anything unmatched, image types included, keeps the unknown-file drawable.
        if (sMimeType != null) {
            try {
                if (sMimeType.startsWith(MIME_TEXT)) {
                    imgType = R.drawable.filelist_txt;
                } else if (sMimeType.equals(MIME_DOC1)
                        || sMimeType.equals(MIME_DOC2)) {
                    imgType = R.drawable.filelist_doc;
                } else if (sMimeType.equals(MIME_XLC)) {
                    imgType = R.drawable.filelist_exl;
                } else if (sMimeType.equals(MIME_PPT)) {
                    imgType = R.drawable.filelist_ppt;
                } else if (sMimeType.equals(MIME_PDF)) {
                    imgType = R.drawable.filelist_pdf;
                } else if (sMimeType.equals(MIME_APK)) {
                    imgType = R.drawable.filelist_apk;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imgType;
    }

    public static File getUniqueFilename(File f) throws Exception {
        File file = f;
        try {
            // If f does not exist it is returned unchanged; otherwise names of the form base_i.ext
            // are tried.
            if (f.exists()) {
                String fName = f.getAbsolutePath();
                int i = 1;
                int magnitude = 1;
                int iRandomNumber = 0;
                Random rnd = new Random();
                String fExt = "";
                int iDot = fName.indexOf(".");
                if (iDot < 0) {
                    fExt = "";
                }
                else {
                    // The split is at the last dot of the whole absolute path, so "a.tar.gz" gives
                    // base "a.tar" and extension ".gz".
                    fExt = fName.substring(fName.lastIndexOf("."),
                            fName.length());
                    fName = fName.substring(0, fName.lastIndexOf("."));
                }

                String fNameExt = fName + fExt;
                fName += "_";

                // 序号按逐级放大的随机步长递增，直到找到不存在的文件名
                while (magnitude < 1000000000) {
                    for (int j = 0; j < 9; j++) {
                        String fNameRandom = fName + i + fExt;
                        File checkFile = new File(fNameRandom);
                        if (!checkFile.exists()) {
                            file = new File(fNameRandom);
                            return file;
                        }
                        iRandomNumber = rnd.nextInt(magnitude);
                        i += iRandomNumber + 1;
                    }

                    magnitude *= 10;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            return file;
        }
    }

    /**
     * Shares <external>/eltetec/file with FileService.createH5FilePath; any failure yields null.
     */
    public static File creatApkFile(String name) {
        File dirTemp;
        File file = null;
        try {
            String dirs = Environment.getExternalStorageDirectory() +
                    File.separator + FileService.ROOT_NODE;
            dirTemp = new File(dirs, FileService.FILE_NODE);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        }catch(Exception e){

        }
        return file;
    }

    /**
     * Builds <external>/eltetec/logcat/<name>; the return in finally hands back null on any
     * failure.
     */
    public static File creatLogCat(String name) throws Exception {
        File dirTemp;
        File file = null;
        try{
            String dirs = Environment.getExternalStorageDirectory() +
                    File.separator + FileService.ROOT_NODE;
            dirTemp = new File(dirs, FileService.LOG_NODE);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        }catch(Exception e){

        }finally{
            return file;
        }
    }

    /**
     * Returns the cache path string only: the directory is not created, and unlike FileService's
     * Im photo paths it has no user segment.
     */
    public static String creatImPhotoCashPath() {
        String dirs = Environment.getExternalStorageDirectory() +
                File.separator + FileService.ROOT_NODE +
                File.separator + FileService.PHOTO_NODE +
                File.separator + FileService.PHOTO_IM_NODE +
                File.separator + "cash";
        return dirs;
    }

    public static List<String> getEmojiFile(Context context) {
        List<String> emojiList = null;
        try {
            emojiList = new ArrayList<String>();
            // Reads the bundled asset as UTF-8, one trimmed entry per line, so blank lines become
            // empty strings. Any read failure yields null rather than a partial list.
            InputStream in = context.getResources().getAssets().open("syrenia_emoji");
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            String str = null;
            while ((str = br.readLine()) != null) {
                emojiList.add(str.trim());
            }
        }catch(Exception e){
            e.printStackTrace();
            emojiList = null;
        }finally{
            return emojiList;
        }
    }


    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compression must finish before recycle, because a recycled bitmap can no longer be
        // compressed. PNG is lossless, so the quality of 100 has no effect. Pass needRecycle only
        // when the caller won't use the bitmap again.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void deleteDir(String path) {
        File dir = new File(path);
        // A path that does not exist is a no-op.
        if (dir.exists()) {
            deleteTree(dir);
        }
    }

    private static void deleteTree(File dir) {
        // dir must be a directory, since listFiles returns null otherwise. Children are removed
        // before dir.delete() because File.delete fails on a non-empty directory.
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteTree(file);
            }
        }
        dir.delete();
    }

    public static File getH5TempFileDir() {
        String dirs = Environment.getExternalStorageDirectory() +
                File.separator + FileService.ROOT_NODE +
                File.separator + FileService.FILE_NODE +
                File.separator + FileService.FILE_TEMP_NODE;
        // Same directory as FileService.createH5TempFile's, created if missing;
        // getH5TempFileDirPath returns the same path without creating it.
        File dirTemp = new File(dirs);
        if (!dirTemp.exists()) {
            dirTemp.mkdirs();
        }
        return dirTemp;
    }

    public static String getH5TempFileDirPath() {
        String dirs = Environment.getExternalStorageDirectory() +
                File.separator + FileService.ROOT_NODE +
                File.separator + FileService.FILE_NODE +
                File.separator + FileService.FILE_TEMP_NODE;
        return dirs;
    }

    /**
     * 复制单个文件
     * @param oldFile 原文件
     * @param newFile 复制后文件
     */
    public static void copyFile(File oldFile, File newFile) {
        try {
            int bytesum = 0;
            int byteread = 0;
            // A missing source leaves newFile untouched. Otherwise newFile is created or
            // overwritten and filled in 1444-byte chunks, printing the running total after each
            // chunk. Errors only print a message, so the method returns normally whether or not
            // the copy worked.
            if (oldFile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldFile); //读入原文件
                FileOutputStream fs = new FileOutputStream(newFile);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }


}
