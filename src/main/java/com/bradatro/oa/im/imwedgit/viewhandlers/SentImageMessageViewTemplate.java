/*
 * Renders chat rows for images the user has sent, and keeps each row's upload progress and
 * delivery icon current. accept picks a message of business type 31 that was not received and
 * whose pending transfer record has an image/ MIME type. newMessageViewHandler inflates the
 * right-aligned photo layout and wraps it in the inner handler. bindMessage loads a preview in the
 * background, applies the stored send status, and tags the row with the message and with the
 * transfer session id. The handler then registers for file-transfer and message events, and each
 * callback uses those tags to act only on events for the row's current message.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.EventMsgHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;

import java.util.UUID;

public class SentImageMessageViewTemplate implements MessageViewTemplate {
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        // The layout is inflated without a parent, so the handler holds the only reference to the
        // view and hands it out through getView.
        View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_photo_right, null);
        return new SentImageMessageViewHandler(convertView, adapter);
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        // 31: file/image business type
        if (message.getMsgBusinessType() == 31 && !message.isMsgReceive()) {
            // The pending transfer record is looked up by message id. A message with no record, or
            // with a null or non-image MIME type, falls through to false.
            FileTransferService fileTransferService = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext());
            PendTransferFile pendTranferFile = fileTransferService.getPendTransferFile(message.getMsgId());
            if (pendTranferFile != null && pendTranferFile.getMimeType() != null && pendTranferFile.getMimeType().startsWith("image/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * One handler serves one inflated row and is rebound to different messages, so it keeps no
     * message field. The current message lives in clickLayout's tag and the current transfer
     * session id in uploadProgress's tag, and every event callback reads them from there.
     */
    private class SentImageMessageViewHandler extends AbstractMessageViewHandler implements FileTransferHandler, EventMsgHandler {

        private TextView messageTime;
        private TextView uploadProgressText;
        private ProgressBar uploadProgress;
        private ImageView messageStatus;
        private View convertView;
        private ChatMessageAdapter adapter;
        private LinearLayout clickLayout;

        public SentImageMessageViewHandler(View view, ChatMessageAdapter adapter) {
            this.adapter = adapter;
            this.convertView = view;
            dateTimeView = (TextView) this.convertView.findViewById(R.id.chat_datetime);
            messageTime = (TextView) this.convertView.findViewById(R.id.chat_item_photo_right_time);
            uploadProgressText = (TextView) this.convertView.findViewById(R.id.chat_item_photo_right_txtpro);
            uploadProgress = (ProgressBar) this.convertView.findViewById(R.id.chat_item_photo_right_pd);
            messageStatus = (ImageView) this.convertView.findViewById(R.id.chat_item_photo_right_status);
            clickLayout = (LinearLayout) this.convertView.findViewById(R.id.chat_item_photo_right_clicklayout);
        }

        /**
         * Maps a status string onto the row's widgets. The init, c2s, c2c, cancel and failure
         * states show the status icon, hide the percentage text and reset the bar to 0. Sending
         * hides the icon and shows the percentage text. A status that matches none of the branches
         * changes nothing, and msg is read only in the c2s case.
         */
        private void updateStatus(ImMessage msg, String status) {
            if (status.equals(MessageSendStatusEnum.init.toString())) {
                messageStatus.setVisibility(View.VISIBLE);
                messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
                uploadProgressText.setVisibility(View.GONE);
                uploadProgress.setProgress(0);
            } else if (status.equals(MessageSendStatusEnum.Sending.toString())) {
                messageStatus.setVisibility(View.GONE);
                uploadProgressText.setVisibility(View.VISIBLE);
            } else if (status.equals(MessageSendStatusEnum.SendSuccess_c2s.toString())) {
                String oldStatus = msg.getMsgSendStatus();
                // A server acknowledgement that arrives after the client receipt must not
                // downgrade the icon, so c2s is ignored when the message already records
                // SendSuccess_c2c.
                if (!TextUtils.isEmpty(oldStatus) && oldStatus.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
                } else {
                    messageStatus.setVisibility(View.VISIBLE);
                    messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
                    uploadProgressText.setVisibility(View.GONE);
                    uploadProgress.setProgress(0);
                }
            } else if (status.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
                messageStatus.setVisibility(View.VISIBLE);
                messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
                uploadProgressText.setVisibility(View.GONE);
                uploadProgress.setProgress(0);
            } else if (status.equals(MessageSendStatusEnum.cancel.toString())) {
                messageStatus.setVisibility(View.VISIBLE);
                messageStatus.setBackgroundResource(R.drawable.msg_unsend);
                uploadProgressText.setVisibility(View.GONE);
                uploadProgress.setProgress(0);
            } else if (status.equals(MessageSendStatusEnum.SendFail.toString())) {
                messageStatus.setVisibility(View.VISIBLE);
                messageStatus.setBackgroundResource(R.drawable.msg_unsend);
                uploadProgressText.setVisibility(View.GONE);
                uploadProgress.setProgress(0);
            }
        }

        @Override
        public void bindMessage(ImMessage message, int position, ChatMessageAdapter adapter) {
            super.bindMessage(message, position, adapter);
            final FileTransferService fileTransferService = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext());

            // accept only chooses this template when this lookup returned a non-null record, and
            // the rest of bindMessage dereferences it without a check.
            final PendTransferFile pendTranferFile = fileTransferService.getPendTransferFile(message.getMsgId());

            uploadProgress.setVisibility(View.VISIBLE);

            // The preview is built off the UI thread with up to three fallbacks. It first decodes
            // the thumbnail bytes carried in the raw message, then tries a thumbnail built from
            // the local file, then uses the default photo drawable. Each path constructs a
            // BitmapDrawable, so the task always hands a drawable to onPostExecute.
            new AsyncTask<Object, Integer, BitmapDrawable>() {
                @Override
                protected BitmapDrawable doInBackground(Object... objects) {
                    BitmapDrawable bitmapDrawable = null;
                    MessageService messageService = MessageService.newMessageService(adapter.getActivity().getApplicationContext());
                    Message msg = messageService.getRawMessage(message.getMsgId());

                    if (msg != null) {
                        // 259: thumbnail data attribute
                        byte[] thB = msg.getByteArrayAttribute(259);
                        // A null, empty or undecodable byte array leaves bitmapDrawable null, so
                        // the next step builds the preview from the file instead.
                        if (thB != null && thB.length > 0) {
                            Bitmap thImage = BitmapFactory.decodeByteArray(thB, 0, thB.length);
                            if (thImage != null) {
                                thImage = BitmapCache.cutBitMap(thImage);
                                bitmapDrawable = new BitmapDrawable(thImage);
                            }
                        }
                    }

                    if (bitmapDrawable == null) {
                        try {
                            // Any exception while building the thumbnail from the file is printed
                            // and swallowed, so the default image below is used instead.
                            Bitmap bitmap = BitmapCache.createImageThumbnail(pendTranferFile.getFilePath(), 4 * 1024 * 64, true);
                            bitmapDrawable = new BitmapDrawable(bitmap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (bitmapDrawable == null) {
                        bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeResource(adapter.getActivity().getResources(), R.drawable.chat_item_photo_default));

                    }
                    return bitmapDrawable;
                }

                // Because handlers are reused across rows, a result is applied only while the row
                // is still bound to the message this task was started for.
                @Override
                protected void onPostExecute(BitmapDrawable drawable) {
                    if (clickLayout.getTag() == message) {
                        // The preview is set as the progress bar's background rather than on a
                        // separate image view.
                        uploadProgress.setBackgroundDrawable(drawable);
                    }
                }
            }.execute();

            // The stored status picks the initial icon. Only a message still Sending also gets its
            // bar filled from the record's byte counts, so 500 of 2000 bytes shows 25%.
            updateStatus(message, message.getMsgSendStatus());
            if (message.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.name())) {
                updateProgress(pendTranferFile.getFileSize(), pendTranferFile.getSendSize());
            }
            messageTime.setVisibility(View.VISIBLE);
            messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

            // Both tags are written after execute() but before the task can report back, because
            // onPostExecute runs on the UI thread only after bindMessage returns. The callbacks
            // below compare against these tags to ignore events for a message the row no longer
            // shows.
            clickLayout.setTag(message);
            uploadProgress.setTag(pendTranferFile.getSessionId());

            // Removing before adding keeps the handler registered once however often the row is
            // rebound; destroy undoes both registrations.
            ServiceUtils.removeFileTransferListener(adapter.getActivity().getApplicationContext(), SentImageMessageViewHandler.this);
            ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), SentImageMessageViewHandler.this);

            ServiceUtils.addMessageEventHandler(adapter.getActivity().getApplicationContext(), SentImageMessageViewHandler.this);
            ServiceUtils.addFileTransferListener(adapter.getActivity().getApplicationContext(), SentImageMessageViewHandler.this);

            clickLayout.setOnClickListener(new PhotoMsgItemClickImp());
            clickLayout.setOnLongClickListener(new PhotoMsgLongClikImp());
        }

        @Override
        public void destroy() {
            ServiceUtils.removeFileTransferListener(adapter.getActivity().getApplicationContext(), SentImageMessageViewHandler.this);
            ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), SentImageMessageViewHandler.this);
        }

        @Override
        public View getView() {
            return convertView;
        }

        @Override
        public void onComplete(FileTransferInfo info) {
            // Transfer events are matched by session id, so the completion of another row's upload
            // is ignored. A match marks this row as having reached the server.
            UUID sessiongId = (UUID) uploadProgress.getTag();
            ImMessage msgTag = (ImMessage) clickLayout.getTag();
            if (sessiongId.equals(info.getSessionId())) {
                updateStatus(msgTag, MessageSendStatusEnum.SendSuccess_c2s.name());
            }
        }

        /**
         * Progress is the sent fraction scaled to 0-100 and truncated. For example, 1234 of 5000
         * bytes gives 0.2468, so both the bar and the text show 24, the text as "24%".
         */
        private void updateProgress(long filesize, long sendsize) {
            double pro = (double) sendsize / filesize;
            uploadProgress.setProgress((int) (pro * 100));
            uploadProgressText.setText((int) (pro * 100) + "%");
        }

        @Override
        public void onCancel(FileTransferInfo info) {
            UUID sessiongId = (UUID) uploadProgress.getTag();
            ImMessage msgTag = (ImMessage) clickLayout.getTag();
            if (sessiongId.equals(info.getSessionId())) {
                updateStatus(msgTag, MessageSendStatusEnum.cancel.name());
            }
        }

        @Override
        public void onData(FileTransferInfo info, long filesize, long sendsize) {
            UUID sessiongId = (UUID) uploadProgress.getTag();
            ImMessage msgTag = (ImMessage) clickLayout.getTag();
            if (sessiongId.equals(info.getSessionId())) {
                updateStatus(msgTag, MessageSendStatusEnum.Sending.name());
                updateProgress(info.getFileSize(), sendsize);
            }
        }

        @Override
        public void onError(FileTransferInfo info) {
            UUID sessiongId = (UUID) uploadProgress.getTag();
            ImMessage msgTag = (ImMessage) clickLayout.getTag();
            if (sessiongId.equals(info.getSessionId())) {
                updateStatus(msgTag, MessageSendStatusEnum.SendFail.name());
            }
        }

        @Override
        public boolean onReceiveMessage(Object messageItem) {
            return false;
        }

        /**
         * Server acknowledgement is not tracked here; for images, the c2s state comes from
         * onComplete of the upload instead.
         */
        @Override
        public void onServerReceiptMessage(Message message) {
        }

        @Override
        public void onClientReceiptMessage(MessageReceipt mr) {
            // A client receipt is matched by comparing its message id, as a string, with the bound
            // message's id. A match switches the icon to the delivered state.
            ImMessage msgTag = (ImMessage) clickLayout.getTag();
            if (mr.getMessageId().toString().equals(msgTag.getMsgId())) {
                updateStatus(msgTag, MessageSendStatusEnum.SendSuccess_c2c.name());
            }
        }

        @Override
        public void onDeliverFailedMessage(Message message) {
        }
    }
}
