/*
 * Integer codes for group messages. The busi_type values 1, 29 and 30 select location,
 * public-account notice and share, and keys 11 to 13 and 255 to 258 name their extension
 * attributes.
 */
package com.eltetec.services.message.businesstype;

/**
 * 
 * @ClassName: BusGroupType
 * @Description: 群组定位或分享
 *
 *
 */
public interface BusGroupType {
	/**
	 * 1. 群组定位.利用msg_group_loc表
	 */
	public final static int BUS_GROUP_LOCATION = 1;
	/**
	 * 11，群组定位.经度
	 */
	public final static int ATTR_LON = 11;
	/**
	 * 12, 群组定位.维度
	 */
	public final static int ATTR_ADDR = 12;
	/**
	 * 13. 群组定位.坐标
	 */
	public final static int ATTR_LAT = 13;
	
	
	/**
	 * 29，公众号消息
	 */
	public final static int BUS_GROUP_NOTIFICATION = 29;
	
	
	/** 
	 * 30 ，群组分享，即：busi_type=30
	 */
	public final static int BUS_GROUP_SHARE = 30;
	
	/** extInfo1,群组：分享图文类型 */
	public final static int ATTR_SHARE_SUBJECT = 255;
	/** extInfo2,群组： 群组：分享的第一张图片快照,base64编码 */
	public final static int ATTR_SHARE_COUTENT = 256;
	/** extInfo3,群组：分享的图片数组,json格式["2178450","6545329"] */
	public final static int ATTR_SHARE_IMG_SNAPSHOT = 257;
	/**
	 * BusDefaultType uses the same numbers 255 to 258 as file keys, so what a key means depends on
	 * the message type it comes with.
	 */
	public final static int ATTR_SHARE_HTTPURL = 258;//http新键
}
