/*
 * Single-method callback that receives a protocol Message to act on.
 */
package com.eltetec.chat;

import com.syrenia.im.protocol.packet.Message;

public interface MsgAttritBind {

    public void bind(Message msg);
}
