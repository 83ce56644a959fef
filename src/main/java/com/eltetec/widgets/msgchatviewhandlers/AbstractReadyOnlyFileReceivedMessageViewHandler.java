/*
 * Renders a received read-only file message in the chat list and drives its download from one
 * action button. The constructor inflates the row and wraps this handler in a listener proxy.
 * bindMessage fills the row from the message entity and the protocol Message at that position,
 * then reads the stored download record to set the button label. It registers for download
 * callbacks only while that record shows Receiving. A button click reads the record again and then
 * starts, pauses, resumes or opens the file. The callbacks update only the currently bound message
 * and unregister on completion, and on failure or cancel unless the record already shows Received.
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
 * 只读文件接收消息
 */
public abstract class AbstractReadyOnlyFileReceivedMessageViewHandler extends AbstractMessageViewHandler implements DownloadFileListener {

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
     * Proxy from UIListenerWrapper.wrap around this handler. Every add and remove call passes this
     * same object, so the removals match the registrations.
     */
    private DownloadFileListener downloadFileListener;

    /**
     * Entity from the latest bind. The callbacks compare its id with the download's id, so events
     * for a message this row no longer shows are ignored.
     */
    private MessageProperties currentMsg;

    /**
     * Protocol message from the latest bind. updateDownloadStatus passes its attribute 256 to
     * FileUtils.validFile.
     */
    private Message msg;


