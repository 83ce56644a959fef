/*
 * Lets the user pick a picture, crop it square and hand the cropped file's path back to the
 * caller. onCreate shows a dialog offering the camera or the album, and each choice starts an
 * activity for a result. onActivityResult sends the picked path into cropImageUri, which tries the
 * system crop action and otherwise falls back to ShowCutIconActivity. When the crop returns, its
 * path goes back under "cropUrl" in the launching intent. Any result other than RESULT_OK ends the
 * activity without setting a result.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imutil.FileUtils;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ChatLongClickDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SetIconActivity extends BaseActivity {
    public static final int SET_ICON = 1000;
    /**
     * These request codes are matched in onActivityResult; the album picker uses the literal code
     * 2003 instead of a constant.
     */
    public static final int OPEN_CAMERA = 2001;
    public static final int CROP_IMAGE = 2002;
    /**
     * 二次裁剪后的图片路径
     */
    private String cropUrl;
    /**
     * 打开相机返回的图片路径
     */
    private String openUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is ever set, so the dialog is the only UI; the window feature has to be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        showD();
    }

    private void showD() {
        final ChatLongClickDialog dialogView = new ChatLongClickDialog(this, R.style.Transparent);
        dialogView.setTitle("设置头像,请选择照片");
        dialogView.showD();
        dialogView.setCanceledOnTouchOutside(false);
        // Back dismisses the dialog and finishes the activity, since the dialog is the only UI;
        // other keys return false and keep their default handling.
        dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean deal = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    deal = true;
                    if (null != dialogView && dialogView.isShowing()) {
                        dialogView.dismiss();
                    }
                    SetIconActivity.this.finish();
                }
                return deal;
            }
        });
        dialogView.lin1Click(getResources().getString(R.string.take_camera), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                startSystemCameraActivity();
            }
        });
        dialogView.lin2Click(getResources().getString(R.string.take_album), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                getPhotoFromAlbum();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the camera, the album or either cropper lands here and closes the activity,
        // so the caller sees RESULT_CANCELED.
        if (resultCode != Activity.RESULT_OK) {
            finish();
        } else {
            switch (requestCode) {
                case OPEN_CAMERA://发送照片----拍照
                    try {
                        handOpenCameraResult();
                    } catch (Exception e) {
                        ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
                        e.printStackTrace();
                    }
                    return;
                case CROP_IMAGE://截取头像
                    Intent intent = getIntent();
                    // An empty cropUrl means ShowCutIconActivity ran and reported its own file
                    // under "cropUrl" in the returned data; otherwise the system crop wrote to
                    // cropUrl.
                    if (TextUtils.isEmpty(cropUrl)) {
                        intent.putExtra("cropUrl", data.getStringExtra("cropUrl"));
                    } else {
                        intent.putExtra("cropUrl", cropUrl);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 2003:

                    // The album picker returns its selected paths under "img_select"; a missing or
                    // empty list leaves the activity open without cropping.
                    if (null != data && null != data.getStringArrayListExtra("img_select")) {
                        ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
                        if (null == imgList || imgList.size() == 0)
                            return;
                        for (String img : imgList) {
                            if (!TextUtils.isEmpty(img)) {
                                try {
                                    File f = new File(img);
                                    if (f.exists()) {
                                        cropImageUri(imgList.get(0));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 截图
     *
     * @param path
     */
    private void cropImageUri(String path) throws Exception {
        // Asks for a 1:1 crop scaled to 512 by 512 with return-data false, so the result goes to
        // the EXTRA_OUTPUT file, named from the current time as yyyyMMdd_HHmmss.jpg. If no
        // activity handles the intent, or building it throws, cropUrl is cleared and
        // ShowCutIconActivity is started instead. That activity gets the source path under "url"
        // and the same request code.
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            File f = new File(path);
            final Uri srcUri = Uri.fromFile(f);
            intent.setDataAndType(srcUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 512);
            intent.putExtra("outputY", 512);
            intent.putExtra("scale", true);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date lweekdate = new Date(System.currentTimeMillis());
            String time = formatter.format(lweekdate);

            File f1 = FileUtils.creatImPhotoIcon(time + ".jpg");

            cropUrl = f1.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropUrl)));
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);// no face detection

            if (isIntentAvailable(this, intent)) {
                startActivityForResult(intent, CROP_IMAGE);
            } else {
                cropUrl = null;
                Intent it = new Intent(this, ShowCutIconActivity.class);
                it.putExtra("url", path);
                startActivityForResult(it, CROP_IMAGE);
            }
        } catch (Exception e) {
            cropUrl = null;
            Intent it = new Intent(this, ShowCutIconActivity.class);
            it.putExtra("url", path);
            startActivityForResult(it, CROP_IMAGE);
        }
    }

    /**
     * Returns true when the package manager finds at least one activity for the intent; an empty
     * query result gives false.
     */
    public static boolean isIntentAvailable(Activity activity, Intent intent) {
        final PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    private void getPhotoFromAlbum() {
        // The picker opens only if FileUtils.isStorageCardRd accepts this activity; it is limited
        // to one image and reports back under request code 2003. Otherwise nothing is launched.
        if (FileUtils.isStorageCardRd(SetIconActivity.this)) {
            //调用相册
            Intent intent = new Intent(this, PhotoSelectActivity.class);
            intent.putExtra("maxCount", 1);
            startActivityForResult(intent, 2003);
        }
    }

    /**
     * 拍照返回
     *
     * @throws Exception
     */
    private void handOpenCameraResult() throws Exception {
        // openUrl is the file the camera was told to write to, so on RESULT_OK it is cropped
        // directly from there.
        if (!TextUtils.isEmpty(openUrl)) {
            cropImageUri(openUrl);
        } else {
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 启动系统照相机
     */
    private void startSystemCameraActivity() {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date lweekdate = new Date(System.currentTimeMillis());
            String time = formatter.format(lweekdate);
            // The file is created up front with a timestamp name so its Uri can be passed as
            // EXTRA_OUTPUT, making the camera save the full image there rather than return a
            // thumbnail.
            File file = new File(FileUtils.creatImPhotoIcon(time + ".jpg").getAbsolutePath());
            Uri uri = Uri.fromFile(file);
            if (null == uri) {
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                return;
            }
            openUrl = uri.getPath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, OPEN_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
