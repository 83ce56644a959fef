/*
 * Work item state codes held as string constants, each the camel-case word for its state. The
 * finished-confirmed code here is FinishedConfirmed, while the daily plan code is FinishConfirmed,
 * so the two do not match when compared.
 */
package com.bradatro.oa.enums;

public class WorkItemState {

    /**
     * 已计划
     */
    public static final String PLANNED= "Planned";

    /**
     * 进行中
     */
    public static final String INPROGRESS= "InProgress";

    /**
     * 改期
     */
    public static final String RESCHEDULED= "Rescheduled";

    /**
     * 转交
     */
    public static final String REASSIGNED= "Reassigned";

    /**
     * 已完成
     */
    public static final String FINISHED= "Finished";

    /**
     * 自评分
     */
    public static final String SELFSCORED= "SelfScored";

    /**
     * 已作废
     */
    public static final String CANCELED= "Canceled";

    /**
     * 已完成确认
     */
    public static final String FINISHEDCONFIRMED= "FinishedConfirmed";
}
