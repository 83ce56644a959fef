/*
 * Accepts received group messages of business type 0 and renders them with an
 * AbstractTextReceivedMessageViewHandler subclass. That subclass turns on the sender line,
 * resolves the name through GroupService from the message's owner value and sender id, and
 * requests the avatar from IconLoader by sender id.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class GroupChatTextReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractTextReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(ImMessage message, int position,
                                        ChatMessageAdapter adapter) {
                // The service comes from the application context each time. The result depends on
                // both the owner value and the sender id.
                GroupService mGroupService = GroupService.newGroupService(adapter.getActivity().getApplicationContext());
                return mGroupService.getGroupMemberShowName(message.getMsgOwn(), message.getMsgSenderId());
            }

            @Override
            public void getSenderIcon(ImMessage message, int position,
                                      ChatMessageAdapter adapter, ImageView imgHeaderIcon) {
                // activity is the handler's inherited field. The avatar request is keyed on the
                // sender id.
                IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imgHeaderIcon);
            }


        };
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        // Only received messages go on to the next test.
        if (!message.isMsgReceive()) {
            return false;
        }

        // Business type 0 alone decides the outcome and the message type is never read. Any
        // received message of business type 0 matches, while 29, 30 or 31 do not.
        if (message.getMsgBusinessType() == 0) {
            return true;
        } else {
            return false;
        }
    }

}
