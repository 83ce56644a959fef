package com.bradatro.oa.enums;

/**
 * 移动地图 类型 enum
 */
public enum  MoveType {

    /**
     * 移动
     */
    MOVE,

    /**
     * 停止
     */
    STOP,

    /**
     * 未定义
     */
    UNDEFINED
}
