/*
 * Shows an image message full screen: the thumbnail stored in the message blob appears first, and
 * a button lets the user fetch the original through the file-transfer service. initView reads the
 * message's send status and picks between the download button, a progress bar or a failure label,
 * and handlerBtn starts the receive. While resumed, the activity is registered as a transfer
 * listener, and handCurrentPic lets through only the callbacks whose pending-transfer record
 * belongs to this message. When the download completes, the file opens in the image viewer, and
 * the complete flag makes onStart close this screen when the user comes back.
 */
package com.bradatro.oa.im.imactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.FileTransferHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imwedgit.BindData2HoldView;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.bradatro.oa.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ShowImPicActivity extends BaseActivity implements FileTransferHandler {

    private ProgressBar progressBar;
    private Button handlerBtn;
    /**
     * Loaded once in onCreate from msgId. Every status check and the handCurrentPic match compare
     * against this object.
     */
    private ImMessage imMessage;
    private String msgId;
    /**
     * Set only in onComplete, once the downloaded file exists. onStart then finishes the activity,
     * so returning from the viewer skips this screen.
     */
    private boolean complete = false;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the message id extra only a toast is shown, and no view or message is set up.
        if (getIntent().hasExtra("img_msgId")) {
            setContentView(R.layout.activity_showim_pic);
            msgId = getIntent().getStringExtra("img_msgId");
            try {
                // The order matters. initView reads imMessage's status, and setImg draws into the
                // imageView that initView finds, so the message is loaded first and initView runs
                // before setImg. An exception at any step skips the steps after it.
                imMessage = ImMessage.getItemMsgFMsgId(this, msgId);
                initView();
                setImg();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
        }
    }

    /**
     * Thumbnail bytes come from attribute 259 of the message blob. flage stays true unless
     * non-empty bytes were found, and the finally block puts in the default photo drawable
     * whenever the bytes are missing, fail to decode (decodeByteArray gives null) or the lookup
     * throws.
     */
    private void setImg() {
        Bitmap bitmap = null;
        boolean flage=true;
        try {
            MessageBlob messageBlob = MessageBlob.getMessageBlob(this, msgId);
            byte[] thB = messageBlob.getMsgBlob().getByteArrayAttribute(259);
            if (thB != null && thB.length != 0) {
                flage=false;
                bitmap = BitmapFactory.decodeByteArray(thB, 0, thB.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(flage||bitmap==null){
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_item_photo_default);
                }
                imageView.setBackgroundColor(Color.BLACK);
                imageView.setImageBitmap(bitmap);
            }catch (Exception e ){
                e.printStackTrace();
            }
        }

    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.activity_showim_pic_imageview);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowImPicActivity.this.finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.activity_showim_pic_progress);
        handlerBtn = (Button) findViewById(R.id.activity_showim_pic_handler);

        // Status strings are compared with the enum's toString. Any status other than these three
        // leaves the layout's default visibility. Only the init branch makes the button clickable.
        if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.init.toString())) {
            progressBar.setVisibility(View.GONE);
            handlerBtn.setVisibility(View.VISIBLE);
            handlerBtn.setText("查看原图");
            handlerBtn.setClickable(true);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) {
            progressBar.setVisibility(View.VISIBLE);
            handlerBtn.setVisibility(View.GONE);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) {
            progressBar.setVisibility(View.GONE);
            handlerBtn.setVisibility(View.VISIBLE);
            handlerBtn.setText("图片下载失败");
            handlerBtn.setClickable(false);
        }
        // The status is checked again at click time, so a tap does nothing once the message has
        // left init. The progress bar replaces the button before handlerBtn runs, and handlerBtn
        // puts the button back if no receive was started.
        handlerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.init.toString())) {
                    progressBar.setVisibility(View.VISIBLE);
                    handlerBtn.setVisibility(View.GONE);
                    handlerBtn();
                }
            }
        });
    }

    /**
     * Starts receiving the original only when storage passes the check, a pending transfer exists
     * and that transfer is still in init; otherwise the button is shown again, with no message to
     * the user.
     */
    private void handlerBtn() {
        boolean started = false;
        try {
            if (FileUtils.isStorageCardRd(this)) {
                FileTransferService fts = FileTransferService.newFileTransferService(getApplicationContext());
                PendTransferFile pendTransferFile = fts.getPendTransferFile(imMessage.getMsgId());
                if (pendTransferFile != null) {
                    if (pendTransferFile.getTransferStatuse().equals(MessageSendStatusEnum.init.name())) {

                        MessageBlob messageBlob = MessageBlob.getMessageBlob(this, imMessage.getMsgId());
                        // Attribute 258 holds the file id as text. UUID.fromString throws on null
                        // or malformed text, which lands in the catch, so started stays false and
                        // the button comes back.
                        String guid = messageBlob.getMsgBlob().getStringAttribute(258);
                        UUID fileId = UUID.fromString(guid);
                        BindData2HoldView.receiveFile(this, imMessage, fileId, pendTransferFile, MessageSendStatusEnum.Sending.toString());
                        started = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!started) {
            progressBar.setVisibility(View.GONE);
            handlerBtn.setVisibility(View.VISIBLE);
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so transfer callbacks that
        // arrive while the screen is paused are not delivered here.
        ServiceUtils.addFileTransferListener(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServiceUtils.removeFileTransferListener(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the image viewer opened by onComplete returns, the restart closes this screen
        // instead of showing the thumbnail again.
        if (complete) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onComplete(FileTransferInfo fileTransferInfo) {
        try {
            // The file path comes from the pending-transfer row that matches the callback's
            // session id. The viewer opens only if that file exists, and otherwise a toast reports
            // the read failure. An empty path skips both and only hides the progress bar.
            if (handCurrentPic(fileTransferInfo)) {
                String filter = "sessionId =\"" + fileTransferInfo.getSessionId().toString() + "\" ";
                PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(this, filter);
                if (!TextUtils.isEmpty(pendTransferFile.getFilePath())) {
                    File file = new File(pendTransferFile.getFilePath());
                    if (file.exists()) {
                        complete = true;
                        ArrayList<String> rule = new ArrayList<>();
                        rule.add(file.getAbsolutePath());
                        // The viewer gets a one-element list and starts at index 0, the downloaded
                        // file.
                        ShowImgUtil.show(this, 0, rule);
                    } else {
                        ToastUtil.showToast(this, Toast.LENGTH_SHORT, "读取图片失败");
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onCancel(FileTransferInfo fileTransferInfo) {


    }

    @Override
    public void onData(FileTransferInfo fileTransferInfo, final long fileSize, final long sent) {

            try {
                if (handCurrentPic(fileTransferInfo)) {
                    // Posted through runOnUiThread so the progress bar is changed on the UI
                    // thread, whatever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                               // Casting to double before dividing keeps the fraction. For
                               // example, 512 bytes sent of 2048 gives 0.25, which sets progress
                               // to 25.
                               double pro = sent / (double) fileSize;
                                progressBar.setProgress((int) (100 * pro));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    @Override
    public void onError(FileTransferInfo fileTransferInfo) {
        try {
            if (handCurrentPic(fileTransferInfo)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(View.GONE);
                            handlerBtn.setVisibility(View.VISIBLE);
                            // After an error the label is made non-clickable, so the download
                            // cannot be retried from this screen.
                            handlerBtn.setText("图片下载失败");
                            handlerBtn.setClickable(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for an image MIME type whose pending-transfer row, looked up by session
     * id, has the same message id as imMessage. Non-image types, an empty message id and any
     * exception, including a null lookup result, give false.
     */
    public boolean handCurrentPic(FileTransferInfo fileTransferInfo) {
        boolean flage = false;
        try {
            String mimiType = fileTransferInfo.getMimeType();
            if (!TextUtils.isEmpty(mimiType) && mimiType.startsWith("image/")) {//所有的图片
                String filter = "sessionId =\"" + fileTransferInfo.getSessionId().toString() + "\" ";
                PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(this, filter);
                if (imMessage != null && !TextUtils.isEmpty(imMessage.getMsgId()) && imMessage.getMsgId().equals(pendTransferFile.getMsgId())) {
                    flage = true;
                } else {
                    flage = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flage;
    }

}
