/*
 * Renders a received read-only image message, loads its bitmap asynchronously, and starts a
 * download when tapped if the image is not valid locally. bindMessage fills in the sender and
 * time, then checks the stored download record and listens for callbacks while it shows Receiving.
 * It then asks the message image cache for the bitmap. The progress bar's tags hold the pending
 * task and the bound message id. The callbacks act only for the currently bound message: progress
 * updates the bar and percent text, completion unregisters and opens the image viewer, and failure
 * unregisters and resets the bar.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.services.message.MessageImageCache;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.util.ArrayList;

/**
 *
 * 只读图片接收消息
 */
public abstract class AbstractReadyOnlyImageReceivedMessageViewHandler extends AbstractMessageViewHandler implements DownloadFileListener {

    private View convertView;

    private ChatMessageAdapter adapter;

    private TextView senderName;

    private TextView messageTime;

    private ImageView senderIcon;

    /**
     * Shows the download percentage over the image, for example "25%".
     */
    private TextView downloadProgressText;

    /**
     * Also holds the bitmap as its background. Its msg_img_asy tag stores the pending bitmap task
     * and its msg_img_id tag stores the bound message id.
     */
    private ProgressBar downloadProgress;

    private FrameLayout clickLayout;

    /**
     * Entity from the latest bind. The callbacks compare its id with download ids.
     */
    private MessageProperties currentMsg;
    /**
     * Proxy from UIListenerWrapper.wrap. The same object is added and removed.
     */
    private DownloadFileListener downloadFileListener;

