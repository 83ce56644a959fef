/*
 * Shows the photo and remark of one sign-in record passed in as a serialized ImSign extra.
 * onCreate reads the record, then fills in the remark and the title bar. When the record is marked
 * as uploaded, loadImg asks the server for the image bytes by record id and writes them to a JPEG
 * file. show then decodes that file into the bitmap field and puts it in a zoomable ImageView. The
 * bitmap field is shared with onDestroy, which recycles it when the screen closes.
 */
package com.bradatro.oa.departmentwork;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.photomanage.BimpUtile;
import com.bradatro.oa.provider.ImSign;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SignPhotoActivity extends BaseActivity {
    /**
     * Record received through the intent; initTopView and the load callback both read it, so it
     * has to be set before either of them runs.
     */
    private ImSign imSign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_photo);
        try {
            // Without the record there is nothing to show, so the screen closes, and the return
            // also skips initTopView.
            if (getIntent().hasExtra("ImSign")) {
                imSign = (ImSign) getIntent().getSerializableExtra("ImSign");
                // Only records marked as uploaded send a server request; otherwise a toast appears
                // and the image view stays empty.
                if (imSign.isPhotoUploaded())
                    loadImg(imSign.getId());
                else
                    ToastUtil.showToast(this
                            , Toast.LENGTH_SHORT
                            , getResources().getString(R.string.sign_pic_n));

                // The remark line is always filled in, with a fixed placeholder in place of a null
                // or empty remark.
                StringBuffer remarkBuffer = new StringBuffer();
                remarkBuffer.append("备注：");
                remarkBuffer.append(TextUtils.isEmpty(imSign.getRemark()) ? "无" : imSign.getRemark());
                ((TextView)findViewById(R.id.remark)).setText(remarkBuffer.toString());

            } else {
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initTopView();
    }

    private void initTopView() {
        if (getIntent().hasExtra("name")) {
            ((TextView) findViewById(R.id.chat_titlebar_TitleName)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.chat_titlebar_TitleName)).setText(getIntent().getStringExtra("name") + " 外出签到记录");
        }
        // The time label shows only when the record has a time, and the pattern does not pad its
        // fields, so 5 March 09:07:03 renders as 3月5 9:7:3.
        if (imSign.getTime() != null) {
            ((TextView) findViewById(R.id.chat_titlebar_mark)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.chat_titlebar_mark)).setText(DateUtil.dateToString(imSign.getTime(), "M月d H:m:s"));
        }
        ((ImageView) findViewById(R.id.chat_titlebar_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignPhotoActivity.this.finish();
            }
        });
    }

    /**
     * Builds a request from the current user's IM number to the company domain, with command id
     * 200 and the record id in long attribute 1, and sends it with a loading message. Every
     * failure path ends in the same toast.
     */
    private void loadImg(Long id) {
        final Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(RosterService.newInstance(this).getMyImNumber()));
        OaApplication app = (OaApplication) getApplication();
        cmd.setTo(new PeerId("", app.getCompanyAccountMgr().getCompanyAccountDomain()));
        cmd.setCommandId(200);
        cmd.setLongAttribute(1, id);
        ServiceInvokers invokers = new ServiceInvokers();
        invokers.invokeStream(this, cmd, getResources().getString(R.string.loading),
                new CommandCallback() {
                    @Override
                    public void onResult(Command result) {
                        // A reply of command type 2 is treated as a failure.
                        if (result.getCommandType() == 2) {
                            ToastUtil.showToast(SignPhotoActivity.this
                                    , Toast.LENGTH_SHORT
                                    , getResources().getString(R.string.toast_hand_fail));
                        } else {
                            // Success needs an empty string attribute 1 and a non-empty byte array
                            // attribute 1; anything else shows the failure toast.
                            String error = result.getStringAttribute(1);
                            byte[] updatePic = result.getByteArrayAttribute(1);
                            if (TextUtils.isEmpty(error) && updatePic!=null && updatePic.length!=0){
                                try {
                                    // The file is named after the record's IM number, so all
                                    // records of the same user share one file name.
                                    File file = FileUtils.creatSignPhotoFile(imSign.getImNumber() + ".jpg");
                                    String photoUrl = BitmapUtil.saveSignBitmap(file.getAbsolutePath(), updatePic);
                                    show(photoUrl);
                                }catch (Exception e){e.printStackTrace();}
                            }
                            else{
                                ToastUtil.showToast(SignPhotoActivity.this
                                        , Toast.LENGTH_SHORT
                                        , getResources().getString(R.string.toast_hand_fail));
                            }
                        }
                    }
                }
                , new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        ToastUtil.showToast(SignPhotoActivity.this
                                , Toast.LENGTH_SHORT
                                , getResources().getString(R.string.toast_hand_fail));
                    }
                });
    }

    /**
     * Decodes the saved file through BimpUtile and keeps the result in the bitmap field for
     * onDestroy. It attaches PhotoViewAttacher so the image can be zoomed. A null path does
     * nothing, and a null decode leaves the ImageView unchanged.
     */
    private void show(String imgName) throws Exception{
        if (imgName != null) {
            bitmap = BimpUtile.revitionImageSize(imgName);
            ImageView iv = (ImageView) findViewById(R.id.image);
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View arg0, float arg1, float arg2) {

                }
            });

            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Last decoded photo; it stays null until show decodes one.
     */
    Bitmap bitmap = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps a bitmap that was already released from being recycled a
        // second time.
        if (bitmap != null) {
            if (!bitmap.isRecycled())  //判断图片是否已经释放内存
                bitmap.recycle();   //释放Bitmap占用的内存
        }
    }
}
