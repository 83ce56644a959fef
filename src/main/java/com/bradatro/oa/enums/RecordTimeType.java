package com.bradatro.oa.enums;

/**
 * 留言类型
 */
public enum  RecordTimeType {

    /**
     * 文字留言
     */
    TEXT,
    /**
     * 图片留言
     */
    IMAGE,
    /**
     * 音频类型
     */
    VOICE,

    /**
     * 文件类型
     */
    FILE
}
