/*
 * Notification type codes 100 to 108 for company membership, company and group info, web apps and
 * user functions, each explained in Chinese in its own comment.
 */
package com.syrenia.im.protocol.v2.packets.ext.v3;

/**
 * Each constant's comment ends with its own value, so changing a value also means changing that
 * comment.
 */
public interface ExtendedNotificationTypes {
    /**
     * 用户加入到企业 100
     */
    int NOTIFICATION_TYPE_JOIN_COMPANY = 100;
    /**
     * 用户离开企业 101
     */
    int NOTIFICATION_TYPE_LEAVE_COMPANY = 101;
    /**
     * 有关更新企业用户 102
     */
    int NOTIFICATION_TYPE_UPDATE_COMPANY_USER = 102;
    /**
     * 从IM更新企业群组扩展信息 103
     */
    int NOTIFICATION_TYPE_UPDATE_GROUP_EXT_INFO = 103;
    /**
     * 更新公司信息(标题，工作地点，公司名称等)。 104
     */
    int NOTIFICATION_TYPE_UPDATE_COMPANY_INFO = 104;
    /**
     * 更新企业应用包/应用ENT_APP_ID 105
     */
    int NOTIFICATION_TYPE_UPDATE_WEB_APP = 105;
    /**
     * 删除企业应用包/应用 106
     */
    int NOTIFICATION_TYPE_REMOVE_WEB_APP = 106;
    /**
     * 更新组内企业账户信息{groupId,enterpriseInfo} 107
     */
    int NOTIFICATION_TYPE_UPDATE_INTER_ENT_ACCOUNT = 107;
    /**
     * 更新用户管理接口功能UI消息。 108
     */
    int NOTIFICATION_TYPE_UPDATE_USER_INTER_ENT_FUNCTION = 108;
}
