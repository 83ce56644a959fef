/*
 * Describes a trace session by its id, its start and an optional end, written as a UUID followed
 * by two longs of epoch milliseconds.
 */
package com.syrenia.im.protocol.v2.ext;

import com.syrenia.im.protocol.packet.PacketBuffer;

import java.util.Date;
import java.util.UUID;

public class GeoTraceSession {

	private UUID traceSessionId;
	private Date traceStart,traceEnd;

	public UUID getTraceSessionId() {
		return traceSessionId;
	}

	public void setTraceSessionId(UUID traceSessionId) {
		this.traceSessionId = traceSessionId;
	}
	
	public Date getTraceStart() {
		return traceStart;
	}

	public void setTraceStart(Date traceStart) {
		this.traceStart = traceStart;
	}

	public Date getTraceEnd() {
		return traceEnd;
	}

	public void setTraceEnd(Date traceEnd) {
		this.traceEnd = traceEnd;
	}

	public void encode(PacketBuffer buffer) {
		buffer.writeUUID(traceSessionId);			
		buffer.writeLong(traceStart.getTime());
		
		// A missing end is written as 0, and decode treats any value not above 0 as missing, so an
		// end at or before the epoch also comes back null.
		if(traceEnd != null)
		{
			buffer.writeLong(traceEnd.getTime());
		}
		else
		{
			buffer.writeLong(0L);
		}
	}

	public void decode(PacketBuffer buffer) {
		traceSessionId = buffer.getUUID();		
		traceStart = new Date(buffer.getLong());
		long end = buffer.getLong();
		// When end is 0 or less, traceEnd is left unchanged, so a reused instance keeps its
		// earlier end.
		if(end > 0)
			traceEnd = new Date(end);
	}
	
	
}
