/*
 * Describes a trace session as its UUID, start time and optional end time, encoded in that order
 * with both times as epoch milliseconds.
 */
package com.syrenia.im.extension.packet;

import com.syrenia.im.protocol.packet.PacketBuffer;

import java.util.Date;
import java.util.UUID;

public class GeoTraceSession {
	private UUID traceSessionId;
	private Date traceStart;
	private Date traceEnd;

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
		// traceStart must be set, because it is written without a null check.
		buffer.writeLong(traceStart.getTime());
		if (traceEnd != null) {
			buffer.writeLong(traceEnd.getTime());
		} else {
			// A missing end is written as 0, and decode leaves traceEnd unset for any value not
			// above 0, so a null end survives the round trip.
			buffer.writeLong(0);
		}
	}

	public void decode(PacketBuffer buffer) {
		this.traceSessionId = buffer.getUUID();
		this.traceStart = new Date(buffer.getLong());
		long t = buffer.getLong();
		if (t > 0) {
			this.traceEnd = new Date(t);
		}
	}

}
