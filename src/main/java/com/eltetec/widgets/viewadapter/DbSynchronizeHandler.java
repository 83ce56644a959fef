package com.eltetec.widgets.viewadapter;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据库同步处理器
 */
public interface DbSynchronizeHandler {
    //封装更新操作
    void synchronizeObject(JSONArray data);

    //封装查询操作
    JSONArray getLocalData(Activity activity, JSONObject params, int offset, int limit);

}
