/*
 * Serializable record of a position at a time, with integer coordinates, a name, an ImMarker, an
 * IM number and a session id.
 */
package com.eltetec.services.location;

import com.eltetec.services.location.locationcluster.ImMarker;

import java.io.Serializable;
import java.util.Date;

public class RecentLocation implements Serializable {
    public int latitude;//纬度
    public int longitude;//经度
    public Date recentTime;//时间
    public String imName;//名称
    public ImMarker imMarker;
    public String imNumber;
    public String sessionId;
}
