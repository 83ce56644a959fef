/*
 * Approval process states, each carrying a display label through EnumEntity.
 */
package com.bradatro.oa.enums;

/**
 * 状态 (审批)
 */
public enum  BpmState {
    @EnumEntity("进行中")
    Running,
    @EnumEntity("已结束")
    Finished,
    @EnumEntity("已作废")
    Canceled

}
