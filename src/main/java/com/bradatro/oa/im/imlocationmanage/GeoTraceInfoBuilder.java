/*
 * Builds the IM command packets that upload and download location traces and sign-in records,
 * parses their replies, and pushes unsynced rows of the local location table to the server.
 * synchGeo is the entry point. It reads the unsynced count and hands it to syncItems, which reads
 * rows in batches of 100, turns each batch into GeoTraceItems and passes it to syncItem. syncItem
 * sends the command from createUploadCommand on its own daemon thread and waits for the matching
 * reply, and on success it deletes rows through the content resolver. The download builders and
 * the two result parsers are separate helpers.
 */
package com.bradatro.oa.im.imlocationmanage;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imconnectionservice.SyreniaServiceHandler;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.improvider.ImLocation;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.util.DateUtil;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.extension.packet.GeoTraceInfo;
import com.syrenia.im.extension.packet.GeoTraceItem;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PeerId;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no fields, so the only state shared between calls is
 * the location table behind ImLocation.CONTENT_URI.
 */
public class GeoTraceInfoBuilder {
    /**
     * The item list is serialized with GeoTraceInfo.encode into a PacketBuffer. The bytes left in
     * its IoBuffer go into byte-array attribute 1, the same attribute that geoTraceInfoFromResult
     * decodes.
     */
    public static Command createUploadCommand(final Context context, SyreniaServiceHandler handler, final List<GeoTraceItem> items) {

        OaApplication oaApplication = (OaApplication)context.getApplicationContext();

        Command cmd = new Command();
        // Each builder here addresses the command the same way: from the user's own IM number to a
        // peer with an empty name at the company account domain.
        cmd.setFrom(new PeerId(RosterService.newInstance(context).getMyImNumber()));
        cmd.setTo(new PeerId("", oaApplication.getCompanyAccountMgr().getCompanyAccountDomain()));
        cmd.setCommandType(0);
        cmd.setCommandId(150);
        final PacketBuffer buffer = new PacketBuffer();
        final GeoTraceInfo info = new GeoTraceInfo();
        info.setTraceItems(items);
        info.encode(buffer);
        final IoBuffer b = buffer.getBuffer();
        // Sizing the array by remaining() and then calling get copies exactly the unread bytes
        // from the current position to the end.
        byte[] bytes = new byte[b.remaining()];
        b.get(bytes);
        cmd.setByteArrayAttribute(1, bytes);
        return cmd;
    }


    public static Command createDownloadSubLocationCommand(final Context context, SyreniaServiceHandler handler, final String imNumber,final Long time) throws Exception {

        OaApplication oaApplication = (OaApplication) context.getApplicationContext();

        Command cmd = new Command();
        cmd.setFrom(new PeerId(RosterService.newInstance(context).getMyImNumber()));
        cmd.setTo(new PeerId("", oaApplication.getCompanyAccountMgr().getCompanyAccountDomain()));
        cmd.setCommandType(0);
        cmd.setCommandId(153);
        // The IM number goes in string attribute 1 and the time in long attribute 2.
        cmd.setStringAttribute(1,imNumber);
        cmd.setLongAttribute(2,time);
        return cmd;
    }


    //    下载地理追踪信息，向服务器发送一个地理信息Command请求，请求要下载的地理追踪信息
    public static Command createDownloadCommand(final Context context, SyreniaServiceHandler handler, final UUID id) throws Exception {

        OaApplication oaApplication = (OaApplication) context.getApplicationContext();
        Command cmd = new Command();
        cmd.setFrom(new PeerId(RosterService.newInstance(context).getMyImNumber()));
        cmd.setTo(new PeerId("", oaApplication.getCompanyAccountMgr().getCompanyAccountDomain()));
        cmd.setCommandType(0);
        cmd.setCommandId(151);
        // The UUID is sent as its string form in attribute 1.
        cmd.setStringAttribute(1,id.toString());
        return cmd;
    }

    //    生成地理信息
    public static GeoTraceInfo geoTraceInfoFromResult(final Command ret) throws Exception {
        // This reverses createUploadCommand: it decodes byte-array attribute 1 of the reply into a
        // new GeoTraceInfo, and any decode failure propagates to the caller.
        byte[] bytes = ret.getByteArrayAttribute(1);
        final PacketBuffer buffer = new PacketBuffer(bytes);
        final GeoTraceInfo info = new GeoTraceInfo();
        info.decode(buffer);

        return info;
    }

