/*
 * A background thread that loops forever, uploading location rows not yet marked as synced to the
 * server in batches of up to 50 and marking them synced once the server replies with success. When
 * the service is not connected or ImLocation.getSignChatCount reports 0, the thread waits on a
 * shared lock for up to two minutes, and locationAvailable can wake it early by notifying that
 * lock. Each successful round first deletes rows already flagged as synced and then flags the id
 * range it just sent, so a batch stays in the table until the next successful upload. Any
 * exception is logged and the loop carries on.
 */
package com.bradatro.oa.im.imlocationmanage;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.bradatro.oa.OaApplication;
import com.eltetec.utils.MyLog;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.improvider.ImLocation;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.extension.packet.GeoTraceItem;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.Packet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uploads locally stored location records to the server in batches.
 */
public class LocationUploader extends Thread {


    /**
     * A zero-length array used only as the monitor that run waits on and locationAvailable
     * notifies.
     */
    private final byte[] lock = new byte[0];
    private Context context;


    public LocationUploader(Context context) {
        this.context = context;
    }

    /**
     * Wakes the thread if it is currently inside the timed wait; a notify sent while no thread is
     * waiting has no lasting effect.
     */
    public void locationAvailable() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                Log.d("Feng", "Uploading... ");
                //判断服务是不是断开
                OaApplication oaApplication = (OaApplication) context.getApplicationContext();
                boolean isConnectServiced = false;
                if (oaApplication.getService() != null && oaApplication.getService().isConnected()) {
                    isConnectServiced = true;
                }
                // Both a missing connection and a zero count lead to the same sleep of 2 × 60 ×
                // 1000 = 120000 ms, or less if locationAvailable is called.
                if (!isConnectServiced || ImLocation.getSignChatCount(context) == 0) {
                    synchronized (lock) {
                        lock.wait(2 * 60 * 1000);
                    }
                    continue;
                }

                // ---- Fetch Data from SQLite and transform to GeoTraceItem List
                String where = CursorUtil.getWhere("wasSync", "0");

                // The order clause sorts by _id ascending with limit 0, 50, so the first row holds
                // the lowest id and the last row the highest.
                ArrayList<ImLocation> records = ImLocation.getImLocationItemList(context, where, " _id" + " ASC limit " + "0" + ", " + "50" + "");

                if (records.size() == 0) {
                    continue;
                }

                // These two ids bound the inclusive range that is marked as synced after a
                // successful send.
                long lowestId = records.get(0).getId();
                long highestId = records.get(records.size() - 1).getId();

                final List<GeoTraceItem> geoTraceItems = ImLocation.getGeoTraceItemList(records);

                Date now = new Date();
                Log.d("Feng", now.getTime() + ":上传 " + records.size() + " 条记录");
                MyLog.print(context, "准备上传" + records.size() + " 条记录");
                //---- Send
                final Command command = GeoTraceInfoBuilder.createUploadCommand(context, ServiceUtils.getServiceHandler(context), geoTraceItems);

                // Blocks until a Command arrives whose id equals the request's id; other packets
                // are rejected by the filter.
                Command res = (Command) ServiceUtils.getServiceHandler(context).getConnection().sendPacketAndWait(command, new PacketFilter() {
                    @Override
                    public boolean accept(Packet packet) {
                        if (packet instanceof Command) {
                            Command res1 = (Command) packet;
                            return res1.getId().equals(command.getId());
                        }
                        return false;
                    }
                });
                // Only command type 1 counts as success; any other type leaves the rows unsynced,
                // so they are fetched and sent again in a later round.
                boolean result = res.getCommandType() == 1;

                // ---- Successfully sent
                if (result) {
                    // ---- 1. Remove last synced records
                    context.getContentResolver().delete(ImLocation.CONTENT_URI, CursorUtil.getWhere("wasSync", "1"), null);

                    // ---- 2. Mark as synced
                    ContentValues values = new ContentValues();
                    values.put("wasSync", "1");
                    // The range is inclusive: with lowest id 7 and highest id 56, every row with
                    // an id from 7 to 56 is marked.
                    context.getContentResolver().update(ImLocation.CONTENT_URI,
                            values, "( _id >= " + lowestId + " AND _id <= " + highestId + ")", null);
                    Log.d("Feng", now.getTime() + ":上传成功");
                    MyLog.print(context, "上传成功");
                }
            } catch (Exception exc) {
                // Catching here keeps the thread looping after a failed query, send or update.
                Log.d("Feng", "上传记录失败", exc);
                MyLog.print(context, "上传记录失败");
            }
        }
    }
}
