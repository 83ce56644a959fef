/*
 * Reacts to incoming business type 3 messages from notice components by showing the notice view
 * for the sending notice. Nothing is saved, and every handle method returns false. Unlike its
 * siblings, it extends AbstractNotictMessageHandler, which takes a Context at construction.
 */
package com.eltetec.services.message.impl.messagehandler.notice;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;

public class NoticeReptReceiveChatMessageHandler extends AbstractNotictMessageHandler {

    public NoticeReptReceiveChatMessageHandler(Context context) {
        // The context is handed to the superclass, whose showNoticeView is used by
        // handleIncomingMessage.
        super(context);
    }

    @Override
    public boolean acceptIncomingMessage(Context context, Message message) {
        if (null != message) {
            // Only the incoming direction is accepted, and only for type 1 messages from "notice."
            // components with business type 3.
            if (message.getMessageType() == 1 && message.getFrom().getComponentId().startsWith("notice.")) {
                if (3 == message.getBusinessType()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean acceptSynchronizeMessage(Context context, Message msg) {
        return false;
    }

    @Override
    public boolean acceptOutgoingMessage(Context context, Message message) {
        return false;
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message message) {
        //判断是否是已读通知  已读后不在弹出提示
        if (null == message.getByteAttribute(202)) {
            // The view is opened with the notice sender's peer id.
            showNoticeView(message.getFrom().getId());
        }
        // Returns false even after showing the view, because this handler stores nothing.
        return false;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        return false;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message message) {
        return false;
    }

    @Override
    public PeerId getIncomingMessageOwnerByMessage(Message message) {
        return message.getFrom();
    }

    @Override
    public PeerId getOutgoingMessageOwnerByMessage(Message message) {
        return message.getTo();
    }

}
