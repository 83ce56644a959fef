/*
 * Holds the file IDs of an image's original and its thumbnail, and converts them to and from a
 * JSON object with the keys fileId and snapshotFileId; Model uses it for Image-typed fields.
 */
package com.eltetec.chat.bpmchat.ui.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CtImage {
    private String fileId;//原图的文件ID
    private String snapshotFileId;//缩略图的文件ID

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSnapshotFileId() {
        return snapshotFileId;
    }

    public void setSnapshotFileId(String snapshotFileId) {
        this.snapshotFileId = snapshotFileId;
    }

    /**
     * A missing key becomes an empty string rather than null. A JSONException stops the remaining
     * assignments and is only printed.
     */
    public void fromJson(JSONObject json){
        try {
            setFileId(json.has("fileId")?json.getString("fileId"):"");
            setSnapshotFileId(json.has("snapshotFileId")?json.getString("snapshotFileId"):"");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public JSONObject toJsonObj(){
        JSONObject j = new JSONObject();
        try {
            // Null or empty IDs are written as an empty string, so both keys appear in the output.
            j.put("fileId",TextUtils.isEmpty(getFileId())?"":getFileId());
            j.put("snapshotFileId",TextUtils.isEmpty(getSnapshotFileId())?"":getSnapshotFileId());
        }catch (JSONException e){
            e.printStackTrace();
        }
        return j;
    }
}
