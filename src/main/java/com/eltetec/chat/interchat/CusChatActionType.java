/*
 * Names the two kinds of custom chat action: open a view, or send a call.
 */
package com.eltetec.chat.interchat;

public enum CusChatActionType {
    View,
    Call,
}
