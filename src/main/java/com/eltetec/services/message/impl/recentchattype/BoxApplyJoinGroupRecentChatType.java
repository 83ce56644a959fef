/*
 * Turns a qualifying incoming message into a recent-chat entry under BOX_TOP, and opens
 * AgreeJoinGroupActivity with the message id when the entry is tapped. A message qualifies when it
 * is type 2, has an empty sender component id and sender id "10000", short attribute 100 equals 5,
 * and no recentChatId is given. The subject names the first contact decoded from byte-array
 * attribute 1 and the group name that the group service returns for string attribute 2. Outgoing
 * messages never produce an entry.
 */
package com.eltetec.services.message.impl.recentchattype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.ContactInfo;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.functions.newfriend.AgreeJoinGroupActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

public class BoxApplyJoinGroupRecentChatType implements RecentChatType {

    /**
     * Used as the type part of every RecentChatId this class creates.
     */
    public static final String TYPE_ID = "BOX_APPLY_JOIN_GROUP";

    @Override
    public RecentChat getRecentChatFromIncomingMessage(Context context, Message message, String recentChatId) {
        // Stays null unless every condition below holds, so a caller receives null for any other
        // message.
        RecentChat recentChat = null;
        if (recentChatId == null && 2 == message.getMessageType()
                && TextUtils.isEmpty(message.getFrom().getComponentId()) && "10000".equals(message.getFrom().getId())) {
            Integer action = message.getShortAttribute(100);
            if (action != null && 5 == action) {
                // Fallback subject, kept when decoding throws or yields no contact. On success the
                // subject becomes nickname, separator and group name: nickname "Ann" and group
                // "Sales" give "Ann-申请加入群-Sales".
                String subject = "申请入群";
                try {
                    ContactInfo[] contacts = ContactInfo.decodeContacts(new PacketBuffer(message.getByteArrayAttribute(1)));
                    if (contacts != null && contacts.length > 0) {
                        ContactInfo contact = contacts[0];
                        String nickname = contact.getNickName();
                        String groupId = message.getStringAttribute(2);
                        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
                        String name = application.getGroupService().getGroupName(groupId);
                        subject = nickname + "-申请加入群-" + name;
                    }
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
                RecentChatEntity entity = new RecentChatEntity();
                // The content is the message body. The priority is 99999, the entry is not pinned,
                // it counts as one unread message, and its parent type is BOX_TOP.
                entity.setContent(message.getMessageBody());
                entity.setSubject(subject);
                // Both id parts are the message id, so each qualifying message gets its own entry.
                // startActivity reads the same value back through getChatId.
                entity.setId(new RecentChatId(TYPE_ID, message.getId().toString(), message.getId().toString()));
                entity.setPriority(99999);
                entity.setLastMessageId(message.getId().toString());
                entity.setTopRecentChat(false);
                entity.setParentType("BOX_TOP");
                entity.setUnreadMessageCount(1);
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
        // Each link in the id chain is checked, so tapping an entry without a chat id does
        // nothing.
        if (recentChat != null && recentChat.getId() != null && recentChat.getId().getChatId() != null) {
            Intent intent = new Intent(activity, AgreeJoinGroupActivity.class);
            intent.putExtra("messageId", recentChat.getId().getChatId());
            activity.startActivity(intent);
        }
    }

    @Override
    public Drawable getIcon(Context context, RecentChat recentChat) {
        // A new bitmap is decoded from the notice drawable on every call.
        return new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.notice));
    }

}
