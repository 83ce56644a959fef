/*
 * Integer codes for one-to-one chat. The busi_type values 1 to 4, 29 and 30 cover location request
 * and reply, file receipt, forwarding and sharing, and keys 11 to 13 and 255 to 258 name their
 * attributes.
 */
package com.eltetec.services.message.businesstype;

public interface BusSingleType {
	/**
	 * 183 falls outside both the busi_type values and the attribute keys declared here.
	 */
	final static int SPECIAL_MSG_TYPE = 183;
	
	/** 定位请求 */
    final static int BUS_CHAT_ASK_LOCATION = 1;
    
    /** 定位请求回复失败 */
    final static int BUS_CHAT_REQ_LOCATION_FAIL = 3;
    
    /** 定位请求回复成功 */
    final static int BUS_CHAT_SEND_LOCATION = 2;
    
    /** 文件接收状态 */
    final static int BUS_CHAT_FILE_RECEIVE = 4;
    
    /**
     * 11，单聊定位.经度
     */
    public final static int ATTR_LON = 11;
    /**
     * 12, 单聊定位.维度
     */
    public final static int ATTR_ADDR = 12;
    /**
     * 13. 单聊定位.坐标
     */
    public final static int ATTR_LAT = 13;
    /**
     * 29，单聊什么也不做，只是转发消息到另一个或多个用户端的使用
     */
    public final static int BUS_CHAT_FRIEND_ADD = 29;
    
    
    /**
     * 30 ，单聊分享，即：busi_type=30
     */
    public final static int BUS_CHAT_SHARE = 30;
    /** extInfo1 */
    public final static int ATTR_SHARE_SUBJECT = 255;
    /** extInfo2 */
    public final static int ATTR_SHARE_COUTENT = 256;
    /** extInfo3 */
    public final static int ATTR_SHARE_IMG_SNAPSHOT = 257;
    /**
     * The location keys 11 to 13 and share keys 255 to 258 match those in BusGroupType and
     * BusTaskType number for number.
     */
    public final static int ATTR_SHARE_HTTPURL = 258;

}
