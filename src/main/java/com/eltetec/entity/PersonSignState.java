/*
 * Sign-in and sign-out outcomes, from UNKNOWN through on-time, early, late and early leave to
 * AFTER, each with a display label given by @StringValue.
 */
package com.eltetec.entity;

import com.eltetec.utils.StringValue;

public enum PersonSignState {
    /**
     * 未知签到状态
     */
    @StringValue("未知")
    UNKNOWN,
    /**
     * 按时签到&签退
     */
    @StringValue("正常")
    NORMAL,
    /**
     * 提前签到
     */
    @StringValue("提前打卡")
    BEFORE,
    /**
     * 迟到签到
     */
    @StringValue("迟到")
    LATE,
    /**
     * 提前签退
     */
    @StringValue("早退")
    EARLY_LEAVE,
    @StringValue("推迟打卡")
    AFTER;
}
