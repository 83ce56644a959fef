package com.eltetec.services.message.businesstype;

/**
 * 圈子消息 
 *
 */
public interface BusZoneType {
	/**
	 * 1, 新来消息提醒
	 */
	public final static int ZONE_INCOMING_NEW = 1;
	/**
	 * 2,朋友评论和赞消息提示
	 */
	public final static int ZONE_COMMENT_AND_UP = 2;
	
	/**
	 * 圈子发送人的IMNUMBER
	 */
	public final static int ATTR_SENDER_IMNUMBER = 1;
	/**
	 * 圈子发送人的NICKNAME
	 */
	public final static int ATTR_SENDER_NICKNAME = 2;
	/**
	 * 圈子发送类型
	 */
	public final static int ATTR_ZONE_TYPE = 3;
	/**
	 * 分享圈子的组ID
	 */
	public final static int ATTR_group_id = 4;
	/**
	 * 分享圈子的组NAME
	 */
	public final static int ATTR_group_name = 5;
	/**
	 * 分享圈子的内容
	 */
	public final static int ATTR_ZONE_CONTENT = 8;
	/**
	 * 分享圈子的 -文件ID
	 */
	public final static int ATTR_ZONE_FILE_ID = 9;
	
	/**
	 * 被评论人的IMNUMBER
	 */
	public final static int ATTR_COMMENT_IMNUMBER = 1;
	/**
	 * 被评论人的NICKNAME
	 */
	public final static int ATTR_COMMENT_NICKNAME = 2;
	/**
	 * 朋友圈评论类型
	 * 2：赞  3：评论
	 */
	public final static int ATTR_COMMENT_TYPE = 3;
	/**
	 * 朋友圈评论内容
	 */
	public final static int ATTR_COMMENT_CONTENT = 4;
	/**
	 * 评论自己的IMNUMBER
	 */
	public final static int ATTR_COMMENT_ID = 5;
	/**
	 * 评论自己的NICKNAME
	 */
	public final static int ATTR_COMMENT_NAME = 6;
	/**
	 * 朋友圈评论时间
	 */
	public final static int ATTR_COMMENT_TIME = 7;
	
}