    /**
     * Views are looked up once here and reused by each bind.
     */
    public AbstractReadyOnlyImageReceivedMessageViewHandler(ChatMessageAdapter adapter) {
        convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_photo_left, null);
        this.adapter = adapter;
        dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        senderName = (TextView) convertView.findViewById(R.id.chat_item_photo_left_name);
        messageTime = (TextView) convertView.findViewById(R.id.chat_item_photo_left_time);
        senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_photo_left_icon);

        downloadProgressText = (TextView) convertView.findViewById(R.id.chat_item_photo_left_txtpro);
        downloadProgress = (ProgressBar) convertView.findViewById(R.id.chat_item_photo_left_pd);
        clickLayout = (FrameLayout) convertView.findViewById(R.id.chat_item_photo_left_click);
        downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class, this);
    }

    @Override
    public View getView() {
        return convertView;
    }

    @Override
    public void bindMessage(final MessageProperties message, final int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        currentMsg = message;
        if (isShowSender()) {
            senderIcon.setVisibility(View.VISIBLE);
            senderIcon.setTag(message);
            senderIcon.setOnClickListener(new CustomerChatIconClickImpl());

            this.senderName.setVisibility(View.VISIBLE);

            String name = getSenderName(message, position, adapter);
            senderName.setText(name == null ? "" : name);
            getSenderIcon(message, position, adapter, senderIcon);
        } else {
            senderIcon.setVisibility(View.GONE);
            this.senderName.setVisibility(View.GONE);
        }

        messageTime.setVisibility(View.VISIBLE);
        // The time is prefixed with appendExtraIndex when that text is non-empty.
        messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex()) + DateUtil.dateToString(
                message.getMsgTime(), "HH:mm"));
        try {
            DownloadFileTransferProperties downloadFile = application.getEntityManager().get(DownloadFileTransferProperties.class, message.getId());
            // 没有下载记录时不再加载图片
            if(downloadFile == null || downloadFile.getDownLoadFileStatus() == null) {
                downloadProgressText.setVisibility(View.GONE);
                downloadProgress.setProgress(0);
                // Clears the bitmap and task tag left by an earlier bind of this recycled row. A
                // tap still works through the click listener, which opens a file that is already
                // valid.
                downloadProgress.setBackgroundDrawable(null);
                downloadProgress.setTag(R.id.msg_img_asy, null);
                downloadProgress.setTag(R.id.msg_img_id, message.getId());
                clickLayout.setOnClickListener(new ImageClickImpl(message, adapter.getMessage(position)));
                return;
            }
            // An in-progress download listens for events and shows its saved progress. Any other
            // state hides the percent text and resets the bar.
            if(downloadFile.getDownLoadFileStatus() == DownLoadFileStatus.Receiving){
                ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
                updateProgress(downloadFile.getFileSize(), downloadFile.getReceivedSize());
            }else{
                downloadProgressText.setVisibility(View.GONE);
                downloadProgress.setProgress(0);
            }
        }catch (Exception e){
            Logger.e(e.getMessage(), e);
        }


        // The callback may run after this row is rebound. It compares the message id stored in the
        // bar's tag with this bind's message and skips the bitmap when they differ.
        AsyncTask previousTask = (AsyncTask) downloadProgress.getTag(R.id.msg_img_asy);
        // cancel(false) marks the earlier bind's task as cancelled without interrupting a running
        // thread.
        if(previousTask != null)
            previousTask.cancel(false);
        // The id is stored before the request so that a callback can compare against it.
        downloadProgress.setTag(R.id.msg_img_id, message.getId());
        // getBitmap returns its task. The task is kept in the tag so the next bind of this row can
        // cancel it.
        AsyncTask asyncTask = application.getMessageService().getMessageImageCache().getBitmap(adapter.getMessage(position), message, new MessageImageCache.BitmapCallback() {
            @Override
            public void run(Bitmap bitmap) {
                String id = (String) downloadProgress.getTag(R.id.msg_img_id);
                if(id != null && !id.equals(message.getId())){
                    return;
                }
                downloadProgress.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        });
        downloadProgress.setTag(R.id.msg_img_asy, asyncTask);
        downloadProgress.setTag(R.id.msg_img_id, message.getId());
        clickLayout.setOnClickListener(new ImageClickImpl(message, adapter.getMessage(position)));
    }

    @Override
    public void destroy(){
        ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
    }

    /**
     * Computes a fraction as a double. For example, sent 300 and fileSize 1200 give 0.25, so the
     * bar and text show 25 and "25%". Either value being null leaves both unchanged.
     */
    private void updateProgress(Long fileSize, Long sent) {
        if (fileSize != null && sent != null) {
            double pro = (sent / (fileSize * 1d));
            downloadProgressText.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setProgress((int) (pro * 100));
            downloadProgressText.setText((int) (pro * 100)+"%");
        }
    }

    public abstract boolean isShowSender();

    public abstract String getSenderName(MessageProperties message, int position, ChatMessageAdapter adapter);

    public abstract void getSenderIcon(MessageProperties msg, int position, ChatMessageAdapter adapter, final ImageView iconPro);

    /**
     * 时间前附加的文字，为空时不附加
     */
    public abstract String appendExtraIndex();


    /**
     * Opens the image if its file is valid. Otherwise it reads the record and starts the download
     * only for the init or Received status. It shows no immediate progress; progress arrives
     * through the callbacks.
     */
    class ImageClickImpl implements View.OnClickListener {

        private MessageProperties properties;

        private Message m;

        ImageClickImpl(MessageProperties properties, Message m) {
            this.properties = properties;
            this.m = m;
        }

        @Override
        public void onClick(View arg0) {
            // Checks validity against the entity's own path and file size.
            if(FileUtils.validFile(properties.getFilePath(),properties.getFileSize())){
                try {
                   showImg(properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                DownloadFileTransferProperties downloadFile = null;
                try {
                    // A read error is logged and leaves the record null, and the tap then does
                    // nothing.
                    downloadFile = application.getEntityManager().get(DownloadFileTransferProperties.class, properties.getId());
                } catch (PersistException e) {
                    com.eltetec.utils.Logger.e(e.getMessage(), e);
                }
                if(downloadFile != null && downloadFile.getDownLoadFileStatus() != null){
                    switch (downloadFile.getDownLoadFileStatus()) {
                        case init:
                        case Received:
                            String filePath = application.getMessageService().startReceiveReadyOnlyFile(m);
                            // A non-null path means the download started, so the row begins
                            // listening for its events.
                            if(filePath != null){
                                ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
                            }else {
                                ToastUtil.showToast(activity, "下载文件失败");
                            }
                            break;
                        case Receiving:
                        case Pause:
                        case ReceiveFailed:
                        default:
                            break;
                    }
                }
            }
        }

    }

    @Override
    public void transferComplete(DownloadFile downloadFile) {
        // When the bound message finishes downloading, the viewer opens on that single path at
        // index 0 without another tap.
        if (currentMsg.getId().equals(downloadFile.getId())) {
            ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
            downloadProgressText.setVisibility(View.GONE);
            downloadProgress.setProgress(0);
            ArrayList<String> paths = new ArrayList<>();
            paths.add(downloadFile.getFilePath());
            ShowImgUtil.show(activity, 0, paths);
        }
    }

    @Override
    public void transferFailed(DownloadFile downloadFile) {
        // Unregisters and hides the progress for the bound message. The tap handler can then start
        // the download again.
        if(currentMsg.getId().equals(downloadFile.getId())){
            ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
            downloadProgressText.setVisibility(View.GONE);
            downloadProgress.setProgress(0);
        }
    }

    @Override
    public void transferCanceled(DownloadFile downloadFile) {
    }

    @Override
    public void transferDataSending(DownloadFile downloadFile, long fileSize, long received) {
        // Progress events for other messages are ignored.
        if (currentMsg.getId().equals(downloadFile.getId())) {
            updateProgress(fileSize, received);
        }
    }
}