    public static ArrayList<ImSign> signFromResult(final Command ret,ArrayList<ImSign> signs) throws Exception {

        // String attribute 2 is parsed as a JSON array, and one ImSign is appended to the given
        // list per entry; the same list is returned. A null or empty attribute leaves the list
        // unchanged, and malformed JSON throws to the caller.
        String sign = ret.getStringAttribute(2);
        if (!TextUtils.isEmpty(sign)) {
            JSONArray jsonArray = new JSONArray(sign);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ImSign imSign = new ImSign();
                if(jsonObject.has("id")){
                    imSign.setId(jsonObject.getLong("id"));
                }else{
                    // An entry without "id" is skipped entirely and adds nothing to the list.
                    continue;
                }
                // Every field except id is optional and keeps ImSign's default when absent.
                if(jsonObject.has("time")){
                    imSign.setTime(DateUtil.stringToDate(jsonObject.getString("time")));
                }
                if(jsonObject.has("remark")){
                    imSign.setRemark(jsonObject.getString("remark"));
                }
                if(jsonObject.has("userName")){
                    imSign.setName(jsonObject.getString("userName"));
                }
                if(jsonObject.has("imNumber")){
                    imSign.setImNumber(jsonObject.getString("imNumber"));
                }
                if(jsonObject.has("x")){
                    double x = jsonObject.getDouble("x");
                    // x is read as latitude and stored as integer micro-degrees, truncated toward
                    // zero: 31.2304567 becomes 31230456.
                    imSign.setLatitude((int)(x * 1E6));
                }
                if(jsonObject.has("y")){
                    double y = jsonObject.getDouble("y");
                    // y is read as longitude with the same 1E6 scaling and truncation.
                    imSign.setLongitude((int)(y * 1E6));
                }
                if(jsonObject.has("photoUploaded")){
                    imSign.setPhotoUploaded(jsonObject.getBoolean("photoUploaded"));
                }
                signs.add(imSign);
            }
        }

