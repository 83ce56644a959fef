/*
 * Schedule entry states, with a helper that gives the display text for each state.
 */
package com.bradatro.oa.enums;

/**
 * 日程 状态
 */
public enum  PlanState {
    /**
     * 已取消
     */
    CANCELED,
    /**
     * 已完成
     */
    FINISHED,
    /**
     * 改期
     */
    RESCHEDULED,
    /**
     * 初始 未完成
     */
    NORMAL;

    /**
     * All four constants are handled, so only a null state misses the empty default, and a null
     * state throws from the switch.
     */
    public static String getPlanStateC(PlanState planState){
        String value = "";
        switch (planState){
            case NORMAL:
                value = "未完成";
                break;
            case CANCELED:
                value = "已取消";
                break;
            case FINISHED:
                value = "已完成";
                break;
            case RESCHEDULED:
                value = "已改期";
                break;
        }
        return value;
    }
}
