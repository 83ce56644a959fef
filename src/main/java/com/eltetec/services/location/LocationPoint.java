/*
 * Serializable record pairing integer coordinates with a name, number, recent time and session id.
 */
package com.eltetec.services.location;

import java.io.Serializable;
import java.util.Date;

/***
 * 位置信息
 */
public class LocationPoint implements Serializable{
	public int latitude;	//纬度
	public int longitude;	//经度
	public String imName;	//名称
	public String imNumber;
	public Date recentTime;
	public String sessionId;

}
