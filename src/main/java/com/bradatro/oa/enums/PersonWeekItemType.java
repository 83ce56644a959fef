package com.bradatro.oa.enums;

/**
 * 周报周计划子项的类型
 */
public enum  PersonWeekItemType {

    /**
     * 周计划
     */
    Plan,

    /**
     * 周报
     */
    Report
}
