/*
 * Activity that takes a photo with the system camera, compresses it and shows it with a time
 * watermark, then sends it as a file message to the peer named by the INSTANCE_ID extra in
 * CtService's domain. mFileUriPath first holds the camera output path and then the compressed
 * file's path, and it is saved across recreation so a photo taken while the activity was destroyed
 * is not lost. On "next", if the CT_EXECUTES extra lists handling users, a
 * CtChoiceHandleUserIdDialog picks one whose id joins the model JSON; otherwise the model is sent
 * alone. Sending finishes the activity.
 */
package com.eltetec.chat.ctchat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syrenia.im.protocol.v2.PeerId;
import com.eltetec.chat.ctchat.ctmodel.CtExecutes;
import com.eltetec.chat.ctchat.ctmodel.HandleUser;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CtFunctionImageActivity extends BaseActivity {


    private static final int OPEN_CAMERA = 10001;
    /**
     * Path of the current image: the camera target until compression, then the compressed copy,
     * and null after a failed compression.
     */
    private String mFileUriPath;
    private Button uploadBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aciticty_ct_func_image);
        initTopView(getIntent().getStringExtra("title"));
        uploadBtn = (Button)findViewById(R.id.upload);
        // After recreation the saved path is reprocessed instead of opening the camera again; if
        // it already points at a compressed file, that file is compressed again into a new one.
        if (savedInstanceState != null && savedInstanceState.containsKey("mFileUriPath")) {
            mFileUriPath = savedInstanceState.getString("mFileUriPath");
            showPic();
        } else {
            startSystemCameraActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(this.mFileUriPath)) {
            outState.putString("mFileUriPath", this.mFileUriPath);
        }
    }


    private void startSystemCameraActivity() {
        try {
            // The camera writes into a new file named from the current time in the yyyyMMdd_HHmmss
            // pattern; any exception here is swallowed and the camera is not opened.
            File file = application.getFileService().creatImPhotoSendFile(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
            mFileUriPath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            File f = new File(mFileUriPath);
            Uri fileUri = Uri.fromFile(f);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, OPEN_CAMERA);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_CAMERA:
                // A cancelled capture leaves the path set but does nothing else.
                if (resultCode == RESULT_OK) {
                    try {
                        showPic();
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }


    private void showPic() {
        try {
            // 延时后压缩并显示图片
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (!TextUtils.isEmpty(mFileUriPath)) {
                        compressImg();
                    }
                }
            };
            Message m = handler.obtainMessage(1);
            handler.sendMessageDelayed(m, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void compressImg(){
        try {
            File file = application.getFileService().creatSignPhotoFile(UUID.randomUUID().toString());
            // 1*1024*1024 evaluates to 1,048,576; the original camera file is left in place and
            // the compressed copy gets a random UUID name.
            BitmapUtil.compressFileToFile(new File(mFileUriPath), file,400,1*1024*1024);
            mFileUriPath = file.getAbsolutePath();
            // The bitmap returned here is only displayed, stamped with the current time in the
            // M月d日 HH:mm:ss pattern; what is sent is the file at mFileUriPath.
            Bitmap bitmap = BitmapUtil.watermarkBitmap(this,BitmapUtil.revitionImageSize(mFileUriPath),mFileUriPath, DateUtil.dateToString(new Date(), "M月d日 HH:mm:ss"));
            File pFile = new File(mFileUriPath);
            if (pFile.exists()) {
                ImageView imageView = (ImageView)findViewById(R.id.image);
                // Attaches pinch-zoom handling to the preview; the tap listener does nothing.
                PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
                mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                    }
                });
                if(bitmap != null){
                    imageView.setImageBitmap(bitmap);
                }
            }
            uploadBtn.setVisibility(View.VISIBLE);
            uploadBtn.setText(getResources().getString(R.string.syrenia_next));
            uploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upload();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        	mFileUriPath = null;
        	uploadBtn.setVisibility(View.VISIBLE);
            uploadBtn.setText("拍照失败，再次拍照");
            uploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	startSystemCameraActivity();
                }
            }); 
        
        }
    }

    private void upload(){
        // CT_EXECUTES must be a Serializable CtExecutes extra; its model string must be valid JSON
        // or sending is skipped with only a printed stack trace.
        final CtExecutes ctExecutes = (CtExecutes)getIntent().getSerializableExtra("CT_EXECUTES");
        if(ctExecutes.getHandleUsers() == null || ctExecutes.getHandleUsers().size() == 0){
            try {
                sendSignMsg(JsonUtil.toJsonObject("model",new JSONObject(ctExecutes.getModelStr())).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // With exactly one handling user the dialog reports that user during showD, so the message
        // is sent without the user having to pick.
        final CtChoiceHandleUserIdDialog ctChoiceHandleUserDialog = new CtChoiceHandleUserIdDialog(this, ctExecutes.getHandleUsers(), new CtChoiceHandleUserIdDialog.Successback() {
        	
        	@Override
        	public void success(HandleUser handleUser) {
        		if(handleUser != null){
        			try {
						sendSignMsg(JsonUtil.toJsonObject("model",new JSONObject(ctExecutes.getModelStr()),"handleUser",handleUser.getId()).toString());
					} catch (Exception e1) {
						ToastUtil.showFailToast(CtFunctionImageActivity.this);
						return;
					}
        		}else{
        			return;
        		}
        		
        	}

        });
        ctChoiceHandleUserDialog.showD();
    }


    private void sendSignMsg(String params) throws Exception {
        EltetecApplication application = (EltetecApplication)this.getApplication();
        // Builds a file message from the title extra and the image at mFileUriPath, addressed to a
        // PeerId made from INSTANCE_ID and the CtService domain.
        com.syrenia.im.protocol.v2.packets.v3.Message message = application.getMessageService().getDefaultFileMessage(getIntent().getStringExtra("title"), 1, new PeerId(getIntent().getStringExtra("INSTANCE_ID"), (CtService.getInstance(this)).getCtDomain()), new File(mFileUriPath),"image/");
        // Tags the message with business type 11 and string attributes holding the function id,
        // the field id, the JSON params and the local file path.
        message.setBusinessType(11);
        message.setStringAttribute(300,getIntent().getStringExtra("FUNCTION_ID"));
        message.setStringAttribute(302,getIntent().getStringExtra("FIELD_ID"));
        message.setStringAttribute(301,params);
        message.setStringAttribute(333, mFileUriPath);
        application.getMessageService().sendFileMessage(message,mFileUriPath);
        // The activity closes as soon as sendFileMessage returns.
        finish();
    }

}
