/*
 * Shared helpers for the entity classes: toJson turns one cursor row into JSON, page runs a
 * filtered, paged query and collects rows with toJson, put wraps JSONObject.put so callers need no
 * checked exception, and title looks up a label in parallel arrays. Customer and PersonalContact
 * delegate their reading and JSON building here.
 */
package com.bradatro.oa.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.im.imutil.CursorUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户、联系人表的行与服务器格式 JSON 之间的转换（列名即 JSON 键）
 */
class EntityRows {

	/**
	 * 游标当前行（未移动过的游标取第一行）的非空列；无行时为空对象
	 */
	static JSONObject toJson(Cursor c, String[] attrs) {
		JSONObject json = new JSONObject();
		// A fresh cursor sits before the first row, so it is advanced once; an empty cursor, or
		// one already past its last row, yields an empty object.
		if (c == null || (c.isBeforeFirst() && !c.moveToNext()) || c.isAfterLast()) {
			return json;
		}
		for (String attr : attrs) {
			int index = c.getColumnIndex(attr);
			if (index >= 0 && !c.isNull(index)) {
				// Every value is read with getString, so numbers come back as text, for example id
				// 7 as "7"; columns missing from the cursor or holding NULL are skipped.
				put(json, attr, c.getString(index));
			}
		}
		return json;
	}

	/**
	 * 按 params 中的 name 模糊查询（空则不限）的一页数据
	 */
	static JSONArray page(Context context, Uri uri, String[] attrs, String nameColumn, JSONObject params, int start,
			int limit) {
		String name = params == null ? "" : params.optString("name");
		// Null params or a missing or empty name gives no where clause, and so all rows.
		String where = TextUtils.isEmpty(name) ? null : nameColumn + " like ?";
		String[] args = TextUtils.isEmpty(name) ? null : new String[] { "%" + name + "%" };
		JSONArray array = new JSONArray();
		// The limit rides on the sort order: start 20 and limit 10 give "_id limit 20,10", the
		// 21st to 30th rows by _id.
		Cursor c = context.getContentResolver().query(uri, null, where, args, "_id limit " + start + "," + limit);
		try {
			while (c != null && c.moveToNext()) {
				array.put(toJson(c, attrs));
			}
		} finally {
			// Closed in finally so the cursor is released even if toJson throws.
			CursorUtil.close(c);
		}
		return array;
	}

	/**
	 * 写入键值（键非空时 JSONObject.put 不会失败）
	 */
	static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// JSONObject.put fails only for a null key or a NaN or infinite number, so the error
			// is rethrown unchecked.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * TITLE 与 NAME 平行：返回字段名为 field 的标题，找不到时为空串
	 */
	static String title(String[] titles, String[] names, String field) {
		// titles is indexed by the position found in names, so it must be at least as long, and
		// the first match wins; names {name, phone}, titles {Name, Phone} and field phone give
		// Phone.
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null && names[i].equals(field)) {
				return titles[i];
			}
		}
		return "";
	}
}
