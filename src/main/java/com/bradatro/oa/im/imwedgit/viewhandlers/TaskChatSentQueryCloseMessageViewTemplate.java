/*
 * Picks out messages the local user sent with business type 2 and shows them as sent text rows
 * with the chat_querclose icon; it differs from the close-message template only in that type and
 * that icon. accept selects the template, and newMessageViewHandler builds the handler whose hooks
 * supply the icon and the body.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.drawable.Drawable;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class TaskChatSentQueryCloseMessageViewTemplate implements MessageViewTemplate
{

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter mainAdapter)
    {
        return new  AbstractExtendSentTextMessageViewHandler(mainAdapter)
        {
            @Override
            protected Drawable getMessageIcon(ImMessage msg, int position, ChatMessageAdapter mainAdapter)
            {
                return mainAdapter.getActivity().getResources().getDrawable(R.drawable.chat_querclose);
            }

            @Override
            protected String getMessageBody(ImMessage msg, int position, ChatMessageAdapter mainAdapter)
            {
                return AbstractExtendSentTextMessageViewHandler.getBody(msg,position,mainAdapter);
            }
        };
    }

    @Override
    public boolean accept(ImMessage msg, int position, ChatMessageAdapter mainAdapter)
    {
        // Received messages never match, even with type 2.
        return !msg.isMsgReceive()&&msg.getMsgBusinessType()==2;
    }
}
