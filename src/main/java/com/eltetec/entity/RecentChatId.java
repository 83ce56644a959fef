/*
 * Composite key of a recent-chat row, made of a type id, a chat component id and a chat id, each
 * mapped to its own column through the getter annotations. It is Serializable and offers a no-arg
 * constructor for an empty key filled by setters, alongside the all-fields one.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;

import java.io.Serializable;

public class RecentChatId implements Serializable {

    public static final String CHAT_ID = "CHAT_ID";

    public static final String CHAT_CMP_ID = "CHAT_CMP_ID";

    public static final String TYPE_ID = "TYPE_ID";

    private String typeId;

    private String chatComponentId;

    private String chatId;

    /**
     * Argument order is typeId, chatComponentId, chatId; all three are plain strings, so swapped
     * arguments still compile.
     */
    public RecentChatId(String typeId, String chatComponentId, String chatId) {
        this.typeId = typeId;
        this.chatComponentId = chatComponentId;
        this.chatId = chatId;
    }

    public RecentChatId() {
        super();
    }

    @Column(RecentChatId.TYPE_ID)
    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    @Column(RecentChatId.CHAT_CMP_ID)
    public String getChatComponentId() {
        return chatComponentId;
    }

    public void setChatComponentId(String chatComponentId) {
        this.chatComponentId = chatComponentId;
    }

    @Column(RecentChatId.CHAT_ID)
    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

}
