/*
 * Command ids for account and company events, numbered from 1000 up to 1008, with no constant for
 * 1007.
 */
package com.syrenia.im.protocol.v2.packets.ext.v3;

public interface AccountCmdIds {

    int CMD_USER_ACTIVATED = 1000;
    int CMD_COMPANY_INVITE = 1001;
    int CMD_USER_ACCEPT_COMPANY_INVITE = 1002;
    int CMD_USER_LEAVE_COMPANY = 1003;
    int CMD_USER_PHOTO_CHANGED = 1004;
    int CMD_EXPIRE_ACCOUNT = 1005;
    int CMD_ACCOUNT_EXPIRE_DATE_CHANGED = 1006;
    int CMD_GET_USER_ENT_INFO = 1008;
}
