package com.bradatro.oa.enums;

/**
 * 日志类型
 */
public enum BusinessDailyPaperType {
    /**
     * 沟通
     */
    C,
    /**
     * 跟进
     */
    F
}
