/*
 * Shows a preview of one image whose path comes in the launching intent, and on send hands that
 * path to other screens through a "choice_img" broadcast. onCreate reads the path and builds the
 * view only when the extra is present. initView wires the back and send buttons and loads the
 * preview bitmap into the zoom view. The send click may first compress the image, then posts a
 * delayed message whose handler replaces the shared BimpUtile.drr list with this single path,
 * broadcasts it and resets BimpUtile state.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.photomanage.BimpUtile;
import com.bradatro.oa.im.photomanage.ZoomImageView;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * <p/>
 * 图片预览
 */
public class SendImPicActivity extends BaseActivity {

    /**
     * Preview bitmap, kept only so onDestroy can recycle it; stays null when the extra was missing
     * or loading failed.
     */
    private Bitmap bitmap;


    /**
     * Starts as the intent path and is overwritten by the compressed copy's path when compression
     * runs; the handler reads whatever value it holds when the delayed message fires.
     */
    private String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra only a toast is shown: no layout is set, initView is not called and
        // the activity is not finished.
        if (getIntent().hasExtra("im_send_img")) {//判断是否携带参数

            // Registered with BimpUtile here; the handler calls removeActivity after broadcasting.
            BimpUtile.addActivity(this);
            setContentView(R.layout.activity_sendim_pic);
            imgPath = getIntent().getStringExtra("im_send_img");

            initView();

        } else {

            ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
        }

    }


    private void initView() {


        findViewById(R.id.syrenia_topview_pic_backimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btn_send = (Button) findViewById(R.id.activity_sendim_pic_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                try {

                    CheckBox checkBox = (CheckBox) findViewById(R.id.send_pic_checkbox);
                    // When the box is checked, the received path is sent as is; unchecked,
                    // compressChatImg replaces it with a compressed copy or falls back to the same
                    // path.
                    if (!checkBox.isChecked()) {

                        imgPath = compressChatImg(imgPath);

                    }


                } catch (Exception e) {

                    e.printStackTrace();

                } finally {


                    // This runs in finally, so the broadcast is still scheduled if compression
                    // throws. In that case the last assigned imgPath is sent. The handler does not
                    // check the message code 10; the button is disabled above, so only the first
                    // tap schedules a send 666 ms later.
                    Message message = handler.obtainMessage(10);
                    handler.sendMessageDelayed(message, 666);
                }


            }
        });

        try {
            ZoomImageView imageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
            // If loading throws, the zoom view stays empty, but sending still works from imgPath.
            bitmap = BimpUtile.revitionImageSize(imgPath);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {


                // Clearing first makes the broadcast list hold exactly this one path, which is
                // then copied into a new ArrayList for the extra.
                BimpUtile.drr.clear();

                BimpUtile.drr.add(imgPath);

                ArrayList<String> imgPaths = new ArrayList<>();

                imgPaths.addAll(BimpUtile.drr);

                Intent i = new Intent();
                i.setAction("choice_img");
                i.putStringArrayListExtra("im_photo_list", imgPaths);
                sendBroadcast(i);
                // These run only after the broadcast succeeds; an exception earlier in the block
                // skips them.
                BimpUtile.removeActivity();
                BimpUtile.reset();

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };


    /**
     * Rotates by angle degrees with a Matrix; createBitmap returns a new bitmap sized to the
     * rotated bounds, so 90 on a 400x300 image gives 300x400.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap imgBitmap) {

        //旋转图片 动作   
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);

        return resizedBitmap;
    }

    /**
     * Writes a compressed copy to a new UUID-named .jpg and returns its path only when that file
     * exists with nonzero length; otherwise, including an empty or missing source or an exception,
     * the finally block returns the input path.
     */
    public static String compressChatImg(String fromFilePath) {


        String againResult = "";
        try {


            File targetFile = FileUtils.creatImPhotoSendFile(UUID.randomUUID().toString() + ".jpg");
            String filePhotoPath = targetFile.getAbsolutePath();

            if (!TextUtils.isEmpty(fromFilePath) && new File(fromFilePath).exists()) {

                BitmapUtil.compressFileToFile(new File(fromFilePath), new File(filePhotoPath), 200, 1024 * 1024);
                File fos = new File(filePhotoPath);
                if (fos != null && fos.exists() && fos.length() > 0) {


                    againResult = filePhotoPath;
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (TextUtils.isEmpty(againResult)) {

                againResult = fromFilePath;
            }
        }
        return againResult;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // The isRecycled check avoids recycling twice; bitmap is null when the extra was
            // missing or loading failed.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
