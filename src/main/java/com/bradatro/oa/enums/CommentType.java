/*
 * Report kinds, with a helper that maps each kind to its display name.
 */
package com.bradatro.oa.enums;

/**
 * 信息类型
 */
public enum CommentType {
    /**
     * 日计划
     */
    DP,
    /**
     * 日报
     */
    DR,
    /**
     * 周报
     */
    WR;

    /**
     * 根据消息类型获取消息类型名称
     * @param commentType
     * @return
     */
    public static String getCommentTypeName(CommentType commentType) {
        // The switch covers all three constants, so a non-null argument never gets the empty
        // default, and a null argument throws.
        String str = "";
        switch (commentType) {
            case DP:str = "日计划";break;
            case DR:str = "日报";break;
            case WR:str = "周报";break;
        }
        return str;
    }
}
