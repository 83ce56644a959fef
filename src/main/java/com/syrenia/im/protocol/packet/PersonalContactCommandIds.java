/*
 * Named integer codes from 200 to 219 for contact, group and profile commands; this class defines
 * only the numeric values.
 */
package com.syrenia.im.protocol.packet;

public class PersonalContactCommandIds {
	//添加个人联系人
	public static final int ADD_CONTACT_CMD = 200;
	//接受添加个人联系人
	public static final int ACCEPT_CONTACT_CMD = 201;
   //添加群
   public static final int ADD_GROUP = 202;
   //添加群成员
   public static final int ADD_GROUP_MEMBER = 203;
   //移除群成员
   public static final int REMOVE_GROUP_MEMBER = 204;
   public static final int MATCH_CONTACT = 205;
   public static final int GET_CONTACT = 206;
   public static final int UPDATE_CONTACT_REMARK = 207;
   public static final int UPDATE_NICK_NAME = 208;
   
   public static final int REMOVE_CONTACT = 209;
   
   public static final int UPDATE_GROUP_MEMBER_REMARK = 210;
   public static final int UPDATE_GROUP_INFO = 211;
   
   public static final int REMOVE_GROUP = 212;
   public static final int UPDATE_CONTACT_PERSONAL_INFO = 213;

   // 注册ios消息通知声音
   public static final int REGISTER_IOS_NOTIFICATION_SOUND = 215;
   /**
    * Codes 215 to 218 come after 213; 214 is not assigned in this class.
    */
   public static final int OPEN_INFO = 216;
   public static final int OPEN_FRIEND_INFO = 217;
   public static final int GET_USER_SESSION_OBJECT = 218;

   //同时刷新联系人和群组
   public static final int REFRESH_CONTACT_AND_GROUPS_NEW = 219;
}
