/*
 * Renders received messages of business types 2, 3 and 10 with the received text handler, the
 * counterpart of BpmChatMessageViewTemplate for the same types. Unlike the roster-based templates,
 * it resolves the sender's display name through TaskService. That lookup is passed the whole
 * message along with the sender id. The icon is still requested from IconLoader by sender id
 * alone.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

/**
 * 任务、便签单聊时收到消息
 *
 */
public class BpmChatReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractBpmExtendReceivedTextMessageViewHandler(adapter) {
            @Override
            protected String getSenderName(ImMessage message, int position, ChatMessageAdapter adapter) {
                TaskService taskService = TaskService.newTaskService(adapter.getActivity().getApplicationContext());
                // The message itself is handed to the lookup along with the sender id, so the name
                // can depend on more than the id.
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

        // Direction is tested first; a sent message of these types returns false here and is
        // matched by BpmChatMessageViewTemplate instead.
        if (message.isMsgReceive() && (message.getMsgBusinessType() == 2 || message.getMsgBusinessType() == 3 || message.getMsgBusinessType() == 10))
            return true;

        return false;
    }

}
