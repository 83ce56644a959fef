/*
 * Sends messages of business type 10 or 1 to FirstMessageViewHandler without checking direction or
 * message type, so sent and received messages of those types both match. Every other business type
 * returns false.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class NoticeChatFirstMessageViewTemplate implements MessageViewTemplate {


    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new FirstMessageViewHandler(adapter);
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        if (message.getMsgBusinessType() == 10
                || message.getMsgBusinessType() == 1) {
            return true;
        } else {
            return false;
        }
    }

}
