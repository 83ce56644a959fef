/*
 * Shows one sign-in record: its remark, a title built from the caller's name extra, its time, and
 * its photo. The photo is requested from the server by the record's remote id, written to a local
 * file, decoded back into a Bitmap and shown in a zoomable ImageView. The Bitmap is kept in a
 * field so onDestroy can recycle it.
 */
package com.eltetec.functions.sign;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.entity.ImSign;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.invoke.commandcall.StreamCommandInvokeTask;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SignPhotoActivity extends BaseActivity {
    /**
     * Record passed in through the "ImSign" intent extra; set once in onCreate and read later by
     * initTopView and the load callback.
     */
    private ImSign imSign;
    /**
     * Decoded photo; stays null until show succeeds, and is recycled in onDestroy.
     */
    Bitmap bitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sign_photo);
        try {
            // Without the extra there is nothing to show, so the screen closes at once and the
            // rest of setup is skipped.
            if (!this.getIntent().hasExtra("ImSign")) {
                this.finish();
                return;
            }
            this.imSign = (ImSign) this.getIntent().getSerializableExtra("ImSign");
            // Only a record whose photo has been uploaded has a server copy to fetch; otherwise a
            // short toast says there is no picture.
            if (imSign.isPhotoUploaded()) {
                loadImg(imSign.getRemoteId());
            } else {
                ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.sign_pic_n));
            }
            StringBuffer remarkBuffer = new StringBuffer();
            remarkBuffer.append("备注：");
            // A null or empty remark is replaced by a fixed placeholder, so the label never ends
            // bare after its prefix.
            remarkBuffer.append(TextUtils.isEmpty(this.imSign.getRemark()) ? "无" : this.imSign.getRemark());
            ((TextView) findViewById(R.id.remark)).setText(remarkBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the title bar is still set up if loading the record threw.
        initTopView();
    }

    private void initTopView() {
        if (getIntent().hasExtra("name")) {
            ((TextView) this.findViewById(R.id.chat_titlebar_TitleName)).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.chat_titlebar_TitleName)).setText(getIntent().getStringExtra("name") + " 外出签到记录");
        }
        // The time mark appears only when the record has a time; the pattern has no zero padding,
        // so March 5 at 09:07:02 prints as 3月5 9:7:2.
        if (imSign.getTime() != null) {
            ((TextView) this.findViewById(R.id.chat_titlebar_mark)).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.chat_titlebar_mark)).setText(DateUtil.dateToString(imSign.getTime(), "M月d H:m:s"));
        }
        ((ImageView) findViewById(R.id.chat_titlebar_backimg)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SignPhotoActivity.this.finish();
            }
        });
    }

    /**
     * Asks the server for the photo bytes: command 200 carries the remote id in long attribute 1
     * and goes through a stream command task whose two callbacks report the outcome.
     */
    private void loadImg(Long id) {
        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(application.getContactService().getMyImNumber()));
        cmd.setTo(new PeerId("", application.getUserPreference().getUserInfo().getCompanyAccountDomain()));
        cmd.setCommandId(200);
        cmd.setLongAttribute(1, id);

        StreamCommandInvokeTask invokeTask = new Invoke(this).getStreamCommandInvokeTask(
                new SuccessCallback<Command>() {

                    @Override
                    public void onResult(Command result) {
                        // A reply of command type 2 is handled as a failure.
                        if (result.getCommandType() == 2) {
                            ToastUtil.showToast(SignPhotoActivity.this, Toast.LENGTH_SHORT,  getResources().getString(R.string.toast_hand_fail));
                        } else {
                            String error = result.getStringAttribute(1);
                            byte[] pic = result.getByteArrayAttribute(1);
                            // Success needs both an empty error string in string attribute 1 and a
                            // non-empty byte array in byte attribute 1; anything else shows the
                            // same failure toast.
                            if (TextUtils.isEmpty(error) && pic != null && pic.length != 0) {
                                try {
                                    // The bytes go to a file named from the record's IM number
                                    // plus .jpg, and the saved path is then decoded for display;
                                    // any exception here is only printed, leaving the image empty.
                                    File file = application.getFileService().creatSignPhotoFile(imSign.getImNumber() + ".jpg");
                                    String photoUrl = BitmapUtil.saveSignBitmap(file.getAbsolutePath(), pic);
                                    show(photoUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtil.showToast(SignPhotoActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                            }
                        }
                    }
                }, new FailureCallback() {

                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtil.showToast(SignPhotoActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                    }
                });
        invokeTask.executeTask(cmd);
    }

    /**
     * Decodes the saved file through BitmapUtil and attaches a PhotoViewAttacher to the view; a
     * null path or a null Bitmap leaves the view unchanged.
     */
    private void show(String url) throws Exception {
        if (url != null) {
            bitmap = BitmapUtil.revitionImageSize(url);

            ImageView imageView = (ImageView) findViewById(R.id.image);
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
            // The tap listener has an empty body, so tapping the photo does nothing.
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View arg0, float arg1, float arg2) {

                }
            });
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles only a Bitmap that was decoded and not already recycled, freeing its pixel
        // memory when the screen goes away.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
