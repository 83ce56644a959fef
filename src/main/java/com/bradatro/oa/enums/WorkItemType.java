package com.bradatro.oa.enums;

/***
 * 工作项类型
 */
public class WorkItemType {

    /**
     * 已计划
     */
    public static final String PLANNED = "Planned";

    /**
     * 非计划
     */
    public static final String UNPLANNED = "Unplanned";

}
