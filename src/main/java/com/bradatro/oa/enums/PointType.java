package com.bradatro.oa.enums;

/**
 * 坐标 类型 点
 */
public enum  PointType {
    /**
     * 普通点类型 白色就医
     */
    NORMAL,
    /**
     * 特殊类型点 橙色就医
     */
    SPECIAL,
    /**
     * 中心 普通类型点 绿色
     */
    CENTER,
    /**
     *中心 特殊类型点 紫色
     */
    SPECIALCE_CENTER
}
