/*
 * Shows incoming file messages in a task chat, where each row names its sender and loads the
 * sender's icon. The sender name is worked out once and cached on the message. The acceptance test
 * is the same as the one-to-one file template's, so message fields alone don't tell the two apart.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.widget.ImageView;

import com.eltetec.chat.taskchat.TaskService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.ImUtils;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class TaskChatFileReceivedMessageViewTemplate implements MessageViewTemplate
{
    
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        return new AbstractFileReceivedMessageViewHandler(adapter)
        {
            @Override
            public boolean isShowSender()
            {
                return true;
            }
            
            // Returns the cached name when one is set. Otherwise it tries the name ImUtils
            // extracts from the adapter's message at index, storing and returning it when it is
            // non-empty. Failing that, it stores the task member display name that TaskService
            // gives for the sender id. If that is null too, nothing is cached and the lookup
            // repeats on the next call.
            @Override
            public String getSenderName(MessageProperties msg, int index, ChatMessageAdapter adapter)
            {
                if (msg.getSenderName() == null)
                {
                	// Reads the adapter's entry at index rather than msg, so index must be msg's
                	// position in the adapter.
                	String senderName = ImUtils.getAttrName(adapter.getMessage(index));
                    if (!TextUtils.isEmpty(senderName))
                    {
                        msg.setSenderName(senderName);
                        return senderName;
                    }
                    else
                    {
                        msg.setSenderName(TaskService.getInstance(activity).getTaskMemberShowName(msg.getMsgSenderId()));
                    }
                }
                return msg.getSenderName();
            }
            
            @Override
            public void getSenderIcon(MessageProperties msg, int index, ChatMessageAdapter adapter, ImageView senderIconView)
            {
            	// activity and application are inherited fields. The icon is requested by sender
            	// id and loaded into the given view.
            	application
                .getIconService()
                .getIconLoader()
                .requestIcon(msg.getMsgSenderId(),
                        senderIconView);
            }
        };
    }
    
    @Override
    public boolean accept(MessageProperties msg, int index, ChatMessageAdapter adapter)
    {
        // Same test as the one-to-one file template: incoming, business type 31, and a MIME type
        // that is null or is neither "image/…" nor "audio/exsyschat".
        boolean result = (31 == msg.getMsgBusinessType())
                && (MessageWay.Incoming == msg.getWay());
        
        if (result)
        {
            String mime = msg.getMimeType();
            if (mime != null)
            {
                result = !(mime.startsWith("image/") || mime.equals("audio/exsyschat"));
            }
        }
        return result;
    }
}
