/*
 * Accepts every received message of business type 0 and renders it with an
 * AbstractTextReceivedMessageViewHandler subclass that shows the sender. When msgFrom is empty,
 * the name is a fixed string resource and the icon is the small app drawable. Otherwise the name
 * is read from attribute 201 of the message blob found by message id, and the avatar is requested
 * from IconLoader by sender id.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class GxServiceChatTextReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractTextReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(ImMessage message, int position,
                                        ChatMessageAdapter adapter) {
                // Left as "" when the blob lookup throws, so the row still gets a non-null name.
                String name = "";
                try
                {
                    //服务呼叫的消息
                    if(TextUtils.isEmpty(message.getMsgFrom())){
                        // TextUtils.isEmpty makes both null and "" take this branch.
                        name = activity.getResources().getString(R.string.gx_service_consulting);
                    }else{
                        // A missing blob or blob body throws here. The catch prints the trace and
                        // the empty default is returned.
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
                    // Applied synchronously from resources, with no loader request.
                    imgHeaderIcon.setImageResource(R.drawable.app_icon_small);
                }else{
                    // The branch is chosen by msgFrom, but the request uses msgSenderId.
                    IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imgHeaderIcon);
                }
            }


        };
    }

    @Override
    public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
        // Sent messages are rejected before the business type is read.
        if (!message.isMsgReceive()) {
            return false;
        }
        // The message type is not consulted, so any received business-type-0 message matches.
        if (message.getMsgBusinessType() == 0) {
            return true;
        } else {
            return false;
        }
    }

}
