/*
 * Renders received task-chat voice messages as incoming voice rows showing the sender's name and
 * avatar. A message qualifies only when it is received, has business type 31, and has a pending
 * transfer file record with the audio/exsyschat MIME type. The handler then resolves the sender
 * name through TaskService and the avatar through IconLoader.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class TaskChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate
{

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter mainAdapter)
    {
        return new AbstractVoiceReceivedMessageViewHandler(mainAdapter)
        {
            @Override
            public boolean isShowSender()
            {
                return true;
            }

            @Override
            public String getSenderName(ImMessage msg, int position, ChatMessageAdapter mainAdapter)
            {
                return TaskService.newTaskService(mainAdapter.getActivity().getApplicationContext()).getTaskMemberShowName(msg.getMsgSenderId(),msg);
            }

            @Override
            public void getSenderIcon(ImMessage msg, int position, ChatMessageAdapter mainAdapter, ImageView IMG)
            {
                IconLoader.getInstace(activity).RequestIcon(activity,msg.getMsgSenderId(),IMG);
            }


        };
    }

    @Override
    public boolean accept(ImMessage msg, int position, ChatMessageAdapter mainAdapter)
    {
        // The cheap field checks run first, so the transfer-file lookup happens only for candidate
        // messages.
        if(msg.getMsgBusinessType()==31&&msg.isMsgReceive())
        {
            PendTransferFile file=FileTransferService.newFileTransferService(mainAdapter.getActivity().getApplicationContext()).getPendTransferFile(msg.getMsgId());
            // A message with no pending transfer file record, or with one of another MIME type, is
            // left for other templates.
            if(file!=null&&"audio/exsyschat".equals(file.getMimeType()))
            {
                return true;
            }
        }
        return false;
    }
}
