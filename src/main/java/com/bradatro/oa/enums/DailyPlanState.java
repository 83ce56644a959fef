package com.bradatro.oa.enums;

/***
 * 日计划状态
 */
public class DailyPlanState {

    /**
     * 已计划
     */
    public static final String PLANNED = "Planned";

    /**
     * 进行中
     */
    public static final String INPROGRESS = "InProgress";

    /**
     * 已完成
     */
    public static final String FINISHED = "Finished";

    /**
     * 已确认
     */
    public static final String FINISHCONFIRMED = "FinishConfirmed";
}
