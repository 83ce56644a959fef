/*
 * Claims received messages of business type 31 whose pending transfer is neither an "image/" type
 * nor exactly "audio/exsyschat", and renders them with an AbstractFileReceivedMessageViewHandler
 * subclass. Within received business-type-31 messages that have a transfer record, these tests are
 * the complement of GxServiceChatImageReceivedMessageViewTemplate's and
 * GxServiceChatVoiceReceivedMessageViewTemplate's, so such a message satisfies exactly one of the
 * three. Sender display depends on msgFrom. When it is empty, the name is a fixed string resource
 * and the icon is the small app drawable. Otherwise the name is read from the message blob and the
 * avatar is requested by sender id.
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

/**
 * 收到的文件消息
 *
 */

public class GxChatFileReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractFileReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(ImMessage message, int position,
                                        ChatMessageAdapter adapter) {
                // Stays the empty string if the lookup below throws, so the caller gets "" rather
                // than an exception.
                String name = "";
                try
                {
                    //服务呼叫的消息
                    if(TextUtils.isEmpty(message.getMsgFrom())){
                        // TextUtils.isEmpty treats both null and "" as empty, so either one
                        // selects this resource string.
                        name = activity.getResources().getString(R.string.gx_service_consulting);
                    }else{
                        // The blob is found by message id and attribute 201 is read as a string. A
                        // null blob or blob body throws inside this chain, and the catch leaves
                        // name as "".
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
                    // Set directly from a resource, with no asynchronous request.
                    imgHeaderIcon.setImageResource(R.drawable.app_icon_small);
                }else{
                    // The branch tests msgFrom, but the icon is keyed on msgSenderId.
                    IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imgHeaderIcon);
                }
            }


        };
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        // 收到的实时文件消息
        if (message.getMsgBusinessType() == 31
                && message.isMsgReceive()) {
            // Reached only for received business-type-31 messages, because of the short-circuit
            // above.
            PendTransferFile mFileTransfer = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext()).getPendTransferFile(message.getMsgId());
            if(mFileTransfer != null){

                // A null MIME type fails both checks and so falls to true, meaning a transfer
                // without a MIME type is shown as a file. For example, "image/jpeg" and
                // "audio/exsyschat" give false, while "application/pdf" gives true.
                if((mFileTransfer.getMimeType() != null && mFileTransfer.getMimeType().startsWith("image/"))//是否是图片
                        || (mFileTransfer.getMimeType() != null && mFileTransfer.getMimeType().equals("audio/exsyschat"))//是否是语音
                        ){
                    return false;
                }else{
                    return true;
                }
            }

        }
        // A sent message, another business type, or no transfer record all return false.
        return false;
    }

}
