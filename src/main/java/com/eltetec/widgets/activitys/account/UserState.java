/*
 * Two user states, NORMAL and NONE, with no data or behaviour.
 */
package com.eltetec.widgets.activitys.account;

/**
 * 用户状态
 */
public enum UserState {
    NORMAL,//正常
    NONE
}
