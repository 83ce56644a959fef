/*
 * Turns server Command replies into objects: one decodes a binary trace batch from byte-array
 * attribute 1 through GeoTraceInfo, the other parses a JSON array of sign records from string
 * attribute 2 into ImSign entries.
 */
package com.eltetec.services.location;

import android.text.TextUtils;

import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.entity.ImSign;
import com.eltetec.utils.DateUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 纠偏结果转换为对象
 */
public class GeoTraceInfoBuilder {

    /**
     * 纠偏结果转换为对象
     */
    public static GeoTraceInfo geoTraceInfoFromResult(Command ret) throws Exception {
        byte[] bytes = ret.getByteArrayAttribute(1);
        PacketBuffer pBuffer = new PacketBuffer(bytes);
        GeoTraceInfo geoTraceInfo = new GeoTraceInfo();
        geoTraceInfo.decode(pBuffer);
        return geoTraceInfo;
    }

    /**
     * 签到Json数据结果转换为对象
     */
    public static ArrayList<ImSign> signFromResult(Command ret, ArrayList<ImSign> lst) throws Exception {
        // A null or empty string adds nothing and returns lst unchanged; malformed JSON throws a
        // JSONException to the caller.
        String strJson = ret.getStringAttribute(2);
        if (!TextUtils.isEmpty(strJson)) {
            JSONArray arrays = new JSONArray(strJson);
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject sign = arrays.getJSONObject(i);
                ImSign item = new ImSign();
                // Objects without an id are skipped; every other key is optional and left unset
                // when absent.
                if (sign.has("id")) {
                    item.setRemoteId(sign.getLong("id"));
                    if (sign.has("time")) {
                        item.setTime(DateUtil.stringToDate(sign.getString("time")));
                    }
                    if (sign.has("remark")) {
                        item.setRemark(sign.getString("remark"));
                    }
                    if (sign.has("userName")) {
                        item.setName(sign.getString("userName"));
                    }
                    if (sign.has("imNumber")) {
                        item.setImNumber(sign.getString("imNumber"));
                    }
                    if (sign.has("x")) {
                        // x is latitude and y longitude, both scaled by a million and truncated:
                        // 30.5 becomes 30500000, the same units GeoItemTrace uses.
                        double lat = sign.getDouble("x");
                        item.setLatitude((int) (lat * 1e6));
                    }
                    if (sign.has("y")) {
                        double lng = sign.getDouble("y");
                        item.setLongitude((int) (lng * 1e6));
                    }
                    if (sign.has("photoUploaded")) {
                        item.setPhotoUploaded(sign.getBoolean("photoUploaded"));
                    }
                    // Appends to the caller's list, which is also returned, so existing entries
                    // are kept.
                    lst.add(item);
                }
            }
        }
        return lst;
    }

}
