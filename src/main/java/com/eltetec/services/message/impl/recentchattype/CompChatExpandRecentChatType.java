/*
 * Maps inter-company chat messages, both received and sent, to recent-chat entries nested under
 * the entry of the inter-company group they belong to, and opens that chat when tapped. A message
 * qualifies only at top level (parentType null), as type 1, with the other party's component id
 * starting with "inter-comp-chat.". CompChatService must also know a matching InterGroup, or no
 * entry is made. The entry id pairs that component id with the party id, so all messages of one
 * conversation share a row. The private helpers fill the subject from attribute 200 or the stored
 * entry, and the content as a sender label plus body.
 */
package com.eltetec.services.message.impl.recentchattype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.compchat.CompChatService;
import com.eltetec.chat.compchat.InterCompChatActivity;
import com.eltetec.chat.interchat.InterGroup;
import com.eltetec.db.PersistException;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;

public class CompChatExpandRecentChatType implements RecentChatType {
    public static final String TYPE_ID = "COMP_CHAT_CONNECT_TOP_EXP";

    public RecentChat getRecentChatFromIncomingMessage(Context context,
                                                       Message message, String parentType) {
        if (parentType == null
                && 1 == message.getMessageType()
                && message.getFrom().getComponentId() != null
                && message.getFrom().getComponentId().startsWith("inter-comp-chat.")) {
            // Looks up the group by the sender's id and component id; an unknown group keeps the
            // message out of the recent list.
            CompChatService compChatService = CompChatService.getInstance(context);
            InterGroup interGroup = compChatService
                    .findInterGroup(message.getFrom().getId(), message.getFrom().getComponentId());
            if (interGroup == null) {
                return null;
            }
            RecentChatEntity recentEntity = new RecentChatEntity();
            recentEntity.setContent(getContent(context, message, message.getSender()));
            // The id is built before getSubject runs because getSubject uses it to load the stored
            // entry as a fallback.
            recentEntity.setId(new RecentChatId(TYPE_ID, message.getFrom().getComponentId(),
                    message.getFrom().getId()));
            recentEntity.setSubject(getSubject(context, message, recentEntity
                    .getId()));
            recentEntity.setPriority(99999);
            recentEntity.setLastMessageId(message.getId().toString());
            recentEntity.setTopRecentChat(false);
            // The parent type is derived from the group id through
            // CompChatService.toRecentParentId, which places the entry under its group entry.
            recentEntity.setParentType(CompChatService.toRecentParentId(interGroup
                    .getGroupId()));
            recentEntity.setUnreadMessageCount(1);
            return new RecentChat(recentEntity, this);
        }
        return null;
    }

    public RecentChat getRecentChatFromOutgoingMessage(Context context,
                                                       Message message, String parentType) {
        if (parentType == null
                && 1 == message.getMessageType()
                && message.getTo().getComponentId() != null
                && message.getTo().getComponentId()
                .startsWith("inter-comp-chat.")) {
            CompChatService compChatService = CompChatService.getInstance(context);

            // Here the group is looked up by the recipient's address, since the other party is the
            // receiver.
            InterGroup interGroup = compChatService
                    .findInterGroup(message.getTo().getId(), message.getTo().getComponentId());

            if (interGroup == null) {
                return null;
            }

            RecentChatEntity recentEntity = new RecentChatEntity();
            // For sent messages the label falls back to the from id when the message has no
            // sender.
            recentEntity.setContent(getContent(context, message, message.getFrom().getId()));
            recentEntity.setId(new RecentChatId(TYPE_ID, message.getTo().getComponentId(),
                    message.getTo().getId()));
            recentEntity.setSubject(getSubject(context, message, recentEntity
                    .getId()));
            recentEntity.setPriority(99999);
            recentEntity.setLastMessageId(message.getId().toString());
            recentEntity.setTopRecentChat(false);
            recentEntity.setParentType(CompChatService.toRecentParentId(interGroup
                    .getGroupId()));

            // No unread count is set for a sent message.
            return new RecentChat(recentEntity, this);
        }
        return null;
    }

    /**
     * The subject is taken from string attribute 200, then from the already stored entry with this
     * id, then falls back to an empty string, so the result is never null. A PersistException is
     * logged and falls through to the later steps.
     */
    private String getSubject(Context context, Message message, RecentChatId id) {
        String subject = message
                .getStringAttribute(200);
        if (TextUtils.isEmpty(subject)) {
            try {
                // Requires the passed context to be the EltetecApplication instance itself, since
                // it is cast directly; only PersistException is caught around this lookup.
                RecentChatEntity en = ((EltetecApplication) context)
                        .getEntityManager().get(RecentChatEntity.class, id);
                if (en != null) {
                    subject = en.getSubject();
                }
            } catch (PersistException e) {
                e.printStackTrace();
            }
        }

        if (subject == null) {
            subject = "";
        }

        return subject;
    }

    /**
     * Builds label:body. With no sender, the label is the contact show name of sendId; if the
     * sender equals this user's own IM number, the label is 我; otherwise it is the message's
     * sender name. For example, sender name X with body hi gives X:hi.
     */
    private String getContent(Context context, Message message, String sendId) {
        EltetecApplication app = (EltetecApplication) context
                .getApplicationContext();

        if (message.getSender() == null) {
            return app.getContactService().getContactShowName(sendId) + ":" + message.getMessageBody();
        } else {
            if (app.getContactService().getMyImNumber().equals(message.getSender())) {
                return "我:" + message.getMessageBody();
            }
            return message.getSenderName() + ":" + message.getMessageBody();
        }
    }

    public void startActivity(Activity parent, RecentChat recentChat) {
        Intent intent = new Intent(parent, InterCompChatActivity.class);
        // The chat id, taken from the party id of the message address, is handed to the chat
        // screen as "msgOwn".
        intent.putExtra("msgOwn", recentChat.getId().getChatId());
        parent.startActivity(intent);
    }

    /**
     * The inter-company icon is decoded anew on each call.
     */
    public Drawable getIcon(Context context, RecentChat recentChat) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.inter);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        return drawable;
    }

}
