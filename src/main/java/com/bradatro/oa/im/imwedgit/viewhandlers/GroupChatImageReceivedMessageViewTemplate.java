/*
 * Decides whether a row holds an image received in a group chat, and supplies the handler that
 * draws it. accept runs the cheap direction and business-type checks first. Only then does it look
 * up the pending file transfer for the message id and test that record's MIME type.
 * newMessageViewHandler returns an AbstractImageReceivedMessageViewHandler subclass that turns the
 * sender line on. It resolves the sender's display name through GroupService and asks IconLoader
 * for the sender's avatar.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class GroupChatImageReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractImageReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(ImMessage message, int position,
                                        ChatMessageAdapter adapter) {
                // The service is obtained from the application context on every call rather than
                // cached. The name is looked up from the message's owner value paired with its
                // sender id.
                GroupService mGroupService = GroupService.newGroupService(adapter.getActivity().getApplicationContext());
                return mGroupService.getGroupMemberShowName(message.getMsgOwn(), message.getMsgSenderId());
            }

            @Override
            public void getSenderIcon(ImMessage message, int position,
                                      ChatMessageAdapter adapter, ImageView imgHeaderIcon) {
                // activity is a field the handler inherits. The avatar is keyed on the sender id
                // and loaded into the supplied view.
                IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imgHeaderIcon);
            }

        };
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        // 收到的实时图片消息
        if (message.getMsgBusinessType() == 31
                && message.isMsgReceive()) {
            // This lookup runs only after the && above passes, so rows of other business types or
            // sent messages never query the transfer service.
            PendTransferFile mFileTransfer = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext()).getPendTransferFile(message.getMsgId());
            // The null checks come before startsWith, so a missing record or MIME type yields
            // false instead of throwing. For example, "image/png" passes, while "audio/exsyschat"
            // and null do not.
            if (mFileTransfer != null && mFileTransfer.getMimeType() != null && mFileTransfer.getMimeType().startsWith("image/")) {
                return true;
            }
        }
        // A sent message, another business type, or a transfer that is absent or not an image all
        // end here.
        return false;
    }

}
