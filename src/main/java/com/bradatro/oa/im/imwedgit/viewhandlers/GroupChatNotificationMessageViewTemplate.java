/*
 * Routes every message of business type 29 to CenterMessageViewHandler, whatever its direction or
 * message type, using that handler as is with no sender overrides.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

/**
 * 服务的显示通知消息界面
 *
 */

public class GroupChatNotificationMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new CenterMessageViewHandler(adapter);
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        if (message.getMsgBusinessType() == 29) {
            return true;
        } else {
            return false;
        }
    }

}
