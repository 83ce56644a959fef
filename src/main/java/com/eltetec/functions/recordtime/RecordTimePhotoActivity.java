/*
 * Lets the user gather up to eight photos, from the camera or from the album picker, plus a text
 * note, and hand them to RecordTimeService for upload. recordTime owns the chosen files. mData
 * mirrors that list for the grid, plus a trailing null "add" slot while there is room. Camera and
 * album results both build RecordTimeFile entries, append them to recordTime and call setFileView
 * to rebuild mData and show or hide the OK button. picUrl holds the pending camera output path so
 * that it, and recordTime, survive recreation through the saved-state Bundle.
 */
package com.eltetec.functions.recordtime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapCache;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 * 用于时光集相册功能
 */
public class RecordTimePhotoActivity extends BaseActivity {

    /**
     * Intent extra key; when the extra is absent the screen works in album mode.
     */
    public final static String CAMERA_TYPE = "camera_type";

    private RecordTime recordTime = new RecordTime();
    private boolean typeCamera = false;
    /**
     * Path the camera was told to write to; non-null only between openCamera and the moment
     * sendPhoto consumes the file.
     */
    private String picUrl = null;

    private GridView gridView;
    private PhotoListAdapter photoListAdapter;
    /**
     * Shared with PhotoListAdapter as the same list object, so setFileView can rewrite it in place
     * and then notify the adapter.
     */
    private ArrayList<RecordTimeFile> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_time_photo);

        // The default of true only applies if the extra is present but not a boolean; without the
        // extra typeCamera stays false.
        if (getIntent().hasExtra(CAMERA_TYPE)) {
            typeCamera = getIntent().getBooleanExtra(CAMERA_TYPE, true);
        }

        // Starts with an empty list so that openAlbum, setFileView and removePhoto see a list
        // rather than null on a fresh start.
        recordTime.setFileList(new ArrayList<RecordTimeFile>());

        mData = new ArrayList<RecordTimeFile>();
        // The single null entry is the "add" tile; with no photos yet, the grid shows only that
        // tile.
        mData.add(null);
        photoListAdapter = new PhotoListAdapter(this, mData);

        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(photoListAdapter);
        gridView.setVisibility(View.VISIBLE);
        Button btnOK = (Button) findViewById(R.id.ok);
        btnOK.setVisibility(View.GONE);

        initTopView();

        // Long-press removes a photo. The position indexes recordTime's file list directly,
        // because mData holds the same files in the same order, followed by the null tile.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, final int position, long id) {
                if (mData.get(position) != null) {
                    removePhoto(position);
                }

                // Returning true consumes the press even on the add tile, so no click is delivered
                // after a long-press.
                return true;
            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the trailing null tile opens a picker; taps on photos do nothing.
                if (mData.get(position) == null
                        && position == mData.size() - 1) {
                    if (typeCamera) {
                        openCamera();
                    } else {
                        openAlbum();
                    }
                }
            }
        });

        // Restores files picked before recreation, replacing the empty RecordTime created with the
        // field.
        if (savedInstanceState != null && savedInstanceState.containsKey("recordTime")) {
            recordTime = (RecordTime) savedInstanceState.getSerializable("recordTime");
            setFileView();
        }
        if (typeCamera) {
            // A saved picUrl means a camera shot was in progress. If the file exists, sendPhoto
            // adds it here and clears picUrl. The camera result, delivered after onCreate, then
            // finds nothing left to add.
            if (savedInstanceState != null && savedInstanceState.containsKey("picUrl")) {
                picUrl = savedInstanceState.getString("picUrl");
                sendPhoto();
            } else if (savedInstanceState == null) {
                // Only a first start auto-launches the picker; a recreated screen without a
                // pending shot waits for the user to tap the add tile.
                openCamera();
            }
        } else if (savedInstanceState == null) {
            openAlbum();
        }

        EditText editText = (EditText) findViewById(R.id.title);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only warns once the note reaches 800 characters; the text is not shortened here.
                if (editable.toString().length() >= 800) {
                    ToastUtil.showToast(RecordTimePhotoActivity.this, "最多输入800个字符");
                }
            }
        });
    }

    /**
     * Stores picUrl only while a camera shot is pending, which lets onCreate tell a pending shot
     * from a plain restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(picUrl)) {
            outState.putString("picUrl", picUrl);
        }

        if (recordTime != null) {
            outState.putSerializable("recordTime", recordTime);
        }
    }

    /**
     * Asks for confirmation before deleting. The file is removed only when the user presses the
     * confirm button.
     */
    public void removePhoto(final int position) {
        // Guards against positions past the file list, such as the add tile's index.
        if (recordTime != null && recordTime.getFileList() != null && recordTime.getFileList().size() > position) {

            RecordTimeFile photoFile = recordTime.getFileList().get(position);
            // Entries without a path get no dialog and cannot be removed here.
            if (!TextUtils.isEmpty(photoFile.getFilePath())) {
                final CustomDialog dialogView = new CustomDialog(this,
                        R.layout.dialog_view, R.style.Transparent);
                dialogView.setCanceledOnTouchOutside(true);
                dialogView.setTitle("提示");
                dialogView.getTextTitle().setText("是否删除该相片?");
                dialogView.setCancelable(false);
                dialogView.showD();

                dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (dialogView != null && dialogView.isShowing()) {
                            dialogView.dismiss();
                        }

                        // Uses the position captured when the dialog opened, then rebuilds the
                        // grid so mData indexes again match the file list.
                        recordTime.getFileList().remove(position);
                        setFileView();
                    }
                });

                dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Rebuilds mData from recordTime's file list and sets up the OK button. For example, 3 files
     * give mData of 3 files plus null, 8 files give 8 files and no add tile, and 0 files give only
     * the null tile with OK hidden.
     */
    private void setFileView() {
        if (recordTime == null || recordTime.getFileList() == null) {
            return;
        }

        if (recordTime.getFileList() != null && recordTime.getFileList().size() > 0) {
            Button btnOK = (Button) findViewById(R.id.ok);
            btnOK.setVisibility(View.VISIBLE);

            // The listener is set again on every call; each one reads the views at click time, so
            // the last-set listener sees the current note and checkbox.
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty note leaves any content already on recordTime unchanged.
                    if (!TextUtils.isEmpty(((EditText) findViewById(R.id.title)).getText().toString())) {
                        recordTime.setContent(((EditText) findViewById(R.id.title)).getText().toString());
                    }
                    // The third argument is the inverse of the checkbox state.
                    RecordTimeService.getInstance(RecordTimePhotoActivity.this).uploadRecordImg(RecordTimePhotoActivity.this, true, !((CheckBox) findViewById(R.id.box)).isChecked(), recordTime);
                }
            });

            mData.clear();
            mData.addAll(recordTime.getFileList());
            // Eight is the cap shared with openAlbum: at eight files there is no add tile, so
            // neither picker can be opened from the grid.
            if (recordTime.getFileList().size() < 8) {
                mData.add(null);
            }
            photoListAdapter.notifyDataSetChanged();

        } else {
            mData.clear();
            mData.add(null);
            photoListAdapter.notifyDataSetChanged();

            Button btnOK = (Button) findViewById(R.id.ok);
            btnOK.setVisibility(View.GONE);
        }
    }

    /**
     * Only successful results are handled; a cancelled camera shot leaves picUrl set and adds
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera wrote to picUrl, so there is no data Intent to read.
                case 101: {//相机
                    try {
                        sendPhoto();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 2003: {//相册
                    try {
                        // Album picker results arrive as a list of file paths under "img_select".
                        if (data == null || data.getStringArrayListExtra("img_select") == null) {
                            return;
                        }

                        ArrayList<String> selectImgsPathList = data.getStringArrayListExtra("img_select");
                        if (selectImgsPathList == null || selectImgsPathList.size() == 0) {
                            return;
                        }

                        for (String urlPath : selectImgsPathList) {
                            if (!TextUtils.isEmpty(urlPath)) {
                                try {
                                    // Paths that are empty or point to missing files are skipped
                                    // silently. Each remaining file becomes a not-yet-uploaded
                                    // entry with its name, size and absolute path.
                                    File midFile = new File(urlPath);
                                    if (midFile != null && midFile.exists()) {
                                        RecordTimeFile recordTimeFile = new RecordTimeFile();
                                        recordTimeFile.setFileName(midFile.getName());
                                        recordTimeFile.setFileSize(midFile.length());
                                        recordTimeFile.setFilePath(midFile.getAbsolutePath());
                                        recordTimeFile.setFileUploaded(false);

                                        if (recordTime.getFileList() == null) {
                                            ArrayList<RecordTimeFile> recordTimeFilesList = new ArrayList<RecordTimeFile>();
                                            recordTime.setFileList(recordTimeFilesList);
                                        }
                                        ArrayList<RecordTimeFile> recordTimeFilesList = recordTime.getFileList();
                                        recordTimeFilesList.add(recordTimeFile);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // One rebuild after the whole batch. The early return skips the super call
                        // below.
                        setFileView();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 获取图像/照片
    private void sendPhoto() {
        // Does nothing unless a camera shot is pending. If the file was never written, picUrl is
        // kept and no entry is added.
        try {
            if (!TextUtils.isEmpty(picUrl)) {
                try {
                    File midFile = new File(picUrl);
                    if (midFile != null && midFile.exists()) {
                        RecordTimeFile recordTimeFile = new RecordTimeFile();
                        recordTimeFile.setFileName(midFile.getName());
                        recordTimeFile.setFileSize(midFile.length());
                        recordTimeFile.setFilePath(midFile.getAbsolutePath());
                        recordTimeFile.setFileUploaded(false);

                        if (recordTime.getFileList() == null) {
                            ArrayList<RecordTimeFile> recordTimeFilesList = new ArrayList<RecordTimeFile>();
                            recordTime.setFileList(recordTimeFilesList);
                        }

                        ArrayList<RecordTimeFile> recordTimeFilesList = recordTime.getFileList();
                        recordTimeFilesList.add(recordTimeFile);

                        // Clearing picUrl makes a second call a no-op, so the same shot is not
                        // added twice when both onCreate and onActivityResult run sendPhoto.
                        picUrl = null;
                        setFileView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back closes the screen without uploading. The title reflects camera or album mode, so
     * typeCamera must be set before this runs.
     */
    private void initTopView() {
        ImageView backBtn = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (typeCamera) {
            TextView titleTV = (TextView) findViewById(R.id.syrenia_topview_title);
            titleTV.setText(getResources().getString(R.string.record_time_camera));
        } else {
            TextView titleTV = (TextView) findViewById(R.id.syrenia_topview_title);
            titleTV.setText(getResources().getString(R.string.record_time_photo));
        }

        TextView rightBtn = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        rightBtn.setVisibility(View.GONE);
    }

    /**
     * Chooses a target file for the photo, records its path in picUrl and starts the system camera
     * with EXTRA_OUTPUT pointing at it, so the image lands in that file rather than in the result
     * Intent.
     */
    public void openCamera() {
        try {
            // Cleared first so a failure below leaves no stale pending shot.
            picUrl = null;
            String fileName = null;
            // The name is the current time in the pattern yyyyMMdd_HHmmss with ".jpg" appended;
            // the file service decides the directory.
            fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
            File midFile = application.getFileService().creatImPhotoSendFile(fileName);
            fileName = midFile.getAbsolutePath();
            midFile = new File(fileName);

            Uri imageFileUri = Uri.fromFile(midFile);
            if (imageFileUri == null) {
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            } else {
                // Set before launch so onSaveInstanceState can keep the path if this activity is
                // destroyed while the camera runs.
                picUrl = imageFileUri.getPath();

                Intent intentTakePhoto = null;
                intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentTakePhoto.addCategory(Intent.CATEGORY_DEFAULT);
                intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                // Request code 101 routes the result to sendPhoto in onActivityResult.
                startActivityForResult(intentTakePhoto, 101);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Limits the picker to the slots left out of eight. For example, with 3 files already chosen
     * maxCount is 5.
     */
    private void openAlbum() {
        int maxCount = 8;
        if (recordTime.getFileList() != null) {
            maxCount = maxCount - recordTime.getFileList().size();
        }
        Intent intent = new Intent(this, PhotoSelectActivity.class);
        intent.putExtra("maxCount", maxCount);
        startActivityForResult(intent, 2003);
    }

    /**
     * Grid adapter over mData: non-null entries show their image, and the trailing null shows the
     * add icon.
     */
    public class PhotoListAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater layoutInflater;
        private BitmapCache bitmapCache;
        private ArrayList<RecordTimeFile> mData;
        private int screenWid = 0;
        /**
         * Bitmaps may be delivered after the view is reused for another path, so the view's tag
         * (the path set in getView) must equal sourcePath before the image is applied.
         */
        BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
            @Override
            public void imageLoad(final View view, final Bitmap bitmap, final String sourcePath) {
                // Posts to the UI thread so the ImageView is only touched there, whichever thread
                // the cache calls back on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (view != null && view instanceof ImageView) {
                                if (bitmap != null && !TextUtils.isEmpty(sourcePath) && sourcePath.equals((String) view.getTag())) {
                                    ((ImageView) view).setImageBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        public PhotoListAdapter(Activity activity, ArrayList<RecordTimeFile> memberList) {
            this.activity = activity;
            this.layoutInflater = LayoutInflater.from(activity);
            // Keeps the caller's list, not a copy, so notifyDataSetChanged reflects changes made
            // through the activity's mData.
            this.mData = memberList;
            screenWid = activity.getWindowManager().getDefaultDisplay().getWidth();
            bitmapCache = new BitmapCache(activity);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public RecordTimeFile getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            View view;
            // A fresh item view is inflated on every call, and convertView is not reused.
            view = layoutInflater.inflate(R.layout.groupmenber_adapter_item,
                    null);
            ImageView imageViewIcon = (ImageView) view
                    .findViewById(R.id.groupmenber_adapter_item_icon);
            TextView textViewName = (TextView) view
                    .findViewById(R.id.groupmenber_adapter_item_name);
            try {
                RecordTimeFile photoFile = mData.get(position);
                if(photoFile != null) {
                    if (!TextUtils.isEmpty(photoFile.getFilePath())) {
                        // The tag is read back by callback to match the loaded bitmap to this
                        // view.
                        imageViewIcon.setTag(photoFile.getFilePath());
                        bitmapCache.displayBmp(imageViewIcon, photoFile.getFilePath(), 16384, true, callback);
                    } else {
                        Bitmap bitmapTmp = BitmapFactory.decodeResource(getResources(),
                                R.drawable.chat_item_photo_default);
                        imageViewIcon.setImageBitmap(bitmapTmp);
                    }

                } else if (mData.get(position) == null
                        && position == mData.size() - 1) {
                    // A null entry that is not the last one leaves the icon empty.
                    Bitmap bitmapTmp = BitmapFactory.decodeResource(
                            activity.getResources(), R.drawable.syrenia_add);
                    imageViewIcon.setImageBitmap(bitmapTmp);
                }
                textViewName.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
