/*
 * Marks messages as read or unread by storing 1 or 0 in the integer attribute REED_MARK on the
 * message itself. getInstance builds a new service on each call instead of sharing one.
 */
package com.eltetec.chat.boxchat;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Message;

public class BoxService {

    private Context context = null;

    public static final String SYSTEM_USER_NUMBER = "10000";

    public BoxService(Context context) {
        this.context = context;
    }

    public static BoxService getInstance(Context context) {
        return new BoxService(context);
    }

    /**
     * 消息中已读/未读标记的属性键
     */
    public static final int REED_MARK = 110;

    public void unRead(Message message) {
        if (message != null) {
            message.setIntAttribute(REED_MARK, 0);
        }
    }

    public void read(Message message) {
        if (message != null) {
            message.setIntAttribute(REED_MARK, 1);
        }
    }

    /**
     * Any attribute value above zero counts as read, and a null message counts as unread.
     */
    public boolean isRead(Message message) {
        return message != null && message.getIntAttribute(REED_MARK) > 0;
    }

}
