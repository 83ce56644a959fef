/*
 * Matches received group messages whose message type is 1 and business type is 30, and returns a
 * link-message handler that shows the sender. The sender's name comes from GroupService using the
 * message's owner value and sender id. The avatar is requested from IconLoader by sender id.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class GroupChatLinkMessageViewTemplate implements MessageViewTemplate {


    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractLinkMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(ImMessage message, int position,
                                        ChatMessageAdapter adapter) {
                // Fetched from the application context each time a name is needed. The handler
                // keeps no service of its own.
                GroupService mGroupService = GroupService.newGroupService(adapter.getActivity().getApplicationContext());
                return mGroupService.getGroupMemberShowName(message.getMsgOwn(), message.getMsgSenderId());
            }

            @Override
            public void getSenderIcon(ImMessage message, int position,
                                      ChatMessageAdapter adapter, ImageView imgHeaderIcon) {
                // activity is inherited from the handler base. The icon is keyed on the sender id.
                IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imgHeaderIcon);
            }


        };
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        // The guards run in order and any failure returns false. A sent message is rejected before
        // its types are read. A received message of type 1 with business type 31 still falls
        // through to false.
        if (!message.isMsgReceive()) {
            return false;
        }
        if (message.getMsgType() != 1) {
            return false;
        }
        if (message.getMsgBusinessType() == 30) {
            return true;
        }
        return false;
    }

}
