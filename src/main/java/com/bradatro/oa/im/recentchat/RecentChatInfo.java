/*
 * Plain holder for one recent-chat row, filled by RecentChatService and read by the adapter and
 * view handles. It bundles the stored RecentChat record, the ImMessage and protocol Message looked
 * up by that record's msgId, and the RecentChatType chosen for it. Nothing here checks that the
 * parts agree.
 */
package com.bradatro.oa.im.recentchat;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.RecentChat;
import com.syrenia.im.protocol.packet.Message;

public class RecentChatInfo {

    private RecentChat recentChat;

    private ImMessage imMessage;

    private Message message;

    /**
     * Stays null unless RecentChatService finds a matching case.
     */
    private RecentChatType recentChatType;

    public RecentChatType getRecentChatType() {
        return recentChatType;
    }

    public void setRecentChatType(RecentChatType recentChatType) {
        this.recentChatType = recentChatType;
    }

    public RecentChat getRecentChat() {
        return recentChat;
    }

    public void setRecentChat(RecentChat recentChat) {
        this.recentChat = recentChat;
    }

    public ImMessage getImMessage() {
        return imMessage;
    }

    public void setImMessage(ImMessage imMessage) {
        this.imMessage = imMessage;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
