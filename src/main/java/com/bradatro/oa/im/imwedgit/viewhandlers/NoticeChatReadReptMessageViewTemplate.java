/*
 * Maps every message of business type 2 to CenterMessageViewHandler regardless of direction or
 * message type, using the handler unchanged. All other business types return false.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

/**
 * 己读回执消息
 *
 */

public class NoticeChatReadReptMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new CenterMessageViewHandler(adapter);
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        if (message.getMsgBusinessType() == 2) {
            return true;
        } else {
            return false;
        }
    }

}
