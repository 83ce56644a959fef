/*
 * Static helpers for cursors and SQL text; close accepts a null or already-closed cursor, so
 * callers can call it unconditionally in finally blocks.
 */
package com.bradatro.oa.im.imutil;

import android.database.Cursor;

/**
 * 游标关闭与查询条件拼接
 */
public class CursorUtil {

	public static void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * 生成 field = 'value' 条件，值中的单引号按 SQL 规则双写
	 */
	public static String getWhere(String field, Object value) {
		// For example, getWhere("name", "O'Neil") gives name = 'O''Neil'; a null value becomes the
		// text null inside the quotes.
		return field + " = '" + String.valueOf(value).replace("'", "''") + "'";
	}
}
