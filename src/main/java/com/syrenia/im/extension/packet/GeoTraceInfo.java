/*
 * Serializes trace items grouped by trace session. encode sorts and buckets them, then writes a
 * block count followed by, for each block, the session UUID, an item count and the items. decode
 * reverses this into one flat list.
 */
package com.syrenia.im.extension.packet;

import com.syrenia.im.protocol.packet.PacketBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GeoTraceInfo {
	private List<GeoTraceItem> traceItems;

	public List<GeoTraceItem> getTraceItems() {
		return traceItems;
	}

	public void setTraceItems(List<GeoTraceItem> traceItems) {
		this.traceItems = traceItems;
	}

	public void encode(PacketBuffer buffer) {
		Map<UUID, List<GeoTraceItem>> blocks = new HashMap<UUID, List<GeoTraceItem>>();
		// Sorts the caller's list in place by session id, then by time, so each bucket receives
		// its items in time order.
		Collections.sort(traceItems, new Comparator<GeoTraceItem>() {
			@Override
			public int compare(GeoTraceItem o1, GeoTraceItem o2) {
				int i = o1.getTraceSessionId().compareTo(o2.getTraceSessionId());
				if (i == 0) {
					i = o1.getTraceTime().compareTo(o2.getTraceTime());
				}
				return i;
			}
		});

		for (GeoTraceItem traceItem : traceItems) {
			List<GeoTraceItem> its = blocks.get(traceItem.getTraceSessionId());
			if (its == null) {
				its = new ArrayList<GeoTraceItem>();
				blocks.put(traceItem.getTraceSessionId(), its);
			}
			its.add(traceItem);
		}

		// Blocks come out in HashMap order, not sorted. For example, items A@t2, B@t1 and A@t1
		// give two blocks, A holding t1 then t2 and B holding t1, in either block order.
		buffer.writeByte(blocks.size());
		for (Map.Entry<UUID, List<GeoTraceItem>> entry : blocks.entrySet()) {
			buffer.writeUUID(entry.getKey());
			List<GeoTraceItem> its = entry.getValue();
			buffer.writeShort(its.size());
			for (GeoTraceItem traceItem : its) {
				traceItem.encode(buffer);
			}
		}
	}

	public void decode(PacketBuffer buffer) {
		traceItems = new ArrayList<GeoTraceItem>();
		int blockCnt = buffer.getByte();
		for (int i = 0; i < blockCnt; i++) {
			UUID traceSessionId = buffer.getUUID();
			int itemCnt = buffer.getShort();
			for (int j = 0; j < itemCnt; j++) {
				GeoTraceItem item = new GeoTraceItem();
				item.decode(buffer);
				// Items carry no session id on the wire, so each one takes it from its block
				// header.
				item.setTraceSessionId(traceSessionId);
				traceItems.add(item);
			}
		}
	}
}
