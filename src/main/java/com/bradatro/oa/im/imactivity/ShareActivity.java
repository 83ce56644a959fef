/*
 * Receives ACTION_SEND shares whose MIME type starts with text/ or image/. It collects a subject,
 * body text, an image path and a "url" extra into fields, then opens a full-screen contact
 * chooser. Picking a contact with a non-empty id hands all four values to ChatShareUtil.shareMsg.
 * A share without any subject ends the activity, and any exception while reading the intent shows
 * a failure toast and finishes.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.im.imutil.ChatShareUtil;
import com.bradatro.oa.im.imwedgit.CreateChatDialog;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.ChooseContact;

import java.io.File;
import java.io.IOException;

/**
 * IM第三方分享Activity
 */
public class ShareActivity extends BaseActivity implements IOaInterface {
    /**
     * 分享主题
     */
    private String subject;
    /**
     * 分享内容
     */
    private String coutent;
    /**
     * 图片路径
     */
    private String photoUrl;
    /**
     * http超链接
     */
    private String httpUrl;
    /**
     * Assigned the running instance in onCreate.
     */
    public static Activity m_ShareActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            m_ShareActivity = this;
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // Any other action, or a missing type, finishes immediately; a send whose type is
            // neither text/ nor image/ skips handling.
            if (Intent.ACTION_SEND.equals(action) && !TextUtils.isEmpty(type)) {
                if (type.startsWith("text/") || type.startsWith("image/")) {
                    handleSendText(intent); // 处理发送来的文字
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void handleSendText(Intent intent) throws Exception {
        // The subject comes from the first non-empty value of EXTRA_TITLE, EXTRA_SUBJECT and
        // "sms_body", in that order.
        if (intent.hasExtra(Intent.EXTRA_TITLE) && !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TITLE))) {
            subject = intent.getStringExtra(Intent.EXTRA_TITLE);
        } else if (intent.hasExtra(Intent.EXTRA_SUBJECT) && !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_SUBJECT))) {
            subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        } else if (intent.hasExtra("sms_body") && !TextUtils.isEmpty(intent.getStringExtra("sms_body"))) {
            subject = intent.getStringExtra("sms_body");
        }
        if (TextUtils.isEmpty(subject)) {
            finish();
            return;
        }
        if (intent.hasExtra(Intent.EXTRA_TEXT) && !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TEXT))) {
            coutent = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        // Only the Uri's path part is kept, and only when it lies outside this app's data
        // directory.
        if (intent.hasExtra(Intent.EXTRA_STREAM) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null && !TextUtils.isEmpty(imageUri.getPath())
                    && !isInAppDataDir(imageUri.getPath())) {
                photoUrl = imageUri.getPath();
            }
        }
        if (intent.hasExtra("url") && !TextUtils.isEmpty(intent.getStringExtra("url"))) {
            httpUrl = intent.getStringExtra("url");
        }
        initView();
    }

    /**
     * Both paths are made canonical first, so ".." segments and symlinks are resolved before
     * comparing. Appending the separator keeps sibling names out: with a data dir of
     * /data/data/app, /data/data/app/x.jpg matches but /data/data/app2/x.jpg does not. An
     * IOException here reaches the catch in onCreate.
     */
    private boolean isInAppDataDir(String path) throws IOException {
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }

    private void initView() throws Exception {

        final CreateChatDialog cc = new CreateChatDialog(this, new CreateChatDialog.OnChatCreate() {
            @Override
            public void create(ChooseContact contact) {
                // Null or id-less selections are ignored, so nothing is shared.
                if (contact == null || TextUtils.isEmpty(contact.getId()))
                    return;
                ChatShareUtil util = new ChatShareUtil(ShareActivity.this);
                util.shareMsg(contact, subject, coutent, photoUrl, httpUrl);
            }
        });
        cc.showInFullScreen();
    }
}
