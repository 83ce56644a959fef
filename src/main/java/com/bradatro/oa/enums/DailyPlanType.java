package com.bradatro.oa.enums;

/***
 * 日计划类型
 */
public class DailyPlanType {

    /**
     * 正常
     */
    public static final String Normal = "Normal";

    /**
     * 补录
     */
    public static final String Replenish = "Replenish";

}
