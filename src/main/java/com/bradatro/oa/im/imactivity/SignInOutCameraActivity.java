/*
 * Lets a user photograph a sign-in or sign-out with the system camera, stamps the sign time onto
 * the photo, and sends the sign with its location to the server. onCreate takes the sign record
 * from the intent or from saved state and either reopens the camera or restores a photo taken
 * before the activity was recreated. After the camera returns, showPic posts a delayed message
 * that calls compressImg, which in turn posts to the handler field that watermarks and displays
 * the image. The upload button checks location and photo, then uploadSign calls the server, saves
 * the result locally, queues the photo upload and switches location tracing on or off. signInOut
 * and mFileUriPath are the shared state that every stage reads and rewrites.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.SignService;
import com.bradatro.oa.im.imenum.SignType;
import com.bradatro.oa.im.imlocationmanage.TraceService;
import com.eltetec.services.location.locationcluster.MapUtils;
import com.bradatro.oa.im.improvider.Sign;
import com.bradatro.oa.im.improvider.SignInOut;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.bradatro.oa.im.photomanage.BimpUtile;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.PxUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Screen that holds one sign record through photo capture and upload; every photo step runs on the
 * main thread through delayed Handler messages.
 */
public class SignInOutCameraActivity extends BaseActivity {

    /**
     * The sign record being completed; it carries location, place, sign type and time, and
     * receives the photo path and remark before upload.
     */
    private SignInOut signInOut;
    /**
     * Request code that ties the camera result back to onActivityResult.
     */
    private static final int OPEN_CAMERA=10001;
    /**
     * Absolute path of the current photo; it first names the camera's output file, is then
     * replaced by the path of each compressed copy, and becomes null when compression fails, which
     * stops the later steps.
     */
    private String mFileUriPath;
    /**
     * Watermarked bitmap shown on screen, kept so onDestroy can recycle it.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The record is required: the intent extra wins, otherwise a value saved by
        // onSaveInstanceState is used after recreation; with neither, a failure toast is shown and
        // the activity finishes before any layout is set.
        if(!getIntent().hasExtra("SignInOut")){
            if(savedInstanceState == null || !savedInstanceState.containsKey("SignInOut")){
                ToastUtil.showToast(this, 0, getResources().getString(R.string.sign_fail));
                Log.d("SignCamera","getIntent().没有取到 hasExtra(SignInOut)");
                finish();
                return;
            }else{
                signInOut = (SignInOut)savedInstanceState.getSerializable("SignInOut");
                Log.d("SignCamera","onCreate 取到 SignInOut");
            }
        }else{
            signInOut = (SignInOut)getIntent().getSerializableExtra("SignInOut");
            Log.d("SignCamera","getIntent().hasExtra(SignInOut)");
        }

        setContentView(R.layout.aciticty_sign_camera);
        initView();
        // A missing sign time is filled with the current moment; this time becomes the watermark
        // text, so it must be set before showPic runs.
        if (signInOut.getSignTime()==null){
            this.signInOut.setSignTime(new Date());
        }
        // A saved photo path means the activity was recreated, for example while the camera was in
        // front, so the photo is shown again instead of opening the camera a second time.
        if (savedInstanceState != null&&savedInstanceState.containsKey("mFileUriPath")) {
            mFileUriPath=savedInstanceState.getString("mFileUriPath");
            Log.d("SignCamera", "onCreate：取到了照片信息："+mFileUriPath);
            showPic();
        }else {
            Log.d("SignCamera", "onCreate：没有照片信息：");
            startSystemCameraActivity();//打开系统相机
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty path is saved, so after recreation an empty path counts as no photo and
        // onCreate reopens the camera.
        if (!TextUtils.isEmpty(mFileUriPath)){
            outState.putString("mFileUriPath", mFileUriPath);
            Log.d("SignCamera", "onSaveInstanceState：已经保存照片信息："+mFileUriPath);
        } else {
            Log.d("SignCamera", "onSaveInstanceState：照片信息为空：");
        }

        // Saving the record lets onCreate rebuild it when the intent no longer carries it.
        if (signInOut != null){
            outState.putSerializable("SignInOut",signInOut);
        }
    }


    private void startSystemCameraActivity() {
        try{
            // The take_camera text doubles as a retry button and is shown before launching, so it
            // stays available if the camera is cancelled or fails to start.
            TextView takeCamera = (TextView) findViewById(R.id.take_camera);
            takeCamera.setVisibility(View.VISIBLE);
            takeCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSystemCameraActivity();
                }
            });
            //指定照片保存路径，拍照后图片的数据会保存在该文件
            File file = FileUtils.creatSignPhotoFile(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
            // The path is stored before launching so it survives the round trip to the camera and
            // can be saved in onSaveInstanceState; the file name is the current time to the second
            // plus .jpg.
            mFileUriPath= file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            File f = new File(mFileUriPath);
            Uri fileUri = Uri.fromFile(f);
            // EXTRA_OUTPUT makes the camera write the full photo into this file, which is why the
            // result handler reads mFileUriPath and ignores the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, OPEN_CAMERA);
        }catch (Exception e){
            Log.e("SignCamera", "startSystemCameraActivity failed", e);
            ToastUtil.showToast(this, 0, getResources().getString(R.string.sign_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_CAMERA:
                try {
                    TextView textView = (TextView) findViewById(R.id.take_camera);
                    // Only RESULT_OK hides the retry text and shows the photo; a cancelled capture
                    // keeps the text visible so a tap opens the camera again.
                    if(resultCode == Activity.RESULT_OK) {
                        textView.setVisibility(View.GONE);
                        showPic();
                    }else {
                        textView.setVisibility(View.VISIBLE);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startSystemCameraActivity();
                            }
                        });
                    }
                }catch (Exception e){
                }
                break;
        }
    }

    /**
     * 显示照片
     */
    private void showPic() {
        try{
            // The delayed message runs on the main thread after 500 ms; it stores the path on the
            // record and calls compressImg, and does nothing if the path has been cleared
            // meanwhile.
            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (!TextUtils.isEmpty(mFileUriPath)) {
                        // 延迟500毫秒后再压缩图片
                        signInOut.setFilePath(mFileUriPath);
                        compressImg();
                    }
                }
            };
            Message m = handler.obtainMessage(1);
            handler.sendMessageDelayed(m, 500);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Writes a compressed copy of the photo into a new file named by a random UUID at quality 100
     * and points mFileUriPath at it; on failure the path becomes null. The finally block always
     * posts message 10 to the handler field with a 200 ms delay, so the next stage runs either way
     * and checks the path itself.
     */
    private void compressImg() {
        try {
            File file = FileUtils.creatSignPhotoFile(UUID.randomUUID().toString());
            BitmapUtil.compressFileToFile(new File(mFileUriPath), file, 100);
            mFileUriPath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            mFileUriPath = null;// 压缩失败
        } finally {
            Message m = handler.obtainMessage(10);
            handler.sendMessageDelayed(m, 200);
        }
    }

