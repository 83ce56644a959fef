/*
 * Decides whether a row is a received image in the service chat and builds its handler. accept
 * requires business type 31 on a received message, then requires the pending transfer found by
 * message id to have a MIME type starting with "image/". The
 * AbstractImageReceivedMessageViewHandler subclass shows the sender, choosing name and avatar by
 * whether msgFrom is empty. Empty gives a fixed string resource and the small app icon. Otherwise
 * the name is read from attribute 201 of the message blob and the avatar is requested by sender
 * id.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class GxServiceChatImageReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractImageReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(ImMessage message, int position,
                                        ChatMessageAdapter adapter) {
                // Returned unchanged when the lookup below throws, so a failure shows as an empty
                // name.
                String name = "";
                try
                {
                    //服务呼叫的消息
                    if(TextUtils.isEmpty(message.getMsgFrom())){
                        // Chosen when msgFrom is null or "", as TextUtils.isEmpty treats both as
                        // empty.
                        name = activity.getResources().getString(R.string.gx_service_consulting);
                    }else{
                        // Any null along the blob chain throws, is caught below, and leaves name
                        // as "".
                        name = MessageBlob.getMessageBlob(adapter.getActivity(), message.getMsgId()).getMsgBlob().getStringAttribute(201);
                    }
                }
                catch (Exception e){e.printStackTrace();}
                return name;
            }

            @Override
            public void getSenderIcon(ImMessage message, int position,
                                      ChatMessageAdapter adapter, ImageView imgHeaderIcon) {
                //服务呼叫的消息
                if(TextUtils.isEmpty(message.getMsgFrom())){
                    // A fixed drawable is applied at once for rows with no msgFrom.
                    imgHeaderIcon.setImageResource(R.drawable.app_icon_small);
                }else{
                    // Keyed on msgSenderId even though msgFrom picked the branch.
                    IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imgHeaderIcon);
                }
            }


        };
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        // 收到的实时图片消息
        if (message.getMsgBusinessType() == 31
                && message.isMsgReceive()) {
            // Runs only after direction and business type pass, so other rows skip the service
            // query.
            PendTransferFile mFileTransfer = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext()).getPendTransferFile(message.getMsgId());
            // The null checks precede startsWith so a missing record or MIME type gives false.
            // "image/gif" matches, while "audio/exsyschat" or null does not.
            if (mFileTransfer != null && mFileTransfer.getMimeType() != null && mFileTransfer.getMimeType().startsWith("image/")) {
                return true;
            }
        }
        // Every rejected case returns here.
        return false;
    }

}
