/*
 * Claims received group messages with message type 1 and business type 1, and renders them with an
 * AbstractLocationReceivedMessageHandler subclass that shows the sender. The display name is
 * resolved through GroupService from the message's owner value and sender id. The avatar is
 * requested through IconLoader by sender id.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class GroupChatLocationReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractLocationReceivedMessageHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(ImMessage message, int position,
                                        ChatMessageAdapter adapter) {
                // Obtained from the application context on each call. The owner value goes first
                // and the sender id second.
                GroupService mGroupService = GroupService.newGroupService(adapter.getActivity().getApplicationContext());
                return mGroupService.getGroupMemberShowName(message.getMsgOwn(), message.getMsgSenderId());
            }

            @Override
            public void getSenderIcon(ImMessage message, int position,
                                      ChatMessageAdapter adapter, ImageView imgHeaderIcon) {
                // Uses the inherited activity field. The view passed in is the one that receives
                // the icon.
                IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imgHeaderIcon);
            }

        };
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        // Direction is checked before either type, so sent messages never reach the type test.
        if (!message.isMsgReceive()) {
            return false;
        }

        // Both values must hold. A received message with type 1 and business type 30 is not taken
        // here, and neither is one with business type 1 and another message type.
        if (message.getMsgType() == 1
                && message.getMsgBusinessType() == 1) {
            return true;
        } else {
            return false;
        }
    }

}
