/*
 * Wraps the file ID of a voice recording and converts it to and from a JSON object with a single
 * fileId key; Model uses it for Voice-typed fields.
 */
package com.eltetec.chat.bpmchat.ui.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CtVoice {
    private String fileId;//语音的文件ID

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * A missing fileId key yields an empty string rather than null.
     */
    public void fromJson(JSONObject json){
        try {
            setFileId(json.has("fileId")?json.getString("fileId"):"");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public JSONObject toJsonObj(){
        JSONObject j = new JSONObject();
        try {
            j.put("fileId",TextUtils.isEmpty(getFileId())?"":getFileId());
        }catch (JSONException e){
            e.printStackTrace();
        }
        return j;
    }
}