    /**
     * Views are looked up once here and reused on every bind. dateTimeView is inherited and is
     * filled by the superclass bind.
     */
    public AbstractReadyOnlyFileReceivedMessageViewHandler(ChatMessageAdapter adapter) {
        convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_file_left, null);
        this.adapter = adapter;
        dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        senderName = (TextView) convertView.findViewById(R.id.chat_item_file_left_name);
        fileIcon = (ImageView) convertView.findViewById(R.id.chat_item_file_left_fileicon);
        messageBody = (TextView) convertView.findViewById(R.id.chat_item_file_left_msgcount);
        messageTime = (TextView) convertView.findViewById(R.id.chat_item_file_left_time);
        senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_file_left_icon);

        startButton = (TextView) convertView.findViewById(R.id.chat_item_file_left_start);
        downloadProgress = (ProgressBar) convertView.findViewById(R.id.chat_item_file_left_fileicon_progress_bar);
        fileSize = (TextView) convertView.findViewById(R.id.chat_item_file_left_size);
        clickLayout = (LinearLayout) convertView.findViewById(R.id.file_left_lin);
        downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class, this);
    }

    @Override
    public void destroy(){
        // Removes the registration that bindMessage or a button click may have added.
        ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
    }

    /**
     * Sets the button label and progress bar visibility for a status. For Received the label
     * depends on whether the file at currentMsg's path passes validFile against msg's attribute
     * 256. That case therefore needs bindMessage to have run first.
     */
    private void updateDownloadStatus(DownLoadFileStatus fileStatus){
        switch (fileStatus){
            case init:
                startButton.setText("下载文件");
                downloadProgress.setVisibility(View.GONE);
                break;
            case Receiving:
                startButton.setText("暂停下载");
                downloadProgress.setVisibility(View.VISIBLE);
                break;
            case Received:
                startButton.setText(FileUtils.validFile(currentMsg.getFilePath(), msg.getLongAttribute(256))? "查看文件":"文件不存在，现在下载");
                downloadProgress.setVisibility(View.GONE);
                break;
            case Pause:
                startButton.setText("继续下载");
                downloadProgress.setVisibility(View.GONE);
                break;
            case ReceiveFailed:
                startButton.setText("文件下载失败");
                downloadProgress.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Sets the bar to sent*100/fileSize with integer division. For example, fileSize 2048 and sent
     * 512 give 51200/2048 = 25. If either value is null the bar is left unchanged.
     */
    private void updateProgress(Long fileSize, Long sent) {
        if (fileSize != null && sent != null) {
            if (fileSize == 0)//空文件视为已完成
                downloadProgress.setProgress(100);
            else
                downloadProgress.setProgress((int) ((sent * 100) / fileSize));
        }
    }

    @Override
    public void bindMessage(final MessageProperties message, final int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        // Both fields must be set before any callback or click reads them. Rebinding the row
        // redirects the callbacks to the new message.
        currentMsg = message;
        msg = adapter.getMessage(position);
        if (isShowSender()) {
            String name = getSenderName(message, position, adapter);
            senderName.setText(name == null ? "" : name);
            senderIcon.setTag(message);
            getSenderIcon(message, position, adapter, senderIcon);
        } else {
            senderName.setVisibility(View.GONE);
            senderIcon.setVisibility(View.GONE);
        }

        // Fetches the same protocol message as msg. When it is null the row keeps its previous
        // body, size and listeners.
        Message m = adapter.getMessage(position);
        if (m != null) {
            try {
                // The body text comes from string attribute 255. The size shown below comes from
                // long attribute 256.
                messageBody.setText(m.getStringAttribute(255));
                messageTime.setVisibility(View.VISIBLE);
                messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
                fileIcon.setVisibility(View.VISIBLE);
                senderIcon.setOnClickListener(new CustomerChatIconClickImpl());
                fileSize.setText(FileUtils.FormetFileSize(m.getLongAttribute(256)));

                // The download record is keyed by the message id.
                DownloadFileTransferProperties downloadFile = application.getEntityManager().get(DownloadFileTransferProperties.class, message.getId());
                // With no stored download record, or a record with no status, the button keeps its
                // previous label and the click and long-click listeners are cleared for this bind.
                if(downloadFile != null && downloadFile.getDownLoadFileStatus() != null){
                    fileIcon.setBackgroundResource(FileUtils.getMimeBgType(downloadFile.getMimeType()));
                    updateDownloadStatus(downloadFile.getDownLoadFileStatus());
                    // Only an in-progress download restores its saved progress and listens for
                    // more events. The other states leave the bar hidden through
                    // updateDownloadStatus.
                    if(downloadFile.getDownLoadFileStatus() == DownLoadFileStatus.Receiving){
                        updateProgress(downloadFile.getFileSize(), downloadFile.getReceivedSize());
                        ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
                    }
                    // New listeners are created on each bind, so a click acts on this bind's
                    // entity and protocol message.
                    startButton.setOnClickListener(new startButtonClickImpl(message, m));
                    clickLayout.setOnLongClickListener(new fileMsgLongClikImp(message.getId()));
                } else {
                    startButton.setOnClickListener(null);
                    clickLayout.setOnLongClickListener(null);
                }
            } catch (Exception e) {
               // Any failure while binding is only logged, which can leave the row partly updated.
               Logger.e(e.getMessage(), e);
            }
        }
    }

    @Override
    public View getView() {
        return convertView;
    }

    public abstract String getSenderName(MessageProperties message, int position, ChatMessageAdapter adapter);

    public abstract boolean isShowSender();

    public abstract void getSenderIcon(MessageProperties msg, int position, ChatMessageAdapter adapter, ImageView icon);

    /**
     * Decides the action from the record read at click time, not from the status seen at bind, so
     * a click follows the current stored state.
     */
    class startButtonClickImpl implements View.OnClickListener {

        private MessageProperties message;

        private Message m;

        public startButtonClickImpl(MessageProperties message, Message m) {
            this.message = message;
            this.m = m;
        }

        @Override
        public void onClick(View v) {
            DownloadFileTransferProperties downloadFile = null;
            try {
                downloadFile = application.getEntityManager().get(DownloadFileTransferProperties.class, message.getId());
            } catch (PersistException e) {
                Logger.e(e.getMessage(), e);
            }
            // With no record or no status, a click does nothing.
            if(downloadFile != null && downloadFile.getDownLoadFileStatus() != null){
                switch (downloadFile.getDownLoadFileStatus()) {
                    // startReceiveReadyOnlyFile returns the local path, or null if it fails. The
                    // path is stored on the entity and the label switches to Receiving right away,
                    // before any progress event arrives.
                    case init:
                        String filePath = application.getMessageService().startReceiveReadyOnlyFile(m);
                        if(filePath != null){
                            message.setFilePath(filePath);
                            ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
                            updateDownloadStatus(DownLoadFileStatus.Receiving);
                        }else {
                            ToastUtil.showToast(activity, "下载文件失败");
                        }
                        break;
                    // Pauses by the record id. The label changes to Pause without waiting for a
                    // callback.
                    case Receiving:
                        application.getMessageService().pauseReceiveFile(downloadFile.getId());
                        updateDownloadStatus(DownLoadFileStatus.Pause);
                        break;
                    // A file that passes validFile is opened through OpenFileUtil. Otherwise the
                    // download starts again, the same way as in the init case.
                    case Received://如果文件存在就打开，不存在就下载
                        if(FileUtils.validFile(currentMsg.getFilePath(),msg.getLongAttribute(256))){
                            OpenFileUtil.openFile(activity, new File(message.getFilePath()));
                        }else {
                            String fPath=application.getMessageService().startReceiveReadyOnlyFile(m);
                            if(fPath!=null){
                                message.setFilePath(fPath);
                                ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
                                updateDownloadStatus(DownLoadFileStatus.Receiving);
                            }else{
                                ToastUtil.showToast(activity, "下载文件失败");
                            }
                        }
                        break;
                    case Pause:
                        // continueReceiveFile reports success as a boolean. On success the bar
                        // shows the progress saved in the record read for this click.
                        if(application.getMessageService().continueReceiveFile(downloadFile.getId())){
                            ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
                            updateDownloadStatus(DownLoadFileStatus.Receiving);
                            updateProgress(downloadFile.getFileSize(), downloadFile.getReceivedSize());
                        }else{
                            ToastUtil.showToast(activity, "下载文件失败");
                        }
                    case ReceiveFailed:
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void transferComplete(DownloadFile downloadFile) {
        // Ignores downloads for other messages. Once complete, the label depends on validFile: it
        // reads view-file if the file is valid and download-again if not.
        if (currentMsg.getId().equals(downloadFile.getId())) {
            updateDownloadStatus(DownLoadFileStatus.Received);
            ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
        }
    }

    @Override
    public void transferFailed(DownloadFile downloadFile) {
        // A late failure does not replace the label of a download whose record already reads
        // Received. A null status from getFileStatus counts as not received.
        if(currentMsg.getId().equals(downloadFile.getId()) && DownLoadFileStatus.Received != getFileStatus(currentMsg.getId())){
            updateDownloadStatus(DownLoadFileStatus.ReceiveFailed);
            ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
        }
    }

    @Override
    public void transferCanceled(DownloadFile downloadFile) {
        // A cancellation shows the resume label, unless the record already reads Received.
        if(currentMsg.getId().equals(downloadFile.getId()) && DownLoadFileStatus.Received != getFileStatus(currentMsg.getId())){
            updateDownloadStatus(DownLoadFileStatus.Pause);
            ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
        }
    }

    @Override
    public void transferDataSending(DownloadFile downloadFile, long fileSize, long received) {
        // Every progress event sets the Receiving label again, so a row rebound mid-transfer shows
        // the pause action.
        if (currentMsg.getId().equals(downloadFile.getId())) {
            updateDownloadStatus(DownLoadFileStatus.Receiving);
            updateProgress(fileSize, received);
        }
    }

    /**
     * Returns null when the record cannot be read or does not exist.
     */
    private DownLoadFileStatus getFileStatus(String id){
        DownloadFileTransferProperties downloadFile = null;
        try {
            downloadFile = application.getEntityManager().get(DownloadFileTransferProperties.class, id);
        } catch (PersistException e) {
            com.eltetec.utils.Logger.e(e.getMessage(), e);
            return null;
        }
        return downloadFile != null ? downloadFile.getDownLoadFileStatus() : null;
    }
}
