/*
 * Renders received messages of business types 1, 4, 5 and 6 with the special received text
 * handler. The sender's display name comes from TaskService, given the sender id and the whole
 * message. The icon is requested from IconLoader by sender id.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class BpmSpecialChatReceivedMessageViewTemplate implements MessageViewTemplate {
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractBpmSpecialExtendReceivedTextMessageViewHandler(adapter) {
            @Override
            protected String getSenderName(ImMessage message, int position, ChatMessageAdapter adapter) {
                TaskService taskService = TaskService.newTaskService(adapter.getActivity().getApplicationContext());
                return taskService.getTaskMemberShowName(message.getMsgSenderId(), message);
            }

            @Override
            protected void getSenderIcon(ImMessage message, int position, ChatMessageAdapter adapter, ImageView senderIcon) {
                IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), senderIcon);
            }
        };
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        // A received type 4 message also passes the accept of
        // FileReceivedNotificationMessageViewTemplate, so both templates match it. Sent messages
        // of these four types return false here and are matched by
        // BpmSpecialChatMessageViewTemplate.
        if (message.isMsgReceive() && (message.getMsgBusinessType() == 1 || message.getMsgBusinessType() == 4 || message.getMsgBusinessType() == 5 || message.getMsgBusinessType() == 6))
            return true;

        return false;
    }
}
