/*
 * Renders received plain task-chat messages, business type 0, as incoming text rows that show who
 * sent them. The handler built here turns on the sender line and resolves both the display name
 * and the avatar from the message's sender id.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class TaskChatTextReceivedMessageViewTemplate implements MessageViewTemplate
{

    @Override
    public   MessageViewHandler newMessageViewHandler(ChatMessageAdapter mainAdapter)
    {
        return new AbstractTextReceivedMessageViewHandler(mainAdapter)
        {


            @Override
            public boolean isShowSender()
            {
                return true;
            }

            @Override
            public String getSenderName(ImMessage msg, int position, ChatMessageAdapter mainAdapter)
            {
                // The name comes from TaskService's task member lookup, which is given both the
                // sender id and the message itself.
                return TaskService.newTaskService(mainAdapter.getActivity().getApplicationContext()).getTaskMemberShowName(msg.getMsgSenderId(),msg);
            }

            @Override
            public void getSenderIcon(ImMessage msg, int position, ChatMessageAdapter mainAdapter, ImageView IMG)
            {
                // activity is inherited from the base handler; the icon loader fetches the
                // sender's avatar into IMG, keyed by sender id.
                IconLoader.getInstace(activity).RequestIcon(activity, msg.getMsgSenderId(), IMG);
            }
        };
    }

    @Override
    public boolean accept(ImMessage msg, int position, ChatMessageAdapter mainAdapter)
    {
        return msg.isMsgReceive()&&msg.getMsgBusinessType()==0;
    }
}
