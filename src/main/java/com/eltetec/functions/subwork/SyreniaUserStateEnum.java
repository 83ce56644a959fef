/*
 * Three user states, the type of SyreniaUser.state.
 */
package com.eltetec.functions.subwork;

/**
 * OA用户状态枚举类
 */
public enum SyreniaUserStateEnum {
    NORMAL,
    WAITING,
    STOPPED                // 停止
}
