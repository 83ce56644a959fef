/*
 * Approval task kinds, each tagged with its display label through EnumEntity.
 */
package com.bradatro.oa.enums;

import java.io.Serializable;

/***
 * 审批任务类型
 */
public enum ApprovalTaskType implements Serializable{

    @EnumEntity("审批")
    Approval,
    @EnumEntity("处理")
    Handle,
    @EnumEntity("修改")
    Modify
}
