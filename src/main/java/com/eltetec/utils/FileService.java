/*
 * Builds storage locations on external storage in a tree rooted at ROOT_NODE, with a per-user
 * segment from getUserIdDirs inserted right after the root. Each creat.../create... method
 * assembles a directory path, makes that directory and any missing parents if absent, and returns
 * a File for the given name inside it without creating the file itself. The get...DirPath methods
 * return the same directory paths as their create counterparts but touch nothing on disk. The two
 * H5 methods leave out the user segment, so every user shares those directories. The user id is
 * read on each call, so the same call can return different paths after the stored id changes.
 */
package com.eltetec.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.eltetec.services.connectservice.EltetecApplication;

import java.io.File;

/**
 * 创建存储文件夹。
 * <p/>
 * guanxin文件夹下子文件夹包括：
 * photo
 * 图片文件夹，
 * 图片文件夹下新建子文件夹
 * 1.Im:即时通讯图片(send、receive、icon、ext)
 * 2.sign：存放签到照片
 * 3.card：存放名片扫描照片
 * 4.ext：ext图片
 * <p/>
 * file
 * 文件文件夹，
 * 文件文件夹下Im子文件夹存放接收的文件、录音和圈子文件。
 * fileTemp:文件临时目录
 */

public class FileService {


    /**
     * 根目录文件夹 eltetec
     */
    public static final String ROOT_NODE = "eltetec";

    /**
     * photo 文件夹
     */
    public static final String PHOTO_NODE = "photo";

    /**
     * 即时通讯子文件夹
     */
    public static final String PHOTO_IM_NODE = "Im";

    /**
     * 即时通讯子文件夹里面的子文件icon
     */
    public static final String PHOTO_IM_ICON = "icon";

    /**
     * 即时通讯子文件夹里面的子文件zone
     */
    public static final String PHOTO_IM_ZONE = "zone";

    /**
     * 签到照片目录
     */
    public static final String PHOTO_SYRENIA_NODE = "sign";

    /**
     * 名片扫描照片目录
     */
    public static final String PHOTO_SYRENIA_CARD = "card";


    /**
     * 录音文件存储
     */
    public static final String PHOTO_IM_RECORDTIME = "recordTime";


    /**
     * 即时通讯发送
     */
    public static final String PHOTO_IM_SEND_NODE = "send";


    /**
     * 即时通讯接收
     */
    public static final String PHOTO_IM_RECEIVE_NODE = "receive";


    /**
     * ext 文件夹
     */
    public static final String EXT_NODE = "ext";


    /**
     * file 文件夹
     */
    public static final String FILE_NODE = "file";


    /**
     * 日志目录logcat 文件夹
     */
    public static final String LOG_NODE = "logcat";


    /**
     * 即时通讯子文件夹
     */
    public static final String FILE_IM_NODE = "Im";

    /**
     * 即时通讯接收
     */
    public static final String FILE_IM_RECEIVE_NODE = "receive";

    /**
     * 即时通讯录音
     */
    public static final String FILE_IM_RECORD_NODE = "record";

    /**
     * 临时文件存储
     */
    public static final String FILE_TEMP_NODE = "fileTemp";




    /**
     * Set from File.separator in the constructor, so mixing this field and File.separator within
     * one path changes nothing.
     */
    private String separator;
    /**
     * Source of the user preference read by getUserIdDirs; every per-user path dereferences it, so
     * it must not be null.
     */
    private EltetecApplication application;

    public FileService(EltetecApplication app) {
        this.application = app;
        separator = File.separator;
    }

    /**
     * 当前用户id子目录，无用户id时为空
     */
    private String getUserIdDirs() {
        // Read fresh on every call rather than cached, so each path reflects the user id stored at
        // that moment.
        String userId = application.getUserPreference().getUserId();
        // With no user id the segment is empty and paths fall back to the shared root, e.g.
        // "/eltetec/photo"; with id 42 they become "/eltetec/42/photo".
        return TextUtils.isEmpty(userId) ? "" : new StringBuffer().append(File.separator).append(userId).toString();
    }