    /**
     * Second stage of the photo pipeline: it scales the photo with BimpUtile.revitionImageSize,
     * draws the sign time on it, shows it in a zoomable view and stores the path on the record.
     * The message code is not checked, so any message sent here runs the same steps.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                //取到了图片
                if(!TextUtils.isEmpty(mFileUriPath)){
                    // The pattern prints month and day without leading zeros followed by a 24-hour
                    // time to the second; watermarkBitmap also rewrites the file at mFileUriPath
                    // with the stamped image.
                    bitmap=watermarkBitmap(BimpUtile.revitionImageSize(mFileUriPath),
                            DateUtil.dateToString(signInOut.getSignTime(), "M月d日 HH:mm:ss"));
                    signInOut.setFilePath(mFileUriPath);
                    File pFile = new File(mFileUriPath);
                    // The image view is only filled when the file still exists and the watermark
                    // produced a bitmap.
                    if(pFile.exists()){
                        ImageView imageView = (ImageView) findViewById(R.id.image);
                        PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
                        mAttacher
                                .setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                    @Override
                                    public void onPhotoTap(View view, float x, float y) {
                                    }
                                });
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }

                    }

                    try {
                        // Because watermarkBitmap rewrites the file as JPEG at quality 100 it can
                        // grow again; a file over 102400 bytes is compressed once more into a new
                        // UUID-named file, and both mFileUriPath and the record follow it. A file
                        // of exactly 100 KB is left as is.
                        if (new File(mFileUriPath).exists() && new File(mFileUriPath).length() > 100 * 1024) {
                            // 图片超过100KB时再压缩保存一份，并更新文件位置
                            File file = FileUtils.creatSignPhotoFile(
                                    UUID.randomUUID().toString());
                            BitmapUtil.compressFileToFile(new File(mFileUriPath), file, 100);
                            mFileUriPath = file.getAbsolutePath();
                            signInOut.setFilePath(mFileUriPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If this second compression fails, the path field is cleared while the
                        // record keeps the earlier, already watermarked file path set above.
                        mFileUriPath = null;// 压缩失败
                    }

                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * 添加水印
     * @param src 你的图片
     * @param title 水印时间文字
     * @return 加了水印后的图片
     */
    public Bitmap watermarkBitmap(Bitmap src, String title) {
        // A null source returns null without touching the file, and the caller then leaves the
        // image view empty.
        if (src == null) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        // create the new blank bitmap
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        // draw src into
        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
        // draw watermark into
        Paint paint = new Paint();
        // 水印的字体大小
        paint.setTextSize(10);

        // The time label is built from an inflated layout whose text view is stretched to the
        // photo width, then rendered to a bitmap by MapUtils.convertViewToBitmap; the padding adds
        // 2 px above and below the text.
        View drawableView = LayoutInflater.from(this).inflate(R.layout.sign_whater,
                null);
        TextView text = (TextView) drawableView.findViewById(R.id.txt);
        // The value 15 is converted with px2dip before setTextSize, which reads its argument as
        // scaled pixels.
        text.setTextSize(PxUtil.px2dip(this, 15));
        text.setPadding(0, 2, 0, 2);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) text.getLayoutParams();

