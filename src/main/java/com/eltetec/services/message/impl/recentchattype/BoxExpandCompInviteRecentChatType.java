/*
 * Turns a qualifying incoming message into a BOX_TOP recent-chat entry and schedules
 * CompanyInviteSerivce's showCompanyInvite on the main thread. A message qualifies when it is type
 * 2, has an empty sender component id and sender id "10000", short attribute 100 equals 2, and no
 * recentChatId is given. The entry's subject is string attribute 3. Tapping the entry reloads the
 * message and starts CompanyInviteActivity with its id and attributes 1, 3 and 2. Outgoing
 * messages never produce an entry.
 */
package com.eltetec.services.message.impl.recentchattype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.boxchat.CompanyInviteActivity;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.functions.account.CompanyInviteSerivce;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

public class BoxExpandCompInviteRecentChatType implements RecentChatType {

    public static final String TYPE_ID = "BOX_EXP_INVITE";

    @Override
    public RecentChat getRecentChatFromIncomingMessage(final Context context, Message message, String recentChatId) {
        RecentChat recentChat = null;
        if (recentChatId == null && 2 == message.getMessageType() &&
                TextUtils.isEmpty(message.getFrom().getComponentId()) && "10000".equals(message.getFrom().getId())) {
            Integer action = message.getShortAttribute(100);
            if (action != null && 2 == action) {
                RecentChatEntity entity = new RecentChatEntity();
                entity.setContent(message.getMessageBody());
                entity.setSubject(message.getStringAttribute(3));
                // Both id parts are the message id, so each qualifying message gets its own entry.
                entity.setId(new RecentChatId(TYPE_ID, message.getId().toString(), message.getId().toString()));
                entity.setPriority(99999);
                entity.setLastMessageId(message.getId().toString());
                entity.setTopRecentChat(false);
                entity.setParentType("BOX_TOP");
                entity.setUnreadMessageCount(1);
                // shows the invite prompt on the main thread after a short delay
                Handler handler = new Handler(Looper.getMainLooper()) {

                    @Override
                    public void handleMessage(android.os.Message msg) {
                        // A new CompanyInviteSerivce is created when the delayed message fires. It
                        // uses the context passed into getRecentChatFromIncomingMessage.
                        CompanyInviteSerivce inviteSerivce = new CompanyInviteSerivce(context);
                        inviteSerivce.showCompanyInvite();
                    }
                };
                // The message code 1000 is not read by handleMessage; only the 3000 ms delay
                // matters. The prompt is queued as a side effect before the entry is returned.
                handler.sendEmptyMessageDelayed(1000, 3000L);
                recentChat = new RecentChat(entity, this);
            }
        }
        return recentChat;
    }

    @Override
    public RecentChat getRecentChatFromOutgoingMessage(Context context, Message message, String recentChatId) {

        return null;
    }

    @Override
    public void startActivity(Activity activity, RecentChat recentChat) {
        // Both a last message id and an entry id are required, and the message service must still
        // find the message.
        if (recentChat.getLastMessageId() != null && recentChat.getId() != null) {
            EltetecApplication application = (EltetecApplication) activity.getApplication();
            Message message = application.getMessageService().getMessage(recentChat.getLastMessageId());
            if (message != null) {
                Intent intent = new Intent(activity, CompanyInviteActivity.class);
                intent.putExtra("msgID", message.getId().toString());
                // Attribute 1 goes out as companyID, attribute 3 as companyName and attribute 2 as
                // companyComment. The same attribute 3 is the entry's subject.
                intent.putExtra("companyID", message.getStringAttribute(1));
                intent.putExtra("companyName", message.getStringAttribute(3));
                intent.putExtra("companyComment", message.getStringAttribute(2));
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public Drawable getIcon(Context context, RecentChat recentChat) {
        // A new bitmap is decoded from the notice drawable on every call, the same icon the
        // join-group type uses.
        return new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.notice));
    }

}
