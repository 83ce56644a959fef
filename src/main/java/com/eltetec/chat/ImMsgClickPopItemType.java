/*
 * Kinds of clickable text, set by which pattern found the match.
 */
package com.eltetec.chat;

public enum ImMsgClickPopItemType {
    PHONE, WEBSIT, EMAIL,
}