        return signs ;
    }



    /**
     * 根据数据库中未同步位置信息的数量和id同步位置信息
     * @param context
     * @param lastPointId   同步后保留的位置记录id，小于0时取本批最后一条记录的id
     * @throws Exception
     */
    public static void synchGeo(final Context context,long lastPointId) throws Exception{
        // 查询未同步的位置信息
        int unSuncCount=ImLocation.getSignChatCount(context);
        // A count of zero returns before syncItems, so no query runs and no thread starts;
        // otherwise lastPointId is passed through unchanged.
        if (unSuncCount==0){
            // 没有未同步的信息... 直接返回就好
            return;
        }else{
            // 有未同步 可以做些事情
            syncItems(context,unSuncCount,lastPointId);
        }
    }



    /**
     *
     * @param context
     * @param signChatCount 剩余未同步的位置信息数量
     * @param lastPointId   同步后保留的位置记录id，小于0时取本批最后一条记录的id
     * @throws Exception
     */
    public static void syncItems(final Context context,int signChatCount,long lastPointId) throws Exception {
//        LIMIT  n, m 返回的是第n+1,第n+2, ... 第n+m条记录
        int preFetchSize=100;// 每次循环提取100条记录回来转换成GeoTraceItemList 发送到服务器端
        String selectionWhere="wasSync = 0 ";
        // The loop runs signChatCount / preFetchSize + 1 passes. For 250 rows that is 250/100+1 =
        // 3 passes, at offsets 0, 100 and 200. For 200 rows it is also 3 passes, and the third
        // finds nothing and ends the method.
        for (int i = 0;i<signChatCount/preFetchSize+1;i++){
            // The clause joins ascending _id order with LIMIT offset, count; pass i=1 gives " _id
            // ASC LIMIT  100 , 100".
            String selectionWhereLimit=" _id ASC LIMIT  "+String.valueOf(i*preFetchSize)
                    +" , "+String.valueOf(preFetchSize);
            ArrayList<ImLocation> l = ImLocation.getImLocationItemList(context,selectionWhere,selectionWhereLimit);
            // A null or empty batch ends the whole method, not just this pass, so later offsets
            // are never tried.
            if (l==null||l.size()==0)
                return;
            List<GeoTraceItem> items = ImLocation.getGeoTraceItemList(l);
            Log.d("Feng","items.size()&&&&&&&:"+items.size()+"  l.size()&&&&&&&:"+l.size()+selectionWhereLimit);
            // syncItem returns as soon as its thread starts. Batches therefore upload
            // concurrently, and this loop waits for none of them.
            syncItem(context,items,l,lastPointId);
        }
    }


    /**
     *
     * @param context
     * @param items list 同 l;
     * @param l
     */
    public static void syncItem(final Context context,final List<GeoTraceItem> items,final ArrayList<ImLocation> l,final long lastPointId) throws Exception {
        // The upload and the cleanup run on a daemon thread, so the caller never blocks on the
        // network round trip.
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean success =true;
                try {
                    OaApplication oaApplication = (OaApplication) context.getApplicationContext();
                    final Command comd = createUploadCommand(context,
                            ServiceUtils.getServiceHandler(context),items);
                    // sendPacketAndWait blocks this thread until a packet passes the filter. The
                    // filter accepts only a Command whose id equals the sent command's id, so
                    // replies to other requests are ignored.
                    Command ret = (Command) ServiceUtils.getServiceHandler(context).getConnection().
                            sendPacketAndWait(comd, new PacketFilter() {
                                @Override
                                public boolean accept(Packet packet) {
                                    return (packet instanceof Command && ((Command) packet).getId().equals(comd.getId()));
                                }
                            });
                    int commandType = ret.getCommandType();
                    // A reply of command type 2 counts as failure; any other type counts as
                    // success.
                    if (commandType == 2) {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception also marks the batch failed, including one thrown on a null
                    // reply, and the batch's rows are left untouched.
                    success = false;
                } finally {
                    // Because this runs in finally it follows both the normal and the exception
                    // path, but it acts only while success is still true.
                    if (success) {
                        long validID=lastPointId;
                        // A negative lastPointId makes this batch's last row the anchor. Its _id
                        // is looked up by locationId and the row is passed to ImLocation.update,
                        // then every wasSync=1 row with another locationId is deleted. If the
                        // lookup finds nothing, validID stays at the negative lastPointId.
                        if (lastPointId<0){
                            String lastLocationID = l.get(l.size() - 1).getLocationId();
                            // 取本批最后一条记录的id
                            Cursor cursorLocation = context.getContentResolver().query(ImLocation.CONTENT_URI,
                                    new String[]{"_id"}, CursorUtil.getWhere("locationId", lastLocationID), null, null);
                            if (cursorLocation != null && cursorLocation.moveToNext()) {
                                validID = cursorLocation.getLong(
                                        cursorLocation.getColumnIndex("_id"));
                            }
                            ImLocation.update(context, CursorUtil.getWhere("locationId", lastLocationID));
                            // 删除其余已同步的记录
                            String where1 = CursorUtil.getWhere("wasSync", "1")+" and locationId <> "+lastLocationID;
                            context.getContentResolver().delete(ImLocation.CONTENT_URI, where1, null);
                            CursorUtil.close(cursorLocation);
                        }
                        // For each submitted row, rows with its locationId that still have
                        // wasSync=0 are deleted unless their _id equals validID, which keeps the
                        // anchor row. Entries that are null or have a null locationId are skipped.
                        for (ImLocation i : l) {
                            if (i == null || i.getLocationId() == null) {
                                continue;
                            }
                            //删除本次已提交但未标记同步的位置记录，保留validID对应的记录
                            String where1 = CursorUtil.getWhere("locationId", i.getLocationId())+" and "+
                                    CursorUtil.getWhere("wasSync", "0")+" and _id <> "+validID;
                            context.getContentResolver().delete(ImLocation.CONTENT_URI, where1, null);
                        }
                    } else {
                        // On failure the code only logs, so the batch's rows stay in the table for
                        // a later synchGeo.
                        Log.d("Feng", "失败");
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

}
