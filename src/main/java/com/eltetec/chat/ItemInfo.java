/*
 * Holds one chat action entry: its ChatTypeEnum, a drawable resource id, a text value and a string
 * id, with setters for all but the id.
 */
package com.eltetec.chat;

public class ItemInfo {
    private ChatTypeEnum chatType;
    private int drawableRes;
    private String value;
    private String id;

    /**
     * Constructors set only what they are given: this one leaves value and id null, and the
     * three-argument one leaves id null.
     */
    public ItemInfo(ChatTypeEnum type, int resId) {
        chatType = type;
        drawableRes = resId;
    }

    public ItemInfo(ChatTypeEnum type, int resId, String name) {
        chatType = type;
        drawableRes = resId;
        value = name;
    }

    public ItemInfo(String id, ChatTypeEnum type, int resId, String name) {
        this.id = id;
        chatType = type;
        drawableRes = resId;
        value = name;
    }

    /**
     * id has no setter, so only the four-argument constructor can give it a value.
     */
    public String getId() {
        return id;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public ChatTypeEnum getChatType() {
        return chatType;
    }

    public void setChatType(ChatTypeEnum chatType) {
        this.chatType = chatType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
