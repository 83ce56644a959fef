/*
 * Integer codes for task messages. The busi_type values 1 to 4, 9, 10 and 30 cover button
 * requests, location, receipt, first-message placement and sharing, alongside attribute keys 10 to
 * 13 and 255 to 258.
 */
package com.eltetec.services.message.businesstype;

public interface BusTaskType {
	/** 任务的按钮请求 */
	final static int BUS_TASK_ASK_INVITE = 1;
	
	/** 任务的按钮请求,想查看关闭原因*/
	final static int BUS_TASK_ASK_QUERACLOSE = 2;

	/** 任务的按钮请求,请求关闭*/
	final static int BUS_TASK_ASK_CLOSE = 3;

	/** 4. 任务定位 */
	public final static int BUS_TASK_LOCATION = 4;

	/** 9. 请求回执 */
	public final static int BUS_TASK_SEND_REPT = 9;

	/** 10. 任务标题 */
	public final static int ATTR_TASK_SUBJECT = 10;
	
	/**
	 * 10. 请求插在会话开头，不做为会话的最后一条消息。
	 */
	public final static int BUS_TASK_ASK_FIRSTMSG = 10;

	/**
	 * 11，任务定位.经度
	 */
	public final static int ATTR_LON = 11;
	/**
	 * 12, 任务定位.维度
	 */
	public final static int ATTR_ADDR = 12;
	/**
	 * 13. 任务定位.坐标
	 */
	public final static int ATTR_LAT = 13;

	/**
	 * 30 ，任务分享，即：busi_type=30
	 */
	public final static int BUS_TASK_SHARE = 30;
	/** extInfo1 */
	public final static int ATTR_SHARE_SUBJECT = 255;
	/** extInfo2 */
	public final static int ATTR_SHARE_COUTENT = 256;
	/** extInfo3 */
	public final static int ATTR_SHARE_IMG_SNAPSHOT = 257;
	/**
	 * ATTR_TASK_SUBJECT and BUS_TASK_ASK_FIRSTMSG both equal 10. Whether 10 means the subject key
	 * or the first-message type depends on whether it is read as an attribute key or as a
	 * busi_type.
	 */
	public final static int ATTR_SHARE_HTTPURL = 258;
}
