/*
 * Serializes trace points grouped by trace session. encode sorts the list, buckets items by
 * session id, and writes a group count, then each group's UUID, item count and items. decode reads
 * that layout back into one flat list and restores each item's session id from its group key,
 * because items carry no id on the wire.
 */
package com.syrenia.im.protocol.v2.ext;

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
    

	public void encode(PacketBuffer buffer)
	{
        // A HashMap, so group order on the wire follows hashing rather than the sort; only order
        // within a group is kept.
        Map<UUID,List<GeoTraceItem>> times = new HashMap<>();
		// Sorts the caller's list in place by session id, then by time, so each group's items are
		// written in time order; a null id or time throws here.
		Collections.sort(traceItems, new Comparator<GeoTraceItem>()
			{
				@Override
				public int compare(GeoTraceItem o1, GeoTraceItem o2)
				{
					int i = o1.getTraceSessionId().compareTo(o2.getTraceSessionId());
					if(i== 0)
						i = o1.getTraceTime().compareTo(o2.getTraceTime());
					return i;
				}
			});
        for (GeoTraceItem i : traceItems) {
        	List<GeoTraceItem> items = times.get(i.getTraceSessionId());
        	if(items == null)
        	{
        		items = new ArrayList<>();
        		times.put(i.getTraceSessionId(), items);
        	}
        	items.add(i);
        }
		
        // The group count is written as one byte and each group's item count as a short.
        buffer.writeByte(times.size());
        for(Map.Entry<UUID,List<GeoTraceItem>> entry : times.entrySet()) {
            buffer.writeUUID(entry.getKey());
	        List<GeoTraceItem> items = entry.getValue();
			buffer.writeShort(items.size());
			for(GeoTraceItem item: items) 
			{
				item.encode(buffer);
			}
		}
	}
	
	public void decode(PacketBuffer buffer)
	{
		// Replaces any earlier list. A group count of 0 gives an empty list, not null.
		traceItems = new ArrayList<>();
		int mapcnt = buffer.getByte();
		for (int i =0; i< mapcnt; i++ ) {
            UUID key = buffer.getUUID();
            int itemCnt = buffer.getShort();
			for (int j =0; j<itemCnt; j++) {
                GeoTraceItem item = new GeoTraceItem();
                item.decode(buffer);
                // Set after item.decode, because the item record has no id field.
                item.setTraceSessionId(key);
                traceItems.add(item);
            }
        }
	}
}
