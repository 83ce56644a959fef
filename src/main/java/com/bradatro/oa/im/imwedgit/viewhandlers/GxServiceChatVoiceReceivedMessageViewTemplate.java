/*
 * Decides whether a row is a received voice message in the service chat and builds its handler.
 * accept requires business type 31 on a received message and a pending transfer whose MIME type is
 * exactly "audio/exsyschat". The AbstractVoiceReceivedMessageViewHandler subclass shows the
 * sender. An empty msgFrom yields a fixed string resource and the small app drawable. Otherwise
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

public class GxServiceChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractVoiceReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(ImMessage message, int position,
                                        ChatMessageAdapter adapter) {
                // Returned as "" if the lookup below throws.
                String name = "";
                try
                {
                    //服务呼叫的消息
                    if(TextUtils.isEmpty(message.getMsgFrom())){
                        // Taken when msgFrom is null or "".
                        name = activity.getResources().getString(R.string.gx_service_consulting);
                    }else{
                        // The blob is looked up by message id. A null blob or blob body throws, is
                        // caught, and leaves the empty default.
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
                    // A fixed drawable is set directly for rows without msgFrom.
                    imgHeaderIcon.setImageResource(R.drawable.app_icon_small);
                }else{
                    // The icon is keyed on the sender id, not on msgFrom.
                    IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imgHeaderIcon);
                }
            }


        };
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        // 收到的实时音频消息
        if (message.getMsgBusinessType() == 31
                && message.isMsgReceive()) {
            // Only received business-type-31 messages reach this lookup, thanks to the
            // short-circuit above.
            PendTransferFile mFileTransfer = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext()).getPendTransferFile(message.getMsgId());
            // equals on the literal turns a null MIME type into false. Only the exact string
            // matches, so "audio/amr" is rejected.
            if (mFileTransfer != null && "audio/exsyschat".equals(mFileTransfer.getMimeType())) {
                return true;
            }
        }
        // Sent messages, other business types and non-matching transfers end here.
        return false;
    }

}