        lp.width = w;
        text.setLayoutParams(lp);
        text.setText(title);
        Bitmap watermark = MapUtils.convertViewToBitmap(drawableView);
        if (watermark != null) {

            // The label is anchored at the bottom-right corner: for a 1000x800 photo and a 1000x40
            // label it is drawn at (0, 760), so a label as wide as the photo spans the whole
            // bottom edge.
            int ww = watermark.getWidth();
            int wh = watermark.getHeight();
            cv.drawBitmap(watermark, w - ww, h - wh, paint);// 在src的右下角画入水印
        }

        // save all clip
        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        // store
        cv.restore();// 存储
        // The stamped image overwrites the current photo file as JPEG at quality 100, so the
        // uploaded file carries the timestamp; the bitmap is returned for display whether or not
        // the write succeeds.
        FileOutputStream fOut = null;
        try {
            File f = new File(mFileUriPath);
            fOut = new FileOutputStream(f);
            newb.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        return newb;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the watermarked bitmap's pixels when the screen closes; the isRecycled check keeps
        // it from being recycled twice.
        try {
            //回收图片
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView(){
        try{
            ((ImageView)this.findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ((TextView)findViewById(R.id.syrenia_topview_title)).setText("签到：等待上传照片");
            ((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);

            final EditText editAddress = (EditText) findViewById(R.id.address);
            TextView address = (TextView) findViewById(R.id.address_txt);

            // The address label or remark hint is set only when both coordinates are non-zero;
            // with a place name it is shown as the address, otherwise the input field is hinted as
            // a remark.
            if(signInOut.getX() != 0 && signInOut.getY() != 0) {
                if (!TextUtils.isEmpty(signInOut.getPlace())) {
                    address.setText("地址:" +signInOut.getPlace());
                }else{
                    editAddress.setHint("备注");
                }
            }
            ((Button) findViewById(R.id.load)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Upload is refused only when both coordinates are zero; otherwise the
                        // remark is copied from the input, empty text giving an empty string, and
                        // the record's photo path must name an existing file before uploadSign
                        // runs.
                        if (signInOut.getX() == 0 && signInOut.getY() == 0) {
                            ToastUtil.showToast(SignInOutCameraActivity.this,
                                    1, "没有获取到您的位置信息");
                        } else {
                            if (!TextUtils.isEmpty(editAddress.getText().toString())) {
                                signInOut.setRemark(editAddress.getText().toString());
                            } else {
                                signInOut.setRemark("");
                            }
                            if (signInOut == null) {
                                ToastUtil.showToast(SignInOutCameraActivity.this,
                                        0, "签到失败");

                            } else {
                                if (TextUtils.isEmpty(signInOut.getFilePath())
                                        || !new File(signInOut.getFilePath()).exists()) {
                                    ToastUtil.showToast(SignInOutCameraActivity.this,
                                            0, "照片不存在,签到失败");

                                } else {
                                    uploadSign();
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 上传签到信息
    private void uploadSign() {
        // Coordinates are held as integers scaled by one million and divided by 1e6 before
        // sending, so 116397000 becomes "116.397".
        JSONObject parms = new JSONObject();
        JsonHelper.setString(parms, "x",
                String.valueOf(signInOut.getX() / 1e6));
        JsonHelper.setString(parms, "y",
                String.valueOf(signInOut.getY() / 1e6));
        JsonHelper.setString(parms, "place", signInOut.getPlace());
        JsonHelper.setString(parms, "remark", signInOut.getRemark());
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // The sign type selects the service name, personSignIn for a sign-in and personSignOut for
        // any other type; the loading text is passed along with the request.
        serviceInvokers
                .invoke(this,
                        signInOut.getSignType() == SignType.signIn ? "personSignIn"
                                : "personSignOut",
                        parms, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {

                            @Override
                            public void onSuccess(JSONObject ret) {
                                //获取服务器返回的信息
                                try {
                                    Log.d("SignCamera",ret.toString());
                                    // The reply is parsed into the current day's Sign; a sign
                                    // without an id ends the callback with no toast and the screen
                                    // stays open.
                                    Sign sign = JsonAnalysis.getCurrentDateSign(ret);
                                    if (sign.getSignId() != null) {
                                        // 把签到保存到本地数据库
                                        long succ = SignService.newInstance(SignInOutCameraActivity.this).saveSign(sign);
                                        if (succ != -1) {
                                            if (signInOut.getSignType() == SignType.signIn) {
                                                // The half of the record that matches the sign type
                                                // gets a fresh UUID and the local photo path, is
                                                // saved, and its photo is uploaded under a flag made
                                                // of the service name and sign id, for example
                                                // personSignIn-42.
                                                sign.getSignIn().setSignInOutId(UUID.randomUUID());
                                                sign.getSignIn().setFilePath(signInOut.getFilePath());
                                                SignService.newInstance(SignInOutCameraActivity.this).saveSignInOut(sign.getSignIn());
                                                // 上传签到照片
                                                String flag = "personSignIn-" + sign.getSignId();
                                                SignService.newInstance(SignInOutCameraActivity.this).uploadSignInOutPhoto(
                                                        flag, sign.getSignIn().getSignInOutId(), sign.getSignIn().getFilePath());
                                                ToastUtil.showToast(SignInOutCameraActivity.this,
                                                        0,
                                                        getResources().getString(R.string.sing_in_out_photoupload));
                                                // 发送签到广播
                                                SignInOutCameraActivity.this.sendBroadcast(new Intent("sing_in_out"));
                                            }
                                            if (signInOut.getSignType() == SignType.signOut) {
                                                sign.getSignOut().setSignInOutId(UUID.randomUUID());
                                                sign.getSignOut().setFilePath(signInOut.getFilePath());
                                                SignService.newInstance(SignInOutCameraActivity.this).saveSignInOut(sign.getSignOut());
                                                // 上传签退照片
                                                String flag = "personSignOut-" + sign.getSignId();
                                                SignService.newInstance(SignInOutCameraActivity.this).uploadSignInOutPhoto(
                                                        flag, sign.getSignOut().getSignInOutId(), sign.getSignOut().getFilePath());
                                                ToastUtil.showToast(SignInOutCameraActivity.this,
                                                        0,
                                                        getResources().getString(R.string.sing_in_out_photoupload));

                                                // 发送签到广播
                                                SignInOutCameraActivity.this.sendBroadcast(new Intent("sing_in_out"));
                                            }
                                            // 开启或关闭定位追踪服务
                                            openTraceService(signInOut.getSignType());
                                            // The screen closes only after a successful local
                                            // save; a missing sign id or a failed save leaves it
                                            // open so the user can press upload again.
                                            finish();
                                        } else {
                                            ToastUtil.showToast(
                                                    SignInOutCameraActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtil.print(e);
                                    ToastUtil.showToast(SignInOutCameraActivity.this, 0,
                                            getResources().getString(R.string.toast_hand_fail));
                                }

                            }
                        }, new FailureCallback() {
                            // A network or server failure shows a toast and keeps the screen open
                            // for another attempt.
                            @Override
                            public void onFailure(Throwable e) {
                                Toast.makeText(SignInOutCameraActivity.this,
                                        getResources().getString(R.string.toast_hand_fail),
                                        Toast.LENGTH_SHORT).show();

                            }
                        });
    }

    // 开启或关闭定位追踪服务
    private void openTraceService(SignType signType) {
        // Nothing changes unless open_sign_trace in the sign_trace preferences is true; these
        // preferences survive the process being killed.
        if (signType != null){
            // 首选项保存在杀死进程后也存在
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil
                    (SignInOutCameraActivity.this, "sign_trace");
            boolean bool_trace = sharedPreferencesUtil.getBoolean("open_sign_trace", false);
            if (bool_trace){
                // Sign-in starts TraceService only when locationOpen reports it off, and sign-out
                // stops it only when on; each change records boolean_get_location in the
                // get_location preferences, true on start and false on stop, and uses the
                // application context so the service is not tied to this activity.
                boolean openLocation = TraceService.locationOpen(SignInOutCameraActivity.this);
                switch (signType){
                    case signIn:
                        if (!openLocation){
                            // 定位追踪服务
                            Context mContext =getApplicationContext();
                            TraceService.startService(mContext);
                            SharedPreferencesUtil sharedPreferencesUtil2 = new SharedPreferencesUtil
                                    (SignInOutCameraActivity.this, "get_location");
                            sharedPreferencesUtil2.initBoolean("boolean_get_location",true);
                        }
                        break;
                    case signOut:
                        if (openLocation){
                            Context context =getApplicationContext();
                            TraceService.stopServices(context);
                            SharedPreferencesUtil sharedPreferencesUtil2 = new SharedPreferencesUtil
                                    (SignInOutCameraActivity.this, "get_location");
                            sharedPreferencesUtil2.initBoolean("boolean_get_location",false);
                        }
                        break;
                }
            }
        }
    }
}
