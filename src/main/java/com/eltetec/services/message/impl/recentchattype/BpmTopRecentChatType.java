/*
 * Groups BPM messages under one top-level recent-chat entry and opens the BPM message list when
 * tapped. Both directions match only when called with parentType BPM_TOP and message type 1.
 * Incoming messages need a sender component id starting with "bpm.", and outgoing ones need a
 * recipient component id with that prefix. Every match uses the same fixed id with empty parts, so
 * new messages update one entry, and its content shows the latest message.
 */
package com.eltetec.services.message.impl.recentchattype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.bpmchat.BpmRecentChatListActivity;
import com.eltetec.chat.bpmchat.BpmService;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.ImUtils;

import java.util.Date;

/**
 * BPM 消息聊天的分组特征<br>
 * 以层次结构来组织聊天信息的一级分组
 *
 * @see RecentChat#getParentType()
 *
 */
public class BpmTopRecentChatType implements RecentChatType {

    /**
     * 聊天类型
     */
    public static final String TYPE_ID = "BPM_TOP";

    public RecentChat getRecentChatFromIncomingMessage(Context context,
                                                       Message message, String parentType) {
        // The null check on the component id must precede startsWith, or a message without a
        // component id would throw here.
        if (parentType != null && parentType.equals(TYPE_ID)
                && 1 == message.getMessageType()
                && message.getFrom().getComponentId() != null
                && message.getFrom().getComponentId().startsWith("bpm.")
                ) {

            RecentChatEntity recentEntity = new RecentChatEntity();
            recentEntity.setSubject(context.getResources().getString(R.string.bpm_msg_title));
            // Content is the sender's BPM display name, a colon, then the body, with a null body
            // shown as empty; display name X with body Done gives X:Done, and with a null body
            // gives X:.
            recentEntity.setContent(new StringBuffer()
                    .append(BpmService.getInstance(context).getBpmShowName(
                            message.getSender())).append(":").append(
                            message.getMessageBody() == null ? "" : message
                                    .getMessageBody()).toString());
            recentEntity.setId(new RecentChatId(TYPE_ID, "", ""));
            recentEntity.setTopRecentChat(true);

            recentEntity.setParentType(null);
            recentEntity.setLastMessageId(message.getId().toString());
            recentEntity.setLastTime(new Date(message.getArrivedTime()));
            recentEntity.setPriority(99999);
            recentEntity.setUnreadMessageCount(1);

            return new RecentChat(recentEntity, this);
        }

        return null;
    }

    public RecentChat getRecentChatFromOutgoingMessage(Context context,
                                                       Message message, String parentType) {
        if (parentType != null && parentType.equals(TYPE_ID)
                && 1 == message.getMessageType()
                && message.getTo().getComponentId().startsWith("bpm.")) {

            RecentChatEntity recentEntity = new RecentChatEntity();
            recentEntity.setSubject(context.getResources().getString(R.string.bpm_msg_title));
            // The outgoing body passes through ImUtils.getOutogoingMsgBody before it is shown,
            // rather than being prefixed with a name.
            recentEntity.setContent(ImUtils.getOutogoingMsgBody(message
                    .getMessageBody()));
            // Same fixed id as the incoming branch, so sent and received BPM messages update one
            // shared entry.
            recentEntity.setId(new RecentChatId(TYPE_ID, "", ""));
            recentEntity.setTopRecentChat(true);

            recentEntity.setParentType(null);
            recentEntity.setLastMessageId(message.getId().toString());
            recentEntity.setLastTime(new Date(message.getArrivedTime()));
            recentEntity.setPriority(99999);
            // Unlike the incoming branch, no unread count is set for a sent message.
            return new RecentChat(recentEntity, this);
        }

        return null;
    }

    public void startActivity(Activity parent, RecentChat recentChat) {
        parent.startActivity(new Intent(parent, BpmRecentChatListActivity.class));
    }

    /**
     * The BPM icon is decoded again on every call.
     */
    public Drawable getIcon(Context context, RecentChat recentChat) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bpm);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        return drawable;
    }
}