    /**
     * 发送的图片文件
     *
     * @param name
     * @return
     */
    public File creatImPhotoSendFile(String name) throws Exception {
        // Result path: <external>/eltetec[/userId]/photo/Im/send/<name>. Any exception inside the
        // try is caught and file stays null, so a failure reaches the caller as a null return, not
        // as a thrown exception.
        File dirTemp;
        File file = null;
        try {
            String dirs = Environment.getExternalStorageDirectory() +
                    this.separator + ROOT_NODE + getUserIdDirs() +
                    this.separator + PHOTO_NODE + this.separator + PHOTO_IM_NODE;
            dirTemp = new File(dirs, PHOTO_IM_SEND_NODE);
            // mkdirs creates every missing level (root, user segment, photo, Im, send) in one
            // call; the File below is returned whether or not it succeeded.
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();

            }
            // Only a path object: an existing file with this name is not altered here, and a new
            // one appears only when the caller writes to it.
            file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        } catch (Exception e) {

        }
        return file;
    }

    /**
     * 接收到的图片文件
     *
     * @param name
     * @return
     */
    public File creatImPhotoReceiveFile(String name) throws Exception {
        // Same steps as creatImPhotoSendFile, ending in photo/Im/receive; getImPhotoReceiveDirPath
        // reports this directory.
        File dirTemp;
        File file = null;
        try {
            String dirs = Environment.getExternalStorageDirectory() +
                    this.separator + ROOT_NODE + getUserIdDirs() +
                    this.separator + PHOTO_NODE + this.separator + PHOTO_IM_NODE;
            dirTemp = new File(dirs, PHOTO_IM_RECEIVE_NODE);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        } catch (Exception e) {

        }
        return file;
    }


    /**
     * 动态签到照片
     *
     * @param name
     * @return
     */
    public File creatSignPhotoFile(String name) throws Exception {
        // Builds photo/sign/<name> directly under the user segment, not under Im;
        // getSignFileDirPath returns this directory.
        File dirTemp;
        File file = null;
        try {
            String dirs = Environment.getExternalStorageDirectory() +
                    this.separator + ROOT_NODE + getUserIdDirs() + this.separator + PHOTO_NODE;
            dirTemp = new File(dirs, PHOTO_SYRENIA_NODE);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        } catch (Exception e) {

        }
        return file;
    }

    /**
     * 动态签到名片文件保存
     *
     * @param name
     * @return
     */
    public File creatSignCardFile(String name) throws Exception {
        // Builds photo/card/<name>; none of the getters returns this directory.
        File dirTemp;
        File file = null;
        try {
            String dirs = Environment.getExternalStorageDirectory() +
                    this.separator + ROOT_NODE + getUserIdDirs() + this.separator + PHOTO_NODE;
            dirTemp = new File(dirs, PHOTO_SYRENIA_CARD);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        } catch (Exception e) {

        }
        return file;
    }

    /**
     * 头像文件
     *
     * @param name
     */
    public File creatImPhotoIcon(String name) throws Exception {
        // Builds photo/Im/icon/<name>, the directory that getIconDirPath reports.
        File dirTemp;
        File file = null;
        try {
            String dirs = Environment.getExternalStorageDirectory() + this.separator +
                    ROOT_NODE + getUserIdDirs() + this.separator +
                    PHOTO_NODE + this.separator + PHOTO_IM_NODE;
            dirTemp = new File(dirs, PHOTO_IM_ICON);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        } catch (Exception e) {

        }
        return file;
    }

    /**
     * 录音文件存放
     */
    public File creatImRecordTime(String name) throws Exception {
        // Lives under FILE_NODE as file/Im/recordTime even though the constant has a PHOTO prefix;
        // this matches getRecordTimeDirPath and differs from creatImRecord's file/Im/record.
        File dirTemp;
        File file = null;
        try {
            String dirs = Environment.getExternalStorageDirectory() + this.separator +
                    ROOT_NODE + getUserIdDirs() + this.separator +
                    FILE_NODE + this.separator + FILE_IM_NODE;
            dirTemp = new File(dirs, PHOTO_IM_RECORDTIME);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        } catch (Exception e) {

        }
        return file;
    }

    /**
     * 圈子文件夹
     */
    public File creatZoneFile(String name) throws Exception {
        // Zone files go to file/Im/zone, on the FILE_NODE branch and not the photo one, the same
        // path getZoneDirPath builds.
        File dirTemp;
        File file = null;
        try {
            String dirs = Environment.getExternalStorageDirectory() + this.separator +
                    ROOT_NODE + getUserIdDirs() + this.separator +
                    FILE_NODE + this.separator + FILE_IM_NODE;
            dirTemp = new File(dirs, PHOTO_IM_ZONE);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        } catch (Exception e) {

        }
        return file;
    }

    /**
     * 接收到的文件文件
     *
     * @param name
     * @return
     */
    public File creatImFileReceiveFile(String name) throws Exception {
        // Builds file/Im/receive/<name>. FILE_IM_NODE and PHOTO_IM_NODE are both "Im", so received
        // files and received photos differ only at the file/photo level.
        File dirTemp;
        File file = null;
        try {
            String dirs = Environment.getExternalStorageDirectory() +
                    this.separator + ROOT_NODE + getUserIdDirs() +
                    this.separator + FILE_NODE + this.separator + FILE_IM_NODE;
            dirTemp = new File(dirs, FILE_IM_RECEIVE_NODE);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            // getAbsoluteFile is used here instead of getAbsolutePath; once concatenated into a
            // string both give the same path.
            file = new File(dirTemp.getAbsoluteFile() + File.separator + name);
        } catch (Exception e) {

        }
        return file;
    }

    /**
     * 创建录音文件
     *
     * @param name
     * @return
     */
    public File creatImRecord(String name) throws Exception {
        // Builds file/Im/record/<name>, a directory separate from creatImRecordTime's recordTime;
        // no getter reports it.
        File dirTemp;
        File file = null;
        try {
            String dirs = Environment.getExternalStorageDirectory() +
                    this.separator + ROOT_NODE + getUserIdDirs() +
                    this.separator + FILE_NODE + this.separator + FILE_IM_NODE;
            dirTemp = new File(dirs, FILE_IM_RECORD_NODE);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            file = new File(dirTemp.getAbsoluteFile() + File.separator + name);
        } catch (Exception e) {

        }
        return file;
    }



    /**
     * 创建ext文件
     *
     * @param name
     * @return
     */
    public File createExtPhotoFile(String name) {
        // Builds photo/ext/<name>. This is the only create method without a try block, so any
        // exception from building the path or from mkdirs reaches the caller instead of becoming
        // null.
        String dirs = Environment.getExternalStorageDirectory() +
                FileService.this.separator + ROOT_NODE + getUserIdDirs() +
                FileService.this.separator + PHOTO_NODE +
                FileService.this.separator + EXT_NODE;
        File dirTemp = new File(dirs);
        if (!dirTemp.exists()) {
            dirTemp.mkdirs();

        }
        File file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        return file;
    }

    /**
     * 创建h5文件
     */
    public File createH5FilePath(String name) {
        File file = null;
        try {
            // No user segment: every user shares <external>/eltetec/file, the same directory that
            // FileUtils.creatApkFile writes into.
            String dirs = Environment.getExternalStorageDirectory() +
                    File.separator + ROOT_NODE +
                    File.separator + FILE_NODE;
            File dirTemp = new File(dirs);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        } catch (Exception e) {

        }
        return file;
    }


    /**
     * 创建h5临时文件
     */
    public File createH5TempFile(String name) {
        File file = null;
        try {
            // Shared temp directory <external>/eltetec/file/fileTemp, the same path that
            // FileUtils.getH5TempFileDirPath returns.
            String dirs = Environment.getExternalStorageDirectory() +
                    File.separator + ROOT_NODE +
                    File.separator + FILE_NODE +
                    File.separator + FILE_TEMP_NODE;
            File dirTemp = new File(dirs);
            if (!dirTemp.exists()) {
                dirTemp.mkdirs();
            }
            file = new File(dirTemp.getAbsolutePath() + File.separator + name);
        } catch (Exception e) {

        }
        return file;
    }



    /**
     * 签到照片文件夹
     *
     * @return
     */
    public String getSignFileDirPath() {
        // Returns the path only and creates nothing, so the directory may not exist until
        // creatSignPhotoFile has run. Example with user id 42: <external>/eltetec/42/photo/sign.
        String dirs = Environment.getExternalStorageDirectory() +
                this.separator + ROOT_NODE + getUserIdDirs() +
                this.separator + PHOTO_NODE + this.separator + PHOTO_SYRENIA_NODE;
        return dirs;
    }

    /**
     * ext文件夹
     *
     * @return
     */
    public String getExtDirPath() {
        // The directory that createExtPhotoFile creates.
        String dirs = Environment.getExternalStorageDirectory() +
                this.separator + ROOT_NODE + getUserIdDirs() +
                this.separator + PHOTO_NODE + this.separator + EXT_NODE;
        return dirs;
    }

    /**
     * 录音文件夹
     *
     * @return
     */
    public String getRecordTimeDirPath() {
        // The directory of creatImRecordTime, under file/Im rather than photo.
        String dirs = Environment.getExternalStorageDirectory() +
                FileService.this.separator + ROOT_NODE + getUserIdDirs() +
                FileService.this.separator + FILE_NODE + FileService.this.separator + FILE_IM_NODE +
                FileService.this.separator + PHOTO_IM_RECORDTIME;
        return dirs;
    }

    /**
     * 圈子文件夹
     *
     * @return
     */
    public String getZoneDirPath() {
        // The directory of creatZoneFile, also under file/Im.
        String dirs = Environment.getExternalStorageDirectory() +
                FileService.this.separator + ROOT_NODE + getUserIdDirs() +
                FileService.this.separator + FILE_NODE + FileService.this.separator + FILE_IM_NODE +
                FileService.this.separator + PHOTO_IM_ZONE;
        return dirs;
    }

    /**
     * 头像文件夹
     *
     * @return
     */
    public String getIconDirPath() {
        // The directory of creatImPhotoIcon.
        String dirs = Environment.getExternalStorageDirectory() +
                FileService.this.separator + ROOT_NODE + getUserIdDirs() +
                FileService.this.separator + PHOTO_NODE + FileService.this.separator + PHOTO_IM_NODE +
                FileService.this.separator + PHOTO_IM_ICON;
        return dirs;
    }


    /**
     * 发送图片文件夹
     *
     * @return
     */
    public String getSendDirPath() {
        // The directory of creatImPhotoSendFile.
        String dirs = Environment.getExternalStorageDirectory() +
                FileService.this.separator + ROOT_NODE + getUserIdDirs() +
                FileService.this.separator + PHOTO_NODE + FileService.this.separator + PHOTO_IM_NODE +
                FileService.this.separator + PHOTO_IM_SEND_NODE;
        return dirs;
    }

    public String getImPhotoReceiveDirPath() {
        // The directory of creatImPhotoReceiveFile; it differs from getImFileReceiveDirPath only
        // by photo versus file.
        String dirs = Environment.getExternalStorageDirectory() +
                FileService.this.separator + ROOT_NODE + getUserIdDirs() +
                FileService.this.separator + PHOTO_NODE + FileService.this.separator + PHOTO_IM_NODE +
                FileService.this.separator + PHOTO_IM_RECEIVE_NODE;
        return dirs;
    }

    /**
     * 接收文件文件夹
     *
     * @return
     */
    public String getImFileReceiveDirPath() {
        // The directory of creatImFileReceiveFile.
        String dirs = Environment.getExternalStorageDirectory() +
                FileService.this.separator + ROOT_NODE + getUserIdDirs() +
                FileService.this.separator + FILE_NODE + FileService.this.separator + FILE_IM_NODE +
                FileService.this.separator + FILE_IM_RECEIVE_NODE;
        return dirs;
    }

}
