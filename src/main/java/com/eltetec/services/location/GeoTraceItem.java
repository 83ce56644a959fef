/*
 * One trace sample with its binary form: encode writes the time as epoch milliseconds, then
 * latitude, longitude and accuracy, and decode reads them back in the same order. The session id
 * is not part of the item's bytes; GeoTraceInfo sends it once per group and sets it after
 * decoding.
 */
package com.eltetec.services.location;

import com.syrenia.im.protocol.packet.PacketBuffer;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class GeoTraceItem implements Serializable
{
    private UUID traceSessionId;// 轨迹会话Id
    private Date traceTime;// 轨迹时间
    private int latitude;// 纬度
    private int longitude;// 经度
    private int accuracy;// 精度

    public UUID getTraceSessionId()
    {
        return traceSessionId;
    }

    public void setTraceSessionId(UUID traceSessionId)
    {
        this.traceSessionId = traceSessionId;
    }

    public Date getTraceTime()
    {
        return traceTime;
    }

    public void setTraceTime(Date traceTime)
    {
        this.traceTime = traceTime;
    }

    public int getLatitude()
    {
        return latitude;
    }

    public void setLatitude(int latitude)
    {
        this.latitude = latitude;
    }

    public int getLongitude()
    {
        return longitude;
    }

    public void setLongitude(int longitude)
    {
        this.longitude = longitude;
    }

    public int getAccuracy()
    {
        return accuracy;
    }

    public void setAccuracy(int accuracy)
    {
        this.accuracy = accuracy;
    }

    public void encode(PacketBuffer buffer)
    {
        // Needs a non-null trace time; the field order here must match decode exactly.
        buffer.writeLong(traceTime.getTime());
        buffer.writeInt(latitude);
        buffer.writeInt(longitude);
        buffer.writeInt(accuracy);
    }

    public void decode(PacketBuffer buffer)
    {
        traceTime = new Date(buffer.getLong());
        latitude = buffer.getInt();
        longitude = buffer.getInt();
        accuracy = buffer.getInt();
    }
}
