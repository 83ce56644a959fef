/*
 * Picks out messages the local user sent with business type 3 and shows them as sent text rows
 * carrying the chat_close icon. The adapter calls accept to choose this template, then calls
 * newMessageViewHandler to get a handler whose two hooks supply the icon and the body text.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.drawable.Drawable;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class TaskChatSentCloseMessageViewTemplate implements MessageViewTemplate
{

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter mainAdapter)
    {
        return new  AbstractExtendSentTextMessageViewHandler(mainAdapter)
        {
            @Override
            protected Drawable getMessageIcon(ImMessage msg, int position, ChatMessageAdapter mainAdapter)
            {
                return mainAdapter.getActivity().getResources().getDrawable(R.drawable.chat_close);
            }

            @Override
            protected String getMessageBody(ImMessage msg, int position, ChatMessageAdapter mainAdapter)
            {
                // Body text comes from the shared static helper, so its format matches the other
                // extended sent-text rows.
                return AbstractExtendSentTextMessageViewHandler.getBody(msg,position,mainAdapter);
            }
        };
    }

    @Override
    public boolean accept(ImMessage msg, int position, ChatMessageAdapter mainAdapter)
    {
        return !msg.isMsgReceive()&&msg.getMsgBusinessType()==3;
    }
}
