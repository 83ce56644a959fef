package com.bradatro.oa.enums;

/**
 * IMon 长按点击后显示 类型
 */
public enum ImMsgClickPopItemType {

    /**
     * 点击 拨打电话
     */
    PHONE,
    /**
     * 点击 打开网址
     */
    WEBSIT,

    /**
     * 点击 发送邮件
     */
    EMAIL
}
