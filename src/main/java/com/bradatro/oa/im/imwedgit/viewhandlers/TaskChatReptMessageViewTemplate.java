/*
 * Matches chat messages of business type 9, sent or received alike, and renders them with a
 * CenterMessageChatReptViewHandler bound to the list adapter.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class TaskChatReptMessageViewTemplate implements MessageViewTemplate
{

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter mainAdapter)
    {
        // Each call returns a fresh handler tied to this adapter.
        return new  CenterMessageChatReptViewHandler(mainAdapter);
    }

    @Override
    public boolean accept(ImMessage msg, int position, ChatMessageAdapter mainAdapter)
    {
        return msg.getMsgBusinessType()==9;
    }
}
