/*
 * Kinds of recent chat that RecentChatService can assign to a row.
 */
package com.bradatro.oa.im.recentchat;

public enum RecentChatType {
    BoxChat,
    SingleChat,
    GroupChat,//群
    TaskChat,//群发任务
    NoticeChat,//通知
    BpmChat,
    SystemChat,
    GxServiceCenter,//客服中心
}
