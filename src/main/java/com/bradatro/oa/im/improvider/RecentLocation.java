package com.bradatro.oa.im.improvider;

import com.eltetec.services.location.locationcluster.ImMarker;

import java.io.Serializable;
import java.util.Date;

/**
 * 离线用户地址信息数据表
 */

public class RecentLocation implements Serializable{

	/**
	 * 会话ID
	 */
	public String sessionId;
	/**
	 * IM号
	 */
	public String imNumber;

	/**
	 * IM 用户名
	 */

	public String imName;
	/**
	 * 时间
	 */
	public Date recentTime;
	/**
	 * 经度
	 */
	public int longitude;
	/**
	 * 	纬度
	 */
	public int latitude;

	/**
	 * 聚合点
	 */
	public ImMarker imMarker;
	
	
}
