/*
 * Holds one shared integer constant for a message identifier.
 */
package com.eltetec.utils;

public class MainMessageIds {

    public static final int RECENT_CHAT_MSG = 10000;
}
