/*
 * One match found in a message body: the matched text and its kind.
 */
package com.eltetec.chat;

public class ImMsgClickPopItem {
    public String coutent;
    public ImMsgClickPopItemType type;

}
