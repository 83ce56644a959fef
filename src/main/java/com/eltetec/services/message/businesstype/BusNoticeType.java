/*
 * Integer codes for notice messages. The busi_type values 1 to 4 and 10 mark receipt,
 * confirmation, resend, close and new notice. Keys 10 to 15 and 200 to 202 name the notice
 * attributes.
 */
package com.eltetec.services.message.businesstype;

public interface BusNoticeType {
	/**
	 * 公告定义是已读回执
	 */
	public final static int BUSI_TYPE_RECEIVED = 1;
	
	/**
	 * 公告回复的是已确认
	 */
	public final static int BUSI_TYPE_READ = 2;
	
	/**
	 * 公告重发
	 */
	public final static int BUSI_TYPE_RESEND_NOTICE = 3;

	/**
	 * 公告关闭
	 */
	public final static int BUSI_TYPE_CLOSE_NOTICE = 4;
	
	/**
	 * This value, 10, equals ATTR_NOTICE_SUBJECT. The two belong to different code spaces: one is
	 * a busi_type value and the other is an attribute key.
	 */
	public final static int BUSI_TYPE_NEW_NOTICE = 10 ;
	
	/**
	 * 公告内容主题
	 */
    final static int ATTR_NOTICE_SUBJECT  = 10;	
    
    /**
     * 发送人
     */
     final static int ATTR_CREATOR = 11;
    /*
                        发送时间
    */
    final static int ATTR_SENDER_TIME = 12;
    /**
    表示未读回执的时间
    */
    final static int ATTR_CONFIRMED = 13;
    /**
                        标记是否关闭
    */
    final static int ATTR_CLOSED = 14;
    /*
        组名称描述
    */
    final static int ATTR_GROUPNAME = 15;
    /*
     	公告json只包含云平台member-account相关信息
    */
    final static int ATTR_INFO  = 200;
    /*
                        成员已经回收到公告的总个数
    */
    final static int ATTR_USED_RECEIVED = 201;	

    /*
   				公告表示确认的总个数
	*/
    final static int ATTR_USED_CONFIRMED = 202;

    
    	
	
}
