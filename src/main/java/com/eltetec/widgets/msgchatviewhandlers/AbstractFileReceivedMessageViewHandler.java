/*
 * Drives a received file message row. It shows the file name, size and time, and turns a saved
 * download record into a button label, a progress bar and click actions. bindMessage reads the
 * record by message id, and if a download is running it registers a listener wrapped by
 * UIListenerWrapper. The transfer callbacks then compare ids with currentMsg, update the label and
 * progress, and unregister once the transfer ends. The start button's handler reads the record
 * again and, by its status, starts, pauses, continues or opens the file. bindMessage must run
 * before any callback, because the callbacks read currentMsg and msg.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.filemanage.OpenFileUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.io.File;

/**
 * 接收方文件消息
 */
public abstract class AbstractFileReceivedMessageViewHandler extends AbstractMessageViewHandler implements
                DownloadFileListener {

    /**
     * Message bound last; the transfer callbacks match download ids against its id.
     */
    private MessageProperties currentMsg;
    /**
     * Packet for the bound position. Its long attribute 256 is passed to FileUtils.validFile by
     * updateDownloadStatus and by the click handler.
     */
    private Message msg;
    private View convertView;

    private ChatMessageAdapter adapter;

    private TextView senderName;

    private ImageView fileIcon;

    private TextView messageBody;

    private TextView messageTime;

    private ImageView senderIcon;

    private TextView startButton;

    private ProgressBar downloadProgress;

    private TextView fileSize;

    private LinearLayout clickLayout;

    /**
     * Wrapper around this object, built once in the constructor so every add and remove uses the
     * same instance.
     */
    private DownloadFileListener downloadFileListener;

    public abstract String getSenderName(MessageProperties message, int position, ChatMessageAdapter adapter);

    public abstract void getSenderIcon(MessageProperties message, int position, ChatMessageAdapter adapter,
                    ImageView icon);

    /**
     * When false, bindMessage hides the sender name and icon.
     */
    public abstract boolean isShowSender();

    public AbstractFileReceivedMessageViewHandler(ChatMessageAdapter adapter) {
        this.convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_file_left, null);
        this.adapter = adapter;
        this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        this.senderName = (TextView) convertView.findViewById(R.id.chat_item_file_left_name);
        this.fileIcon = (ImageView) convertView.findViewById(R.id.chat_item_file_left_fileicon);
        this.messageBody = (TextView) convertView.findViewById(R.id.chat_item_file_left_msgcount);
        this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_file_left_time);
        this.senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_file_left_icon);
        this.startButton = (TextView) convertView.findViewById(R.id.chat_item_file_left_start);
        this.downloadProgress = (ProgressBar) convertView
                        .findViewById(R.id.chat_item_file_left_fileicon_progress_bar);
        this.fileSize = (TextView) convertView.findViewById(R.id.chat_item_file_left_size);
        this.clickLayout = (LinearLayout) convertView.findViewById(R.id.file_left_lin);
        this.downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class, this);
    }

    @Override
    public void destroy() {
        // Unregisters the download listener; activity is a field of the parent class.
        ServiceUtils.removeDownloadFileListener(this.activity, this.downloadFileListener);
    }

    /**
     * Maps a download state to the button label: init shows download file, Receiving shows pause
     * download, Pause shows continue download, and ReceiveFailed shows download failed. Received
     * shows either view file or file missing, download now. Only Receiving shows the progress bar.
     * Callers must pass a non-null value, because switching on null throws.
     */
    private void updateDownloadStatus(DownLoadFileStatus downLoadFileStatus) {
        switch (downLoadFileStatus) {
            case init:
                this.startButton.setText("下载文件");
                this.downloadProgress.setVisibility(View.GONE);
                break;
            case Receiving:
                this.startButton.setText("暂停下载");
                this.downloadProgress.setVisibility(View.VISIBLE);
                break;
            case Received:
                // The label depends on whether the saved path passes FileUtils.validFile against
                // long attribute 256 of the bound packet.
                this.startButton.setText(FileUtils.validFile(this.currentMsg.getFilePath(), this.msg
                                .getLongAttribute(256)) ? "查看文件" : "文件不存在，现在下载");
                this.downloadProgress.setVisibility(View.GONE);
                break;
            case Pause:
                this.startButton.setText("继续下载");
                this.downloadProgress.setVisibility(View.GONE);
                break;
            case ReceiveFailed:
                this.startButton.setText("文件下载失败");
                this.downloadProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets a percentage only when both values are known, and a zero total counts as done. For
     * example, 512 of 2048 gives 512 * 100 / 2048 = 25. The product is computed as a long, and
     * only the quotient is cast to int.
     */
    private void updateProgress(Long fileSizeValue, Long receivedSize) {
        if (fileSizeValue != null && receivedSize != null) {

            if (fileSizeValue == 0) {
                this.downloadProgress.setProgress(100);
            } else {
                this.downloadProgress.setProgress((int) (receivedSize * 100 / fileSizeValue));
            }
        }
    }

    @Override
    public void bindMessage(final MessageProperties message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        this.currentMsg = message;
        // Stored before the listener can be registered, because updateDownloadStatus reads it when
        // the status is Received.
        this.msg = adapter.getMessage(position);

        if (this.isShowSender()) {

            String nickname = this.getSenderName(message, position, adapter);
            this.senderName.setText(nickname == null ? "" : nickname);

            this.getSenderIcon(message, position, adapter, this.senderIcon);
        } else {
            this.senderName.setVisibility(View.GONE);
            this.senderIcon.setVisibility(View.GONE);
        }

        // Same packet as the field; a null packet leaves the body, time and buttons untouched.
        final Message msg = adapter.getMessage(position);
        if (msg != null) {
            try {
                // Shows string attribute 255 of the packet; the size view below shows long
                // attribute 256 formatted by FileUtils.FormetFileSize.
                this.messageBody.setText(msg.getStringAttribute(255));
                this.messageTime.setVisibility(View.VISIBLE);
                messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
                this.fileIcon.setVisibility(View.VISIBLE);

                this.senderIcon.setOnClickListener(new IconClickImp());

                this.fileSize.setText(FileUtils.FormetFileSize(msg.getLongAttribute(256)));

                // The saved download record, keyed by message id, decides the icon, label and
                // click actions; with no record or no status, the row gets no click handlers.
                DownloadFileTransferProperties dbFileTransferProperties = this.application.getEntityManager()
                                .get(DownloadFileTransferProperties.class, message.getId());

                if (dbFileTransferProperties != null
                                && dbFileTransferProperties.getDownLoadFileStatus() != null) {
                    this.fileIcon.setBackgroundResource(FileUtils.getMimeBgType(dbFileTransferProperties
                                    .getMimeType()));
                    this.updateDownloadStatus(dbFileTransferProperties.getDownLoadFileStatus());

                    // A download already running when the row is bound shows its saved progress
                    // and registers the listener, so later callbacks update this row.
                    if (dbFileTransferProperties.getDownLoadFileStatus() == DownLoadFileStatus.Receiving) {
                        this.updateProgress(dbFileTransferProperties.getFileSize(),
                                        dbFileTransferProperties.getReceivedSize());
                        ServiceUtils.addDownloadFileListener(this.activity, this.downloadFileListener);
                    }

                    // The handler reads the record again on each click instead of using the one
                    // from bind, because the status may have changed since then.
                    this.startButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            DownloadFileTransferProperties currentDbFileTransferProperties = null;
                            try {
                                currentDbFileTransferProperties = application.getEntityManager().get(
                                                DownloadFileTransferProperties.class, message.getId());
                            } catch (PersistException e) {
                                // A read failure is logged and leaves the record null, so the
                                // click does nothing.
                                Logger.e(e.getMessage(), e);
                            }

                            if (currentDbFileTransferProperties != null
                                            && currentDbFileTransferProperties.getDownLoadFileStatus() != null) {
                                switch (currentDbFileTransferProperties.getDownLoadFileStatus()) {

                                    case init:
                                        // startReceiveFile returns the local path or null. On
                                        // success, the path is saved on the message, the listener
                                        // is registered and the label switches to pause before any
                                        // progress arrives.
                                        String startFileResult = application.getMessageService().startReceiveFile(
                                                        currentDbFileTransferProperties.getId());// 新建请求
                                        if (startFileResult != null) {
                                            message.setFilePath(startFileResult);
                                            ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
                                            updateDownloadStatus(DownLoadFileStatus.Receiving);
                                        } else {
                                            ToastUtil.showToast(activity, "下载文件失败");
                                        }
                                        break;
                                    case Receiving:
                                        // The pause is shown at once; the listener stays
                                        // registered, so a later cancel callback can still reach
                                        // this row.
                                        application.getMessageService().pauseReceiveFile(
                                                        currentDbFileTransferProperties.getId());
                                        updateDownloadStatus(DownLoadFileStatus.Pause);

                                        break;
                                    case Pause:
                                        // continueReceiveFile reports success as a boolean; on
                                        // success, the bar resumes from the saved byte counts.
                                        if (application.getMessageService().continueReceiveFile(
                                                        currentDbFileTransferProperties.getId())) {
                                            ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
                                            updateDownloadStatus(DownLoadFileStatus.Receiving);
                                            updateProgress(currentDbFileTransferProperties.getFileSize(),
                                                            currentDbFileTransferProperties.getReceivedSize());
                                        } else {
                                            ToastUtil.showToast(activity, "下载文件失败");
                                            break;
                                        }
                                        break;
                                    // A failed download does nothing on click.
                                    case ReceiveFailed:
                                        break;
                                    case Received:
                                        // A valid file opens; otherwise the download starts again
                                        // the same way as from init.
                                        if (FileUtils.validFile(
                                                        currentMsg.getFilePath(),
                                                        AbstractFileReceivedMessageViewHandler.this.msg
                                                                        .getLongAttribute(256))) {
                                            OpenFileUtil.openFile(activity, new File(message.getFilePath()));
                                        } else {
                                            String startFileResultRececived = application.getMessageService()
                                                            .startReceiveFile(currentDbFileTransferProperties.getId());// 新建请求
                                            if (startFileResultRececived != null) {
                                                message.setFilePath(startFileResultRececived);
                                                ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
                                                updateDownloadStatus(DownLoadFileStatus.Receiving);
                                            } else {
                                                ToastUtil.showToast(activity, "下载文件失败");
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    });

                    // Long clicks on the row get a handler built from the message id.
                    this.clickLayout.setOnLongClickListener(new fileMsgLongClikImp(message.getId()));
                } else {
                    // Without a record, handlers from an earlier bind are cleared, so clicks
                    // cannot act on another message.
                    this.startButton.setOnClickListener(null);
                    this.clickLayout.setOnLongClickListener(null);
                    this.downloadProgress.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Any error, including a failed record read, is logged and leaves the row as far
                // as it was filled.
                Logger.e(e.getMessage(), e);
            }
        }

    }


    @Override
    public View getView() {
        return this.convertView;
    }

    @Override
    public void transferComplete(DownloadFile downloadFile) {
        // A finished transfer for this message shows the Received label and stops listening.
        if (currentMsg.getId().equals(downloadFile.getId())) {
            this.updateDownloadStatus(DownLoadFileStatus.Received);
            ServiceUtils.removeDownloadFileListener(this.activity, this.downloadFileListener);
        }
    }

    @Override
    public void transferFailed(DownloadFile downloadFile) {
        // The saved status must not already be Received, so a late failure after completion does
        // not replace the view file label. getFileStatus returns null on a read error, which lets
        // the update go through.
        if (currentMsg.getId().equals(downloadFile.getId())
                        && DownLoadFileStatus.Received != this.getFileStatus(this.currentMsg.getId())) {
            this.updateDownloadStatus(DownLoadFileStatus.ReceiveFailed);
            ServiceUtils.removeDownloadFileListener(this.activity, this.downloadFileListener);
        }
    }

    @Override
    public void transferCanceled(DownloadFile downloadFile) {
        // A cancel shows the paused state, under the same Received check as a failure.
        if (currentMsg.getId().equals(downloadFile.getId())
                        && DownLoadFileStatus.Received != this.getFileStatus(this.currentMsg.getId())) {
            this.updateDownloadStatus(DownLoadFileStatus.Pause);
            ServiceUtils.removeDownloadFileListener(activity, this.downloadFileListener);
        }
    }

    @Override
    public void transferDataSending(DownloadFile downloadFile, long fileSize, long receivedSize) {
        // Each chunk for this message sets the label back to pause and moves the bar; for example,
        // 300 of 1200 bytes shows 25.
        if (currentMsg.getId().equals(downloadFile.getId())) {
            this.updateDownloadStatus(DownLoadFileStatus.Receiving);
            this.updateProgress(fileSize, receivedSize);
        }
    }

    /**
     * Reads the saved download state for an id; a missing record or a persistence error gives
     * null.
     */
    private DownLoadFileStatus getFileStatus(String id) {
        DownloadFileTransferProperties downloadFileTransferProperties;
        try {
            downloadFileTransferProperties = this.application.getEntityManager().get(
                            DownloadFileTransferProperties.class, id);
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
            return null;
        }

        DownLoadFileStatus downLoadFileStatus = (downloadFileTransferProperties != null)
                        ? downloadFileTransferProperties.getDownLoadFileStatus() : null;
        return downLoadFileStatus;
    }
}
