/*
 * Holds one position sample of a trace session and writes it as a fixed record: the time as epoch
 * milliseconds in a long, then latitude, longitude and accuracy as ints. The session id is not
 * part of the record; GeoTraceInfo supplies it from the group key.
 */
package com.syrenia.im.protocol.v2.ext;

import com.syrenia.im.protocol.packet.PacketBuffer;

import java.util.Date;
import java.util.UUID;

public class GeoTraceItem {
    private UUID traceSessionId;
    private Date traceTime;
    private int latitude;
    private int longitude;
    private int accuracy;

	public UUID getTraceSessionId() {
		return traceSessionId;
	}

	public void setTraceSessionId(UUID traceSessionId) {
		this.traceSessionId = traceSessionId;
	}

	public Date getTraceTime() {
		return traceTime;
	}

	public void setTraceTime(Date traceTime) {
		this.traceTime = traceTime;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public void encode(PacketBuffer buffer) {
		// traceTime must be set, since a null time throws NullPointerException here.
		buffer.writeLong(traceTime.getTime());
		buffer.writeInt(latitude);
		buffer.writeInt(longitude);
		buffer.writeInt(accuracy);
	}
	
	public void decode(PacketBuffer buffer) {
		// Reads the fields in the same order encode writes them; changing one order without the
		// other corrupts every following item.
		traceTime = new Date(buffer.getLong());		
		latitude = buffer.getInt();
		longitude = buffer.getInt();
		accuracy = buffer.getInt();
	}
    
}
