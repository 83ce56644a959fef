/*
 * Null yields an empty array. split drops trailing empty items, so "a,b," gives two.
 */
package com.bradatro.oa.util;

/**
 * 基础数据串的拆分：各项以逗号分隔，每项为 "id|名称"
 */
public class spliteUtil {

	public static String[] spliteContactData(String data) {
		return data == null ? new String[0] : data.split(",");
	}
}
