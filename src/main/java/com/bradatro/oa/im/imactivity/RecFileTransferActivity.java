/*
 * Takes an ImMessage from the launching intent and routes progress messages from its handler to
 * recFile. recSuccess switches the screen's action from load to open, and startFileTransfer is a
 * protected hook that a subclass overrides.
 */
package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imenum.RecFileTransferEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.syrenia.im.client.filetransfer.IncomingFileTransfer;

public class RecFileTransferActivity extends BaseActivity {

    /**
     * 定义接收文件传输通知消息
     */
    public static final int SEND_FILE_PROGRESS = 1100;

    /**
     * 文件传输连接检查
     */
    public static final int FILEMSG_CHECK_CONNECTION = 10001;

    private TextView textViewFileTitle, textViewPro;
    private Button buttonHandler;
    private ImMessage baseMessage;

    /**
     * The button's current action; it starts as load and switches to open once recSuccess runs.
     */
    private String handlers = RecFileTransferEnum.load.toString();

    /**
     * Only SEND_FILE_PROGRESS is handled. Its obj must be an Object[] holding an
     * IncomingFileTransfer, an ImMessage, an Integer type and a Double progress, in that order, or
     * the casts throw.
     */
    Handler recProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_FILE_PROGRESS:
                    Object[] o = (Object[]) msg.obj;
                    recFile(((IncomingFileTransfer) o[0]), ((ImMessage) o[1]),
                            (Integer) o[2], (Double) o[3]);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recfiletransfer);
        // Without a baseMessage extra, a failure toast is shown and initView is skipped.
        if (getIntent().getSerializableExtra("baseMessage") == null) {
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        } else {
            baseMessage = (ImMessage) getIntent().getSerializableExtra("baseMessage");
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化组件
     */
    private void initView() {

    }

    /**
     * 接收文件
     */
    public void recFile(IncomingFileTransfer in, ImMessage msgFile, int type,
                        double progress) {

    }

    /**
     * 接收完成处理过程
     */
    private void recSuccess(final ImMessage msgFile) {
        // 完成显示打开文件
        Log.d("syrenia_log", "接收完成: ");
        // Switching the label and the state together makes the next button action open the
        // received file instead of loading it.
        buttonHandler.setText("打开文件");
        textViewPro.setText("接收完成");
        handlers = RecFileTransferEnum.open.toString();
    }

    /**
     * 开始传输.
     *
     * @param messageItem the chat message item
     */
    protected void startFileTransfer(ImMessage messageItem) {
    }
}
