/*
 * Picks the special sent-text handler for outgoing messages of business types 1, 4, 5 and 6.
 * BpmSpecialChatReceivedMessageViewTemplate tests the same four types for received messages.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

/**
 * 任务、便签单聊时的消息
 * 此处的特殊代表任务、便签、单聊特殊消息
 *
 */
public class BpmSpecialChatMessageViewTemplate implements MessageViewTemplate {    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        // No overrides are added, so display comes wholly from the abstract special handler.
        return new AbstractBpmSpecialExtendSentTextMessageViewHandler(adapter){

        };
    }

    @Override
    public boolean accept(ImMessage message,int position, ChatMessageAdapter adapter) {

        if(!message.isMsgReceive()&&(message.getMsgBusinessType()==1||message.getMsgBusinessType()==4||message.getMsgBusinessType()==5||message.getMsgBusinessType()==6))
            return true;

        return false;
    }

}
