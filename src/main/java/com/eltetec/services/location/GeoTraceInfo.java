/*
 * Carries a batch of trace items and converts it to and from the packet layout: a byte group
 * count, then per session a UUID, a short item count and each item's encoded fields. The session
 * id travels only in the group header, so decode writes it back onto every item.
 */
package com.eltetec.services.location;

import com.syrenia.im.protocol.packet.PacketBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 上传上来的纠偏数据信息
 */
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
       Map<UUID, List<GeoTraceItem>> map = new HashMap<UUID, List<GeoTraceItem>>();
       // Sorts the caller's list in place by session, then time; every item needs a non-null
       // session id and trace time or the comparator throws.
       Collections.sort(traceItems, new Comparator<GeoTraceItem>()
       {

        @Override
        public int compare(GeoTraceItem o1, GeoTraceItem o2)
        {
            int i = o1.getTraceSessionId().compareTo(o2.getTraceSessionId());
            if (i == 0)
            {
                i = o1.getTraceTime().compareTo(o2.getTraceTime());
            }
            return i;
        }

       });

        // 按轨迹会话分组
        for (GeoTraceItem item : traceItems)
        {
            List<GeoTraceItem> list = map.get(item.getTraceSessionId());
            if (list == null)
            {
                list = new ArrayList<GeoTraceItem>();
                map.put(item.getTraceSessionId(), list);
            }
            list.add(item);
        }
        buffer.writeByte(map.size());
        // HashMap gives the groups no fixed order, but items inside a group keep the time order
        // from the sort.
        for (Map.Entry<UUID, List<GeoTraceItem>> entry : map.entrySet())
        {
            buffer.writeUUID(entry.getKey());
            List<GeoTraceItem> items = entry.getValue();
            buffer.writeShort(items.size());
            for (GeoTraceItem item : items)
            {
                item.encode(buffer);
            }
        }
    }

    public void decode(PacketBuffer buffer)
    {
        // Replaces any previous list; the reads mirror encode's writes in the same order.
        traceItems = new ArrayList<GeoTraceItem>();
        int mapCnt = buffer.getByte();

        for (int i=0;i<mapCnt;i++)
        {
            UUID sessionId = buffer.getUUID();
            int itemCnt = buffer.getShort();
            for (int j=0;j<itemCnt;j++)
            {
                GeoTraceItem item = new GeoTraceItem();
                item.decode(buffer);
                item.setTraceSessionId(sessionId);
                traceItems.add(item);
            }
        }

    }
}
