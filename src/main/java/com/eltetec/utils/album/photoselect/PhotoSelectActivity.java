/*
 * Lets the user pick up to maxCount images and returns their paths to the caller. A background
 * thread queries MediaStore for JPEG and PNG rows, groups them by parent folder, orders the
 * folders and puts an all-photos entry in front; it then posts to mHandler, which on the main
 * thread shows the first entry and builds the folder popup. Picking a folder in the popup calls
 * selected, and data2View puts a new MyAdapter on the grid. Every adapter shares mSelectedImage,
 * so choices survive folder switches; onSelect refreshes the confirm and preview labels, and
 * confirm hands the list back as the IMG_SELECT extra with RESULT_OK.
 */
package com.eltetec.utils.album.photoselect;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.widgets.ImProgressDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class PhotoSelectActivity extends Activity implements ListImageDirPopupWindow.OnImageDirSelected,
        MyAdapter.OnImageSelected {

    /**
     * Intent extra key the caller uses to set the selection limit; without it the limit stays at
     * 9.
     */
    public static final String MAX_COUNT = "maxCount";
    public static final String IMG_SELECT = "img_select";
    private GridView mGirdView;
    private MyAdapter mAdapter;
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    private int maxCount = 9;
    private TextView photoSelect;
    private LinearLayout mBottomLy;
    private TextView mChooseDir;
    private TextView mImageCount;
    private int mScreenHeight;
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    private ImProgressDialog imProgressDialog;
    /**
     * The one selection list handed to every MyAdapter and returned by selectPhoto.
     */
    private ArrayList<String> mSelectedImage = new ArrayList<String>();
    /**
     * The entry now shown in the grid; data2View compares against it to skip rebuilding for the
     * same folder.
     */
    private ImageFloder lastImageFloder = null;
    /**
     * Filled only during the scan so each folder gets one entry; set to null once the scan ends.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * Built with the activity on the main thread, so handleMessage runs there whatever message the
     * scan thread sends; it ignores the message's contents.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            imProgressDialog.dismissD();
            // When the scan found nothing, no grid is filled and the popup is never made, so the
            // bottom bar click returns early.
            if (mImageFloders == null || mImageFloders.size() == 0)
                return;
            // Index 0 is the all-photos entry whenever at least one image was read, since
            // addFirsrFloder inserts it after sorting.
            data2View(mImageFloders.get(0));
            initListDirPopupWindw();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_select);
        if (getIntent().hasExtra(MAX_COUNT))
            maxCount = getIntent().getIntExtra(MAX_COUNT, 9);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Kept for the popup height, which is 80% of this value.
        mScreenHeight = outMetrics.heightPixels;
        initView();
        // The scan starts here and fills the grid later through mHandler; the bottom bar listener
        // copes with the popup not existing yet.
        getImages();
        initEvent();
    }

    /**
     * 利用ContentProvider在子线程中扫描手机中的图片，并按所在文件夹分组
     */
    private void getImages() {
        // Without mounted storage the method returns before creating the dialog or starting the
        // thread, so the grid stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示进度条
        imProgressDialog = new ImProgressDialog(this, getResources().getString(R.string.loading));
        imProgressDialog.setCancelable(true);
        imProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String firstImage = null;
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = PhotoSelectActivity.this.getContentResolver();
                    String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?";
                    String[] selectionArgs = { "image/jpeg", "image/png" };
                    // The loop caps the scan at the 2000 most recently modified rows; the
                    // descending order also makes each folder's first seen path its newest image.
                    Cursor mCursor = mContentResolver.query(mImageUri, null, selection, selectionArgs,
                            MediaStore.Images.Media.DATE_MODIFIED + " desc");
                    List<String> allImgUrl = new ArrayList<>();
                    while (mCursor.getPosition() < 1999 && mCursor.moveToNext()) {
                        String _id = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        String bucketId = mCursor.getString(mCursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                        // Rows missing an id, a file path or a bucket id are skipped entirely and
                        // appear in no list.
                        if (TextUtils.isEmpty(_id) || TextUtils.isEmpty(path) || TextUtils.isEmpty(bucketId))
                            continue;
                        // Each valid path joins the all-photos list, even when its folder is later
                        // left out of the folder list.
                        allImgUrl.add(path);
                        if (firstImage == null)
                            firstImage = path;
                        // 获取该图片的父路径名
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null || !parentFile.exists())
                            continue;
                        String dirPath = parentFile.getAbsolutePath();
                        // Only the first image seen in a folder creates an entry, and with the
                        // descending query that image is the folder's newest.
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {
                            mDirPaths.add(dirPath);
                            // 初始化imageFloder
                            ImageFloder imageFloder = new ImageFloder();
                            imageFloder.setDir(dirPath);
                            imageFloder.setName(null);
                            imageFloder.setFirstImagePath(path);
                            // The folder is already in mDirPaths, so a folder whose listing fails
                            // is not retried by later rows.
                            if (parentFile.list() == null)
                                continue;
                            // Counts files on disk by name suffix, not cursor rows; the match is
                            // case-sensitive, and a hidden folder counts zero.
                            int picSize = parentFile.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    if (dir.isHidden())
                                        return false;
                                    if (filename.endsWith(".jpg") || filename.endsWith(".png")
                                            || filename.endsWith(".jpeg"))
                                        return true;
                                    return false;
                                }
                            }).length;
                            // Folders with two or fewer matching files are left out: a count of 2
                            // is skipped and 3 is kept.
                            if (picSize <= 2)
                                continue;
                            imageFloder.setCount(picSize);
                            mImageFloders.add(imageFloder);
                        }
                    }
                    mCursor.close();
                    mDirPaths = null;
                    // Sorting runs before the all-photos entry is added, so that entry always
                    // stays first and is not reordered.
                    sortFload();
                    addFirsrFloder(allImgUrl);
                    mHandler.sendEmptyMessage(0x110);

                } catch (Exception e) {
                    imProgressDialog.dismissD();
                }

            }
        }).start();

    }

    /**
     * 图片目录排序
     */
    private void sortFload() {
        // First applies ImageFloder's own ordering, then moves folders whose lowercased path ends
        // with one of the tags to the front.
        Collections.sort(mImageFloders);
        String[] tags = {"qqfile_recv","weibo","camera","weixin","dcim","screenshots"};
        List<ImageFloder> tempFload = new ArrayList<ImageFloder>();
        for (ImageFloder floder : mImageFloders) {
            if (floder == null || floder.isAllPhotoDir() || TextUtils.isEmpty(floder.getDir())) {
                continue;
            }
            for(String tag : tags){
                if(floder.getDir().toLowerCase().endsWith(tag)){
                    // Each match goes to index 0, so later matches end up ahead of earlier ones:
                    // sorted A(camera), B, C(dcim) becomes C, A, B.
                    tempFload.add(0, floder);
                    break;
                }
            }
            if(!tempFload.contains(floder))
                tempFload.add(floder);
        }
        // Drops later entries whose paths match an earlier one ignoring case; after a removal i is
        // decremented and the loop increments it back, so the same entry is checked again against
        // the shortened list.
        for(int i = 0; i < tempFload.size(); i++){
            for(int j = i + 1; j < tempFload.size(); j++){
                if(tempFload.get(i).getDir().toLowerCase().equals(tempFload.get(j).getDir().toLowerCase())) {
                    tempFload.remove(j);
                    i--;
                    break;
                }
            }
        }
        mImageFloders.clear();
        mImageFloders.addAll(tempFload);
    }

    /**
     * 添加一个图片集合
     */
    private void addFirsrFloder(List<String> allImgUrl) {
        if (allImgUrl == null || allImgUrl.size() == 0)
            return;
        // The synthetic entry holds the full path list itself, so data2View reads it from memory
        // instead of from a folder on disk.
        ImageFloder igl = new ImageFloder();
        igl.setAllPhotoDir(true);
        igl.setFirstImagePath(allImgUrl.get(0));
        igl.setName("所有照片");
        // Equals the number of paths the scan kept, at most 2000.
        igl.setCount(allImgUrl.size());
        igl.setAllPhotoUrl(allImgUrl);
        mImageFloders.add(0, igl);
    }

    /**
     * 组装分组界面GridView
     */
    private void data2View(ImageFloder floder) {
        try {
            // Closes the popup first, because this method is also the popup's selection callback.
            if (mListImageDirPopupWindow != null && mListImageDirPopupWindow.isShowing())
                mListImageDirPopupWindow.dismiss();
            if (floder == null)
                return;
            TextView title = (TextView)findViewById(R.id.syrenia_topview_title);
            title.setText(floder.getName());
            // The title is refreshed even for the entry already shown, but the grid is only
            // rebuilt for a different entry.
            if (lastImageFloder != null && floder == lastImageFloder)
                return;
            lastImageFloder = floder;
            if (floder.isAllPhotoDir() && floder.getAllPhotoUrl() != null) {
                mAdapter = new MyAdapter(getApplicationContext(), floder.getAllPhotoUrl(), R.layout.grid_item,
                        mSelectedImage, maxCount, this);
                mGirdView.setAdapter(mAdapter);
                mChooseDir.setText(floder.getName());
            } else {
                // Folder entries are listed from disk again when chosen, so the grid shows the
                // folder's current files, newest first.
                List<String> mImgs = getAbsolutePath(floder.getDir());
                // When the folder cannot be listed, the grid keeps the previous adapter although
                // lastImageFloder already points at the new entry.
                if (mImgs != null) {
                    mChooseDir.setText(floder.getName());
                    mAdapter = new MyAdapter(getApplicationContext(), mImgs, R.layout.grid_item,
                            mSelectedImage, maxCount, this);
                    mGirdView.setAdapter(mAdapter);
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    private List<String> getAbsolutePath(String parentFilePath) throws Exception {
        File parentFile = null;
        if (!TextUtils.isEmpty(parentFilePath))
            parentFile = new File(parentFilePath);
        if (parentFile == null || !parentFile.exists())
            return null;
        List<String> list = new ArrayList<>();
        // Accepts only regular files with a .jpg, .png or .jpeg name; everything else, hidden or
        // not, is rejected.
        File[] files = parentFile.listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (file.isFile() && (file.getName().endsWith(".jpg") || file.getName().endsWith(".png") || file.getName().endsWith(".jpeg"))) {
                    return true;
                } else if (file.isHidden()) {
                    return false;
                }
                return false;
            }
        });
        if (files == null) {
            return null;
        }
        List<File> fileList = Arrays.asList(files);
        // Orders by last modified time, newest first; equal times keep their relative order
        // because the sort is stable.
        Collections.sort(fileList, new Comparator<File>() {
            public int compare(File o1, File o2) {
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        for (File file : fileList) {
            list.add(file.getAbsolutePath());
        }
        return list;
    }

    /**
     * 加载popwindow文件数据
     */
    private void initListDirPopupWindw() {
        // Width fills the screen and height is 80% of it: a 1920 pixel high screen gives 1536.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(WindowManager.LayoutParams.MATCH_PARENT,
                (int) (mScreenHeight * 0.8), mImageFloders, LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.list_dir, null));

        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.3 dimming applied when the popup opens from the bottom bar.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
        // Marks index 0 as chosen, matching the entry mHandler showed just before this call.
        mListImageDirPopupWindow.setSelectFloder(mImageFloders.get(0));
    }

    private void initView() {
        mGirdView = (GridView)findViewById(R.id.id_gridView);
        mChooseDir = (TextView)findViewById(R.id.id_choose_dir);
        mImageCount = (TextView)findViewById(R.id.id_total_count);
        mBottomLy = (LinearLayout)findViewById(R.id.id_bottom_ly);
        ImageView backImg = (ImageView)findViewById(R.id.syrenia_topview_backimg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        photoSelect = (TextView)findViewById(R.id.syrenia_topview_btnOk);
        photoSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
            }
        });
        // Confirm stays disabled until onSelect sees at least one chosen image.
        photoSelect.setClickable(false);
        photoSelect.setText("确 定");
    }

    /**
     * 图片选择完成
     */
    private void selectPhoto() {
        if (mSelectedImage.size() > 0) {
            // The launching intent is reused as the result, so the caller gets its own extras back
            // along with the selected paths.
            Intent intent = getIntent();
            intent.putStringArrayListExtra(IMG_SELECT, mSelectedImage);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.showToast(this, 0,
                    getResources().getString(R.string.un_select_photo));
        }
    }

    private void initEvent() {
        /**
         * 为底部的布局设置点击事件，弹出popupWindow
         */
        mBottomLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 图片尚未加载完成或没有图片时，弹窗还不存在
                if (mListImageDirPopupWindow == null)
                    return;
                // Highlights whichever entry is on the grid now, which may differ from index 0
                // after folder switches.
                mListImageDirPopupWindow.setSelectFloder(lastImageFloder);
                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the activity window while the popup is open; the popup's dismiss listener
                // restores full opacity.
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * 文件夹选择回调
     */
    @Override
    public void selected(ImageFloder floder) {
        // Called by the popup when the user picks an entry; data2View also closes the popup.
        data2View(floder);
    }

    /**
     * 选择图片回调
     */
    @Override
    public void onSelect() {
        // Runs after each add or remove in any adapter; the count shown always reflects the shared
        // list, across every folder.
        if (mSelectedImage.size() > 0) {
            photoSelect.setClickable(true);
            photoSelect.setText("确 定(" + mSelectedImage.size() + "张)");
            mImageCount.setClickable(true);
            mImageCount.setText("预览 " + mSelectedImage.size() + " 张相片");
            // A new listener replaces the old one on each call; it opens the preview at position 0
            // over the shared list.
            mImageCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowImgUtil.show(PhotoSelectActivity.this, 0, mSelectedImage);
                }
            });

        } else {
            // Back to the initial state: confirm disabled with its plain label and the preview
            // text cleared.
            photoSelect.setClickable(false);
            photoSelect.setText("确 定");
            mImageCount.setClickable(false);
            mImageCount.setText("");
        }

    }

}
