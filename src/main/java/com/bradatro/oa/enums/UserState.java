/*
 * The two user states, with no display labels attached.
 */
package com.bradatro.oa.enums;

/**
 * 用户状态
 */
public enum  UserState {
    NORMAL,
    NONE

}
