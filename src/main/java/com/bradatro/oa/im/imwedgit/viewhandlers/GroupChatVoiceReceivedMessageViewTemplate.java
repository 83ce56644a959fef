/*
 * Decides whether a row is a voice message received in a group chat and builds its handler. accept
 * first requires business type 31 on a received message. It then fetches the pending transfer by
 * message id and requires the exact MIME string "audio/exsyschat". The returned
 * AbstractVoiceReceivedMessageViewHandler subclass shows the sender, with the name taken from
 * GroupService via the owner value and sender id and the avatar requested from IconLoader.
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

public class GroupChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractVoiceReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(ImMessage message, int position,
                                        ChatMessageAdapter adapter) {
                // Obtained from the application context on each call, with the owner value passed
                // before the sender id.
                GroupService mGroupService = GroupService.newGroupService(adapter.getActivity().getApplicationContext());
                return mGroupService.getGroupMemberShowName(message.getMsgOwn(), message.getMsgSenderId());
            }

            @Override
            public void getSenderIcon(ImMessage message, int position,
                                      ChatMessageAdapter adapter, ImageView imgHeaderIcon) {
                // Uses the inherited activity and the sender id to fill the given view.
                IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imgHeaderIcon);
            }

        };
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        // 收到的实时音频消息
        if (message.getMsgBusinessType() == 31
                && message.isMsgReceive()) {
            // The && above short-circuits, so this service lookup happens only for received
            // business-type-31 messages.
            PendTransferFile mFileTransfer = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext()).getPendTransferFile(message.getMsgId());
            // Calling equals on the literal makes a null MIME type give false without a separate
            // null check. Only the exact string matches, so "audio/mpeg" or "AUDIO/EXSYSCHAT" is
            // rejected.
            if (mFileTransfer != null && "audio/exsyschat".equals(mFileTransfer.getMimeType())) {
                return true;
            }
        }
        return false;
    }

}
