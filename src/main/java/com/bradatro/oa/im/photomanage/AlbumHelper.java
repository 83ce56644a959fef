/*
 * Builds the photo album list from the device's MediaStore image index. Each row with an id, path
 * and bucket id is grouped by bucket id into an ImageBucket holding its ImageItems and a count. A
 * single shared instance keeps the content resolver from the first init call, so init must run
 * before getImagesBucketList. Bucket names come from getBuckName when a photo sits directly in one
 * of four known folders, and otherwise from MediaStore's bucket display name.
 */
package com.bradatro.oa.im.photomanage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class AlbumHelper {

    final String TAG = getClass().getSimpleName();

    /**
     * Set once by init and never replaced; cr is derived from it at the same time.
     */
    Context context;
    ContentResolver cr;

    // 专辑列表
    HashMap<String, ImageBucket> bucketMap = new HashMap<String, ImageBucket>();


    private static AlbumHelper instance;

    private AlbumHelper() {
    }

    /**
     * Lazily creates the shared instance on first call; every later call returns that same object
     * with its cached context and bucket map.
     */
    public static AlbumHelper getHelper() throws Exception{
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * 初始化
     * @param context
     */
    public void init(Context context) throws Exception{
            // Only the first context is kept; later calls with another context change nothing.
            if (this.context == null) {
                this.context = context;
                cr = context.getContentResolver();
            }
    }


    /**
     * 得到图片集
     */
    void buildImagesBucketList() throws Exception {
        // Each rebuild starts empty, so buckets from an earlier query do not linger; lists already
        // handed out keep their old bucket objects.
        bucketMap.clear();

        // 构造相册索引
        String columns[] = new String[]{Media._ID, Media.BUCKET_ID,
                Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE,
                Media.SIZE, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED,
                Media.DATE_MODIFIED, Media.DATE_TAKEN};
        // Rows come newest-modified first, so images within each bucket are listed newest first,
        // and a bucket's name is taken from the row of its most recently modified photo.
        String order = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI,
                columns, null, null, order);
        try {
        if (cur.moveToFirst()) {
            // 获取指定列的索引
            int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
            int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
            int photoNameIndex = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
            int photoTitleIndex = cur.getColumnIndexOrThrow(Media.TITLE);
            int photoSizeIndex = cur.getColumnIndexOrThrow(Media.SIZE);
            int bucketDisplayNameIndex = cur
                    .getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
            int picasaIdIndex = cur.getColumnIndexOrThrow(Media.PICASA_ID);

            do {
                String _id = cur.getString(photoIDIndex);
                String name = cur.getString(photoNameIndex);
                String path = cur.getString(photoPathIndex);
                String title = cur.getString(photoTitleIndex);
                String size = cur.getString(photoSizeIndex);
                String bucketName = cur.getString(bucketDisplayNameIndex);
                String bucketId = cur.getString(bucketIdIndex);
                String picasaId = cur.getString(picasaIdIndex);

                // Rows missing an id, file path or bucket id are dropped entirely and counted in
                // no bucket.
                if (!TextUtils.isEmpty(_id) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(bucketId)) {

                    String bName = bucketName;
                    // A known-folder name overrides MediaStore's display name; for example, a
                    // photo whose parent is DCIM/Camera gets T_CAMERA.
                    if(!TextUtils.isEmpty(this.getBuckName(path))){
                        bName = this.getBuckName(path);
                    }

                    ImageBucket bucket = null;
                    if (bucketMap.containsKey(bucketId)) {
                        bucket = bucketMap.get(bucketId);
                        if (bucket == null) {
                            bucket = new ImageBucket();
                            bucketMap.put(bucketId, bucket);
                            bucket.imageList = new ArrayList<ImageItem>();
                            bucket.bucketName = bName;
                        }
                    } else {
                        bucket = new ImageBucket();
                        bucketMap.put(bucketId, bucket);
                        bucket.imageList = new ArrayList<ImageItem>();
                        bucket.bucketName = bName;
                    }
                    // count is incremented once per added item, so it equals the size of imageList
                    // and drives sorting by ImageBucket.compareTo.
                    bucket.count++;
                    ImageItem imageItem = new ImageItem();
                    imageItem.imageId = _id;
                    imageItem.imagePath = path;
                    bucket.imageList.add(imageItem);
                }

            } while (cur.moveToNext());
        }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * 扫描相机目录
     */
    public void allScan(final Activity mActivity) throws Exception{
        // Failures here are printed and swallowed, so callers do not get an exception from this
        // method despite its throws clause.
        try{
            final File szFile = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            Uri contentUri = Uri.fromFile(szFile);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(contentUri);
            // The broadcast asks the system to rescan the DCIM/Camera folder; the scanner
            // connection below requests the same path directly.
            mActivity.sendBroadcast(mediaScanIntent);

            MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {

                @Override
                public void onMediaScannerConnected() {
                    m_pScanner.scanFile(szFile.getAbsolutePath(), null);
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Disconnects once the scan of the folder path itself reports completion;
                    // completions for other paths leave the connection open.
                    if (path.equals(szFile.getAbsolutePath()))
                        m_pScanner.disconnect();
                }
            };
            m_pScanner = new MediaScannerConnection(mActivity, client);
            m_pScanner.connect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the file's immediate parent directory is compared, so a photo in a subfolder of
     * DCIM/Camera gets no special name.
     */
    public String getBuckName(String path) throws  Exception{
        String name = "";
        if (new File(path).getParentFile().getAbsolutePath().equals(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath())) {
            name = T_CAMERA;
        }
        // QQ保存的图片
        else  if (new File(path).getParentFile().getAbsolutePath().equals(new File(Environment.getExternalStorageDirectory()
                + File.separator
                + "Tencent", "QQfile_recv")
                .getAbsolutePath())) {
            name = T_QQ;
        }
        else  if (new File(path).getParentFile().getAbsolutePath().equals(new File(Environment.getExternalStorageDirectory()
                + File.separator
                + "Tencent" + File.separator + "MicroMsg", "WeiXin")
                .getAbsolutePath())) {
            name = T_WEICHAT;
        }
        else  if (new File(path).getParentFile().getAbsolutePath().equals(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Screenshots")
                .getAbsolutePath())) {
            name = T_SCREENSHOTS;
        }
        // An empty string means no known folder matched, and the caller then keeps MediaStore's
        // bucket name.
        return name;
    }

    /**
     * These are the fixed bucket names for the four known folders; ChoicePicActivity matches these
     * exact strings to pin those buckets to the front.
     */
    public static final String T_CAMERA = "相机图片";
    public static final String T_QQ = "QQ存储图片";
    public static final String T_WEICHAT = "微信图片";
    public static final String T_SCREENSHOTS = "截图";

    MediaScannerConnection m_pScanner = null;

    /**
     * 获取图片集列表
     */
    public ArrayList<ImageBucket> getImagesBucketList() throws Exception{
        // Re-queries MediaStore on every call, so the result reflects the index at that moment.
        buildImagesBucketList();
        ArrayList<ImageBucket> tmpList = new ArrayList<ImageBucket>();
        Iterator<Entry<String, ImageBucket>> itr = bucketMap.entrySet().iterator();
        while (itr.hasNext()) {
            Entry<String, ImageBucket> entry = (Entry<String, ImageBucket>) itr
                    .next();
            // Order follows HashMap iteration and is unspecified; callers sort the list
            // themselves.
            tmpList.add(entry.getValue());
        }
        return tmpList;
    }

}
