/*
 * Two reply kinds for zone posts, with no attached data.
 */
package com.eltetec.chat.zone;

public enum GxZoneReplyType
{
    UP,COMMENT;
}
