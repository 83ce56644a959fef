/*
 * Renders one received photo message row, inflating its layout once and refilling sender, time,
 * download progress and image on each bind. Download events reach the row through a
 * UIListenerWrapper wrapper around this object, and each callback acts only when the file id
 * matches the message bound last. The progress bar also holds the image and two tags: the id of
 * the bound message and the async task loading its bitmap. A rebind to another message cancels the
 * older load, and a late bitmap is dropped. Subclasses choose whether sender info shows, and
 * supply the name, the icon and a prefix for the time.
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

import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.services.message.MessageImageCache;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public abstract class AbstractImageReceivedMessageViewHandler extends AbstractMessageViewHandler implements
        DownloadFileListener {
    /**
     * Root of the row, inflated once in the constructor and returned by getView for every later
     * bind.
     */
    private View convertView;
    private TextView senderName;
    private TextView messageTime;
    private ImageView senderIcon;
    private ChatMessageAdapter adapter;
    private TextView downloadProgressText;
    private ProgressBar downloadProgress;
    private FrameLayout clickLayout;
    /**
     * Set by bindMessage and read by every transfer callback, so those callbacks rely on at least
     * one bind having run.
     */
    private MessageProperties currentMsg;
    /**
     * The one wrapped instance is passed both to add and to remove, so a remove matches what was
     * added.
     */
    private DownloadFileListener downloadFileListener;

    public AbstractImageReceivedMessageViewHandler(ChatMessageAdapter adapter) {
        this.convertView = adapter.getActivity().getLayoutInflater()
                .inflate(R.layout.chat_item_photo_left, null);
        this.adapter = adapter;
        this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        this.senderName = (TextView) convertView.findViewById(R.id.chat_item_photo_left_name);
        this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_photo_left_time);
        this.senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_photo_left_icon);
        this.downloadProgressText = (TextView) convertView
                .findViewById(R.id.chat_item_photo_left_txtpro);
        this.downloadProgress = (ProgressBar) convertView
                .findViewById(R.id.chat_item_photo_left_pd);
        this.clickLayout = (FrameLayout) convertView.findViewById(R.id.chat_item_photo_left_click);

        // The download service is given this wrapper, not the handler itself, so every register
        // and unregister call must use this field.
        this.downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class, this);
    }

    @Override
    public View getView() {
        return this.convertView;
    }

    @Override
    public void bindMessage(final MessageProperties message, int position,
            ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        // Stored first so that a listener registered further down compares event ids against this
        // message.
        this.currentMsg = message;
        if (isShowSender()) {
            senderIcon.setVisibility(View.VISIBLE);
            senderIcon.setTag(message);
            senderIcon.setOnClickListener(new IconClickImp());

            senderName.setVisibility(View.VISIBLE);
            String name = getSenderName(message, position, adapter);
            senderName.setText(name == null ? "" : name);
            getSenderIcon(message, position, adapter, senderIcon);
        } else {
            senderIcon.setVisibility(View.GONE);
            senderName.setVisibility(View.GONE);
        }
        messageTime.setVisibility(View.VISIBLE);
        // appendExtraIndex is called twice. A non-empty result is put before the formatted time: a
        // prefix "A" with a time of 14:05 gives "A14:05", and a null or empty prefix gives
        // "14:05".
        messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex())
                + DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

        // 更新进度
        try {
            // The transfer record shares its id with the message. Any exception in this block is
            // only logged, and the image loading below still runs.
            DownloadFileTransferProperties downloadFile = application.getEntityManager().get(
                    DownloadFileTransferProperties.class, message.getId());
            // No transfer record or no status means no progress to show.
            if (downloadFile == null || downloadFile.getDownLoadFileStatus() == null) {
                downloadProgressText.setVisibility(View.GONE);
                downloadProgress.setProgress(0);
            } else if (downloadFile.getDownLoadFileStatus() == DownLoadFileStatus.Receiving) {
                // The row listens for download events only while the transfer is in Receiving
                // state, and it draws the fraction already stored. Completion, failure or destroy
                // removes the listener again.
                ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
                updateProgress(downloadFile.getFileSize(), downloadFile.getReceivedSize());
            } else {
                downloadProgressText.setVisibility(View.GONE);
                downloadProgress.setProgress(0);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }

        // 读取图片显示
        MessageImageCache mic = application.getMessageService().getMessageImageCache();
        // 显示新的同时，把原来一个异步任务去掉
        String oldId = (String) downloadProgress.getTag(R.id.msg_img_id);
        // When the stored id differs from the message bound now, the task recorded for that
        // other message is cancelled, without interrupting it.
        if (oldId != null && !oldId.equals(message.getId())) {
            AsyncTask oldAsyncTask = (AsyncTask) downloadProgress
                    .getTag(R.id.msg_img_asy);
            if (oldAsyncTask != null) {
                oldAsyncTask.cancel(false);
            }
        }
        downloadProgress.setTag(R.id.msg_img_id, message.getId());
        // Both the protocol message at this position and the properties are passed to getBitmap.
        // The returned task is kept so that a later bind can cancel it.
        AsyncTask asyncTask = mic.getBitmap(adapter.getMessage(position), message,
                new MessageImageCache.BitmapCallback() {
                    public void run(Bitmap bitmap) {
                        // A bitmap for a message this row no longer shows is not drawn.
                        String shownId = (String) downloadProgress.getTag(R.id.msg_img_id);
                        if (shownId != null && !shownId.equals(message.getId())) {
                            return;
                        }
                        // The bitmap becomes the progress bar's background, so the same view shows
                        // both the image and the download fill.
                        downloadProgress.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                });

        // 记录异步任务和消息的id
        downloadProgress.setTag(R.id.msg_img_asy, asyncTask);
        // These tags record the task and message id of the latest bind, for the checks above.

        clickLayout.setOnClickListener(new View.OnClickListener() {
            // The message id is handed to clickPhotoMsgView and the listener is then added, so
            // that later progress events for this id update the row.
            public void onClick(View v) {
                clickPhotoMsgView(message.getId());
                ServiceUtils
                        .addDownloadFileListener(activity, downloadFileListener);
            }
        });
        // 消息的长按
        clickLayout.setOnLongClickListener(new PhotoMsgLongClikImp(message.getId()));
    }

    @Override
    public void destroy() {
        // Unregisters the wrapped download listener. The row stops receiving progress even if a
        // transfer is still running.
        ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
    }

    /** 是否显示发送者的信息 */
    public abstract boolean isShowSender();

    /** 发送者的姓名 */
    public abstract String getSenderName(MessageProperties message, int position,
            ChatMessageAdapter adapter);

    /** 发送者的头像 */
    public abstract void getSenderIcon(MessageProperties message, int position,
            ChatMessageAdapter adapter, ImageView convertView);

    /** 追加特有标识 */
    public abstract String appendExtraIndex();

    /**
     * Computes received divided by total as a double and truncates it to a whole percent. For
     * 2,500 of 10,000 bytes this gives 0.25, so the bar is set to 25 and the text to "25%". For
     * 9,999 of 10,000 it gives 99. If either value is null, nothing changes.
     */
    private void updateProgress(Long totalSize, Long receivedSize) {
        if (totalSize != null && receivedSize != null) {
            double pro = (double) receivedSize / totalSize;
            downloadProgressText.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setProgress((int) (pro * 100));
            downloadProgressText.setText((int) (pro * 100) + "%");
        }
    }

    /**
     * When the id matches, the downloaded file path is copied onto the bound message and onto the
     * adapter's copy of it, if the adapter has one, so a later rebind sees the file. Listening
     * then stops and the progress is cleared.
     */
    public void transferComplete(DownloadFile downloadFile) {
        if (currentMsg.getId().equals(downloadFile.getId())) {
            currentMsg.setFilePath(downloadFile.getFilePath());
            MessageProperties p = adapter.getMessageProperties(downloadFile.getId());
            if (p != null) {
                p.setFilePath(downloadFile.getFilePath());
            }
            ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
            downloadProgressText.setVisibility(View.GONE);
            downloadProgress.setProgress(0);
        }
    }

    /**
     * A matching failure stops listening and clears the progress without recording any path.
     */
    public void transferFailed(DownloadFile downloadFile) {
        if (currentMsg.getId().equals(downloadFile.getId())) {
            ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
            downloadProgressText.setVisibility(View.GONE);
            downloadProgress.setProgress(0);
        }
    }

    /**
     * Each progress event for the bound id redraws the bar and the percentage text.
     */
    public void transferDataSending(DownloadFile downloadFile, long totalSize, long receivedSize) {
        if (currentMsg.getId().equals(downloadFile.getId())) {
            updateProgress(totalSize, receivedSize);
        }
    }

    /**
     * Cancel events change nothing, and the listener stays registered.
     */
    public void transferCanceled(DownloadFile downloadFile) {
    }
}
