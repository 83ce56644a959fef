/*
 * Declares a fixed set of constants for remote business operations, covering workflow processes,
 * CRM customers and sales staff, travel reimbursement records and the workbench task list, with no
 * fields or methods.
 */
package com.bradatro.platform.invoke;

/**
 * Each constant's name() is exactly its identifier, so renaming one changes that text, and
 * inserting or reordering constants changes ordinal() values.
 */
public enum InvokeUrl {
    /**
     * 获取当前用户的流程总览(发起)
     */
    getMyProcesses,
    /**
     * 获取当前用户的流程总览(待办)
     */
    getMyHandleProcesses,
    /**
     * 获取所有发起流程列表
     */
    getAvailableBpm,
    /**
     * 获取系统模块视图
     */
    getBpmViewDef,

    /**
     * 开始发起流程
     */
    startProcess,
    /**
     * 获取下一个流程意见处理环节的可选处理人
     */
    nextCandidateUsers,
    /**
     * 执行审批任务
     */
    doApprovalTask,
    /**
     * 执行经办任务
     */
    doHandleTask,
    /*
     * 流程退回
     */
    processReturn,
    /**
     * 执行修改任务
     */
    doModifyTask,
    /**
     * 获取当前流程任务实例
     */
    getCurrentProcessTask,
    /**
     * 获取最新流程的流转信息
     */
    getBpmParticipants,
    /**
     * 添加流程意见
     */
    bpmAddComment,
    /**
     * 取消流程
     */
    cancelProcess,
    /**
     * 动态字段
     */
    getDisplayView,
    /**
     * 查找下属销售人员
     */
    crmFindSubordinateSales,
    /**
     * 获取客户信息
     */
    crmGetCustomerInfo,
    /**
     * 获取下属销售人员的客户
     */
    crmFindSubordinateCustomersBySales,

    //出差报销移动查询记录列表
    getTravReimburseTraceSessions,
    //出差报销移动签收列表
    getTravReimburseMobiSigns,
    //工作台-任务列表
    getMyTaskWorks,
}
